/*
 * Holds a title string and an int titleType, which the only constructor sets together after
 * calling super(). With no no-argument constructor, every instance must be built with both values.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 个人主页教程列表中的标题
 */
public class PersonalCourseTitle extends BaseBean{

    private String title;
    private int titleType; // 0：草稿箱  1：发布的教程

    public PersonalCourseTitle(String title, int titleType) {
        super();
        this.title = title;
        this.titleType = titleType;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getTitleType() {
        return titleType;
    }
    public void setTitleType(int titleType) {
        this.titleType = titleType;
    }

}
