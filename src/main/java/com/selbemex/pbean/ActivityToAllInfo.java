/*
 * Wraps a server reply for the general feed: a success flag, a message and the list of
 * ActivityChildToAll entries.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 动态（全部、好友）
 */
public class ActivityToAllInfo extends BaseBean{

    /**
     * False until set, so an instance that was never filled reports false from isStatus.
     */
    private boolean status;
    private String msg;
    private List<ActivityChildToAll> list;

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
    public List<ActivityChildToAll> getList() {
        return list;
    }
    public void setList(List<ActivityChildToAll> list) {
        this.list = list;
    }

}
