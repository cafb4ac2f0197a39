/*
 * Describes one purchasable item with picture, subject, price, gtype and owner id, all stored as
 * Strings and returned unchanged by the getters.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 商品信息
 */
public class GuideGood extends BaseBean{

    private String host_pic;
    private String subject;
    /**
     * price is a String, so any total or comparison needs it converted first, for example new
     * BigDecimal("12.50"); a null or malformed value throws there.
     */
    private String price;
    private String gtype;
    private String user_id;

    public String getHost_pic() {
        return host_pic;
    }
    public void setHost_pic(String host_pic) {
        this.host_pic = host_pic;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }
    public String getGtype() {
        return gtype;
    }
    public void setGtype(String gtype) {
        this.gtype = gtype;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
