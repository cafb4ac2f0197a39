/*
 * Wraps a reply with a flag, a message and the names of delivery companies as plain strings.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 物流公司列表
 */
public class DeliveryCompanyBean extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * Elements are bare strings with no separate id, so a company in this list is identified only
     * by its text.
     */
    private List<String> list;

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
    public List<String> getList() {
        return list;
    }
    public void setList(List<String> list) {
        this.list = list;
    }

}
