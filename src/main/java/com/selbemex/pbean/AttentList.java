/*
 * Wraps a reply holding a list of OtherP users for follow, fan or search results, plus a flag, a
 * message and a count.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 关注/粉丝/搜索达人列表
 */
public class AttentList extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * An int that stays 0 until set; nothing ties it to the size of list, so the two can differ,
     * for example 50 here against a list of 20.
     */
    private int count;
    private List<OtherP> list;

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
    public List<OtherP> getList() {
        return list;
    }
    public void setList(List<OtherP> list) {
        this.list = list;
    }

}
