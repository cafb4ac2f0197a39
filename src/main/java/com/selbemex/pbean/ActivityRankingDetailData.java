/*
 * Wraps a single list of RankingDetailBean rows, which is null until setList runs and is returned
 * as the same object.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 排行榜详情
 */
public class ActivityRankingDetailData extends BaseBean{

    private List<RankingDetailBean> list;

    public List<RankingDetailBean> getList() {
        return list;
    }
    public void setList(List<RankingDetailBean> list) {
        this.list = list;
    }

}
