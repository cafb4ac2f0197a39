/*
 * Holds a list result: a success flag and a message alongside a list of Opus entries and a list of
 * CGuideClassifyOne entries. All four fields start as false or null until a setter runs.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 作品列表
 */
public class OpusList extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * The getters and setters pass the same List reference through, so edits made through getList
     * change the list this object holds.
     */
    private List<Opus> list;
    private List<CGuideClassifyOne> gcate;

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
    public List<Opus> getList() {
        return list;
    }
    public void setList(List<Opus> list) {
        this.list = list;
    }
    public List<CGuideClassifyOne> getGcate() {
        return gcate;
    }
    public void setGcate(List<CGuideClassifyOne> gcate) {
        this.gcate = gcate;
    }

}
