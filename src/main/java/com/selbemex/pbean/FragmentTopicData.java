/*
 * Wraps one FragmentTopicBean list; getList returns the stored reference itself, which is null
 * until setList runs.
 */
package com.selbemex.pbean;

import java.util.List;

/** 
 * 描述: 话题列表
 */
public class FragmentTopicData {

    private List<FragmentTopicBean> list;

    public List<FragmentTopicBean> getList() {
        return list;
    }
    public void setList(List<FragmentTopicBean> list) {
        this.list = list;
    }

}
