/*
 * Wraps a reply listing the categories offered when publishing a course or work, each a
 * CGuideClassifyOne, along with a flag and a message.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 发布教程/作品时的分类
 */
public class CGuideClassifyInfo extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * Null until setList runs.
     */
    private List<CGuideClassifyOne> list;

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
    public List<CGuideClassifyOne> getList() {
        return list;
    }
    public void setList(List<CGuideClassifyOne> list) {
        this.list = list;
    }

}
