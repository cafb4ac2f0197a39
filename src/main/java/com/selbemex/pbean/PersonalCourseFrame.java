/*
 * Wraps one page of PersonalCourseInfo entries with a success flag, a message and a lastid string.
 * status defaults to false and the other fields to null, so a caller that reads getList before any
 * setter runs gets null, not an empty list.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.ArrayList;

/** 
 * 描述: 个人主页的列表
 */
public class PersonalCourseFrame extends BaseBean{

    private boolean status;
    private String msg;
    private String lastid;
    private ArrayList<PersonalCourseInfo> list;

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
    public String getLastid() {
        return lastid;
    }
    public void setLastid(String lastid) {
        this.lastid = lastid;
    }
    public ArrayList<PersonalCourseInfo> getList() {
        return list;
    }
    public void setList(ArrayList<PersonalCourseInfo> list) {
        this.list = list;
    }

}
