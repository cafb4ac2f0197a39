/*
 * One row of a ranking page: three independent String properties, action, id and title, with plain
 * accessors, no validation, and each null until set.
 */
package com.selbemex.data;

/** 
 * 描述: 排行榜页面的一行
 */
public class PageRankingBean {

    private String action;
    private String id;
    private String title;

    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

}
