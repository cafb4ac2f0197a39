/*
 * Represents one guide as a list entry, a lighter form than GuideContent. It keeps the id,
 * subject, pictures, author fields and the view, laud, collect and comment values, but no tools,
 * materials, steps or comment list, and it adds two price fields. All values are Strings, and
 * every accessor passes them through unchanged.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 列表中的教程
 */
public class GuideListGuide extends BaseBean{

    /**
     * hand_id uses the same name as the field in GuideContent, HomeHotCourserBean and
     * HomeSlideBean.
     */
    private String hand_id;
    private String subject;
    private String host_pic;
    private String face_pic;
    private String user_name;
    private String user_id;
    private String view;
    private String laud;
    private String collect;
    /**
     * GuideContent has both comment_count and comment_list; this entry has only one String named
     * comment.
     */
    private String comment;
    private String hand_daren;
    /**
     * is_sale_material and is_sale_pro are raw Strings; the bean does not check them against any
     * set of values.
     */
    private String is_sale_material;
    private String is_sale_pro;
    /**
     * price_material and price_pro are held apart from the sale flags, and no setter touches
     * another field, so each price and its flag can change independently.
     */
    private String price_material;
    private String price_pro;

    public String getHand_id() {
        return hand_id;
    }
    public void setHand_id(String hand_id) {
        this.hand_id = hand_id;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getHost_pic() {
        return host_pic;
    }
    public void setHost_pic(String host_pic) {
        this.host_pic = host_pic;
    }
    public String getFace_pic() {
        return face_pic;
    }
    public void setFace_pic(String face_pic) {
        this.face_pic = face_pic;
    }
    public String getUser_name() {
        return user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getView() {
        return view;
    }
    public void setView(String view) {
        this.view = view;
    }
    public String getLaud() {
        return laud;
    }
    public void setLaud(String laud) {
        this.laud = laud;
    }
    public String getCollect() {
        return collect;
    }
    public void setCollect(String collect) {
        this.collect = collect;
    }
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public String getHand_daren() {
        return hand_daren;
    }
    public void setHand_daren(String hand_daren) {
        this.hand_daren = hand_daren;
    }
    public String getIs_sale_material() {
        return is_sale_material;
    }
    public void setIs_sale_material(String is_sale_material) {
        this.is_sale_material = is_sale_material;
    }
    public String getIs_sale_pro() {
        return is_sale_pro;
    }
    public void setIs_sale_pro(String is_sale_pro) {
        this.is_sale_pro = is_sale_pro;
    }
    /**
     * Returns the stored text unchanged: "9.90" comes back as "9.90" with no currency formatting,
     * and null stays null.
     */
    public String getPrice_material() {
        return price_material;
    }
    public void setPrice_material(String price_material) {
        this.price_material = price_material;
    }
    public String getPrice_pro() {
        return price_pro;
    }
    public void setPrice_pro(String price_pro) {
        this.price_pro = price_pro;
    }

}
