/*
 * Wraps a reply listing FragmentActivityDataBean events with a flag and a message; unlike most
 * replies in this package it does not extend BaseBean.
 */
package com.selbemex.pbean;

import java.util.List;

/** 
 * 描述: 活动列表
 */
public class FragmentActivityData {

    private boolean status;
    private String msg;
    /**
     * Null until set.
     */
    private List<FragmentActivityDataBean> list;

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
    public List<FragmentActivityDataBean> getList() {
        return list;
    }
    public void setList(List<FragmentActivityDataBean> list) {
        this.list = list;
    }

}
