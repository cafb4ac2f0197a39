/*
 * Wraps a server reply listing AppInfo entries, together with a success flag and a message.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 精美应用列表
 */
public class AppsInfo extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * The same list object goes in and comes out; it is null until set.
     */
    private List<AppInfo> list;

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
    public List<AppInfo> getList() {
        return list;
    }
    public void setList(List<AppInfo> list) {
        this.list = list;
    }

}
