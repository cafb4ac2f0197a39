/*
 * Wraps one page of PersonalFansFollowInfo entries with a lastid string. Unlike
 * PersonalCourseFrame it has no status or message field, and getList returns the stored list
 * itself, not a copy.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.ArrayList;

/** 
 * 描述: 个人主页的列表
 */
public class PersonalFansFollowFrame extends BaseBean{

    private String lastid;
    private ArrayList<PersonalFansFollowInfo> list;

    public String getLastid() {
        return lastid;
    }
    public void setLastid(String lastid) {
        this.lastid = lastid;
    }
    public ArrayList<PersonalFansFollowInfo> getList() {
        return list;
    }
    public void setList(ArrayList<PersonalFansFollowInfo> list) {
        this.list = list;
    }

}
