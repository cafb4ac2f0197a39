/*
 * Holds one saved work with the same id, picture, content, author, view, laud, collect and comment
 * Strings as Opus, but without subject, height, c_id or technics_id. It is a separate class, so an
 * OpusCollect cannot be used where an Opus is expected, and copying one into the other must go
 * field by field.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 收藏的作品
 */
public class OpusCollect extends BaseBean{

    private String opus_id;
    private String host_pic;
    private String content;
    private String user_name;
    private String face_pic;
    /**
     * uid names the author id, as in Opus, not user_id.
     */
    private String uid;
    private String hand_daren;
    /**
     * view, laud, collect and comment are Strings; an unset one is null, not "0", so readers
     * should allow for null before parsing.
     */
    private String view;
    private String laud;
    private String collect;
    private String comment;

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
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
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

}
