/*
 * Holds a success flag, a message, a page total and a list of PlatformFriend entries.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 平台好友列表
 */
public class PlatFriendList extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * totalPages is an int that defaults to 0, so an unset value reads as zero pages rather than
     * null. Nothing here compares it with the size of the list.
     */
    private int totalPages;
    private List<PlatformFriend> list;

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
    public int getTotalPages() {
        return totalPages;
    }
    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }
    public List<PlatformFriend> getList() {
        return list;
    }
    public void setList(List<PlatformFriend> list) {
        this.list = list;
    }

}
