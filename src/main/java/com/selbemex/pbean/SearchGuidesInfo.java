/*
 * Holds a success flag, a message, an int count and a list of GuideListGuide results.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 教程搜索结果
 */
public class SearchGuidesInfo extends BaseBean{

    private boolean status;
    private String msg;
    /**
     * count is set on its own and is not derived from the list, so the two can disagree; use
     * getList().size() when the number of held entries is what matters.
     */
    private int count;
    private List<GuideListGuide> list;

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
    public List<GuideListGuide> getList() {
        return list;
    }
    public void setList(List<GuideListGuide> list) {
        this.list = list;
    }

}
