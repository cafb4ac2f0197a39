/*
 * Wraps a reply listing MyDialog conversations, with a flag, a message and an unread total.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 私信对话列表
 */
public class DialogInfo extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * The unread total is held as text, so showing it as a number needs parsing, and null or
     * non-digit text must be handled.
     */
    private String noreadcount;
    /**
     * Null until set.
     */
    private List<MyDialog> list;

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
    public String getNoreadcount() {
        return noreadcount;
    }
    public void setNoreadcount(String noreadcount) {
        this.noreadcount = noreadcount;
    }
    public List<MyDialog> getList() {
        return list;
    }
    public void setList(List<MyDialog> list) {
        this.list = list;
    }

}
