/*
 * Holds one reply to a comment as six strings: user_id, user_name, face_pic, comment, add_time and
 * hand_daren, each with a plain getter and setter.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 评论的回复
 */
public class SonComment extends BaseBean{

    private String user_id;
    private String user_name;
    private String face_pic;
    /**
     * comment holds the reply text as given; no length limit, trimming or escaping is applied
     * here.
     */
    private String comment;
    /**
     * add_time is stored as raw text, so ordering replies by time depends on the caller parsing
     * it.
     */
    private String add_time;
    private String hand_daren;

    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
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
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    public String getAdd_time() {
        return add_time;
    }
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
    public String getHand_daren() {
        return hand_daren;
    }
    public void setHand_daren(String hand_daren) {
        this.hand_daren = hand_daren;
    }

}
