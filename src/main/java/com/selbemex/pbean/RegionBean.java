/*
 * Holds a success flag, a message and a list of RegionCountry entries, each of which can carry its
 * own nested child list.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 地区列表
 */
public class RegionBean extends BaseBean{

    private boolean status;
    private String msg;
    private List<RegionCountry> list;

    /**
     * The getter for the flag is named getStatus, not isStatus as in most beans here, so code that
     * reads it must use this name.
     */
    public boolean getStatus() {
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
    public List<RegionCountry> getList() {
        return list;
    }
    public void setList(List<RegionCountry> list) {
        this.list = list;
    }

}
