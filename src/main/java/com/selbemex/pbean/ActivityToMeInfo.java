/*
 * Wraps a server reply for the user's own activity: a success flag, a message and the list of
 * ActivityChildToMe entries.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 与我相关的动态
 */
public class ActivityToMeInfo extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * Null until setList runs, so iterating the list of an unfilled reply throws
     * NullPointerException.
     */
    private List<ActivityChildToMe> list;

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
    public List<ActivityChildToMe> getList() {
        return list;
    }
    public void setList(List<ActivityChildToMe> list) {
        this.list = list;
    }

}
