/*
 * Holds one user work for list display: ids, a picture with its int height, text fields, author
 * fields, and view, laud, collect and comment values. Only height is an int; every other field is
 * a String returned unchanged by its getter, and nothing links the fields to one another.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 作品
 */
public class Opus extends BaseBean{

    private String opus_id;
    private String host_pic;
    /**
     * height reads 0 when never set, so a 0 here may mean the value was absent rather than a real
     * height.
     */
    private int height;
    private String content;
    private String subject;
    private String user_name;
    private String face_pic;
    /**
     * The author id is named uid here, while GuideContent and GuideListGuide call it user_id, so
     * code copying between them must map the names by hand.
     */
    private String uid;
    private String hand_daren;
    /**
     * view, laud, collect and comment are Strings: adding one to "12" needs Integer.parseInt("12")
     * + 1 = 13, converted back to text before it goes to setLaud or setView.
     */
    private String view;
    private String laud;
    private String collect;
    private String comment;
    /**
     * c_id and technics_id are separate String ids, kept as given with no check on either.
     */
    private String c_id;
    private String technics_id;

    public String getOpus_id() {
        return opus_id;
    }
    public void setOpus_id(String opus_id) {
        this.opus_id = opus_id;
    }
    public String getHost_pic() {
        return host_pic;
    }
    public void setHost_pic(String host_pic) {
        this.host_pic = host_pic;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getUser_name() {
        return user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    public String getFace_pic() {
        return face_pic;
    }
    public void setFace_pic(String face_pic) {
        this.face_pic = face_pic;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getHand_daren() {
        return hand_daren;
    }
    public void setHand_daren(String hand_daren) {
        this.hand_daren = hand_daren;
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
    public String getC_id() {
        return c_id;
    }
    public void setC_id(String c_id) {
        this.c_id = c_id;
    }
    public String getTechnics_id() {
        return technics_id;
    }
    public void setTechnics_id(String technics_id) {
        this.technics_id = technics_id;
    }

}
