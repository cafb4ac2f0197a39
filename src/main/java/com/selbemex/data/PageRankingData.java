/*
 * Wraps a list of PageRankingBean items; the list stays null when built with the no-argument
 * constructor.
 */
package com.selbemex.data;

import java.util.List;

public class PageRankingData {
    private List<PageRankingBean> list = null;
    public PageRankingData(){}
    public PageRankingData(List<PageRankingBean> list){
        this.list = list;
    }

    public List<PageRankingBean> getList() {
        return list;
    }

    public void setList(List<PageRankingBean> list) {
        this.list = list;
    }
}
