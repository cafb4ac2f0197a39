/*
 * One event in a list: two ids, a name, time text, a logo address, an int state, and a width and
 * height.
 */
package com.selbemex.pbean;

/** 
 * 描述: 活动
 */
public class FragmentActivityDataBean {

    private String id;
    private String c_id;
    private String c_name;
    private String c_time;
    private String m_logo;
    /**
     * An int, so an unset state reads as 0, the value the comment gives for ended; a bean whose
     * state was never set cannot be told apart from an ended one.
     */
    private int c_status; // -1：未开始  0：已结束  1：进行中
    /**
     * Both dimensions are ints that stay 0 until set, so a ratio built from them, such as 300 by
     * 200 giving 1.5, needs a zero check on the divisor.
     */
    private int width;
    private int height;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getC_id() {
        return c_id;
    }
    public void setC_id(String c_id) {
        this.c_id = c_id;
    }
    public String getC_name() {
        return c_name;
    }
    public void setC_name(String c_name) {
        this.c_name = c_name;
    }
    public String getC_time() {
        return c_time;
    }
    public void setC_time(String c_time) {
        this.c_time = c_time;
    }
    public String getM_logo() {
        return m_logo;
    }
    public void setM_logo(String m_logo) {
        this.m_logo = m_logo;
    }
    public int getC_status() {
        return c_status;
    }
    public void setC_status(int c_status) {
        this.c_status = c_status;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(int width) {
        this.width = width;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }

}
