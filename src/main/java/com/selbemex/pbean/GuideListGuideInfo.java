/*
 * Wraps one batch of GuideListGuide entries with a status flag and a count.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 教程列表
 */
public class GuideListGuideInfo extends BaseBean{

    private boolean status;
    /**
     * count is stored apart from list and neither setter updates the other, so count need not
     * equal list.size(); it is 0 until setCount runs.
     */
    private int count;
    private List<GuideListGuide> list;

    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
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
