/*
 * Wraps one page of PersonalCollectInfo entries with a lastid string. getList returns the stored
 * ArrayList itself, so changes made through it alter this object's list.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.ArrayList;

/** 
 * 描述: 个人主页的列表
 */
public class PersonalCollectFrame extends BaseBean{

    private String lastid;
    private ArrayList<PersonalCollectInfo> list;

    public String getLastid() {
        return lastid;
    }
    public void setLastid(String lastid) {
        this.lastid = lastid;
    }
    public ArrayList<PersonalCollectInfo> getList() {
        return list;
    }
    public void setList(ArrayList<PersonalCollectInfo> list) {
        this.list = list;
    }

}
