/*
 * Extends OpusList with two strings, c_name and c_status, so one object carries the inherited
 * flag, message and both lists plus these two values.
 */
package com.selbemex.pbean;

/** 
 * 描述: 活动的作品列表
 */
public class OpusListEvent extends OpusList{

    private String c_name;
    private String c_status;

    public String getC_name() {
        return c_name;
    }
    public void setC_name(String c_name) {
        this.c_name = c_name;
    }
    public String getC_status() {
        return c_status;
    }
    public void setC_status(String c_status) {
        this.c_status = c_status;
    }

}
