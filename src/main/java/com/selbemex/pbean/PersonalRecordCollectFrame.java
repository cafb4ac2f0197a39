/*
 * Wraps one page of OpusCollect entries with a lastid string. getList returns the stored ArrayList
 * itself, and an unset list reads as null.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.ArrayList;

/** 
 * 描述: 个人主页的列表
 */
public class PersonalRecordCollectFrame extends BaseBean{

    private String lastid;
    private ArrayList<OpusCollect> list;

    public String getLastid() {
        return lastid;
    }
    public void setLastid(String lastid) {
        this.lastid = lastid;
    }
    public ArrayList<OpusCollect> getList() {
        return list;
    }
    public void setList(ArrayList<OpusCollect> list) {
        this.list = list;
    }

}
