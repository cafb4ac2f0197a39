/*
 * Carries a status flag and the top-level GuideCate list; deeper levels are reached through each
 * entry's child list.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 教程分类
 */
public class GuideCatesInfo extends BaseBean{

    /**
     * False until setStatus is called.
     */
    private boolean status;
    private List<GuideCate> list;

    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public List<GuideCate> getList() {
        return list;
    }
    public void setList(List<GuideCate> list) {
        this.list = list;
    }

}
