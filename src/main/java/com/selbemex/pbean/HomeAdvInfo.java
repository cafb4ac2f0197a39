/*
 * Holds one home-page advertisement: int type and c_status fields, String id, subject, action and
 * image fields, and int width and height. Unlike most beans here, it does not extend BaseBean.
 */
package com.selbemex.pbean;

/** 
 * 描述: 首页广告
 */
public class HomeAdvInfo {

    /**
     * type and c_status are ints, so an unset value reads as 0 and cannot be told apart from a
     * real 0.
     */
    private int type;
    private String id;
    private String subject;
    private String action;
    private String ad_img;
    private int c_status;
    /**
     * width and height default to 0. With width 640 and height 320, integer division 320/640 gives
     * 0, so a ratio needs a cast to double first, and a zero width or height must be guarded
     * before dividing by it.
     */
    private int width;
    private int height;

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getAction() {
        return action;
    }
    public void setAction(String action) {
        this.action = action;
    }
    public String getAd_img() {
        return ad_img;
    }
    public void setAd_img(String ad_img) {
        this.ad_img = ad_img;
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
