/*
 * Wraps a reply with a flag, a message, a count and the list of Comment entries.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 评论列表
 */
public class Comments extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * Defaults to 0 and is set independently of comment_list, so it may differ from that list's
     * size.
     */
    private int count;
    /**
     * Null until set; the getter returns this same list.
     */
    private List<Comment> comment_list;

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
    public int getCount() {
        return count;
    }
    public void setCount(int count) {
        this.count = count;
    }
    public List<Comment> getComment_list() {
        return comment_list;
    }
    public void setComment_list(List<Comment> comment_list) {
        this.comment_list = comment_list;
    }

}
