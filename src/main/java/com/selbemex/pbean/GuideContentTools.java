/*
 * Holds a name and a num String; GuideContent uses this same type for both its tools list and its
 * material list.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 教程的材料/工具
 */
public class GuideContentTools extends BaseBean{

    private String name;
    private String num;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getNum() {
        return num;
    }
    public void setNum(String num) {
        this.num = num;
    }

}
