/*
 * Wraps a single GuideGood in data, alongside a status flag and a msg String.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 购买的商品
 */
public class GuideGoodInfo extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * One item, not a list; null until setData runs, so readers should check it before calling its
     * getters.
     */
    private GuideGood data;

    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public GuideGood getData() {
        return data;
    }
    public void setData(GuideGood data) {
        this.data = data;
    }

}
