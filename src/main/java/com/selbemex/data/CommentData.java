/*
 * Wraps a comment or reply list response, with a status flag, a message and the entries, bound by
 * fastjson in NotificationEngineImpl.getCommonData.
 */
package com.selbemex.data;

import java.util.List;

/** 
 * 描述: 评论/回复消息列表
 */
public class CommentData {

    private boolean status;
    private String msg;
    /**
     * A response without a list key leaves this null, not empty.
     */
    private List<CommentBean> list;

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
    public List<CommentBean> getList() {
        return list;
    }
    public void setList(List<CommentBean> list) {
        this.list = list;
    }

}
