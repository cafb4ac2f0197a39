/*
 * Holds one row of a ranking detail as nine strings: hand_id, user_id, host_pic, face_pic,
 * subject, user_name, view, hand_daren and level. Nothing here orders rows or derives any value;
 * the class only stores and returns what its setters receive, and an unset field reads as null.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 排行榜详情的一行
 */
public class RankingDetailBean extends BaseBean{

    private String hand_id;
    private String user_id;
    private String host_pic;
    private String face_pic;
    private String subject;
    private String user_name;
    /**
     * view is a string as well, so a caller that compares view values must parse them first.
     */
    private String view;
    private String hand_daren;
    /**
     * level is text, so sorting rows by it as a number needs a parse; comparing the strings
     * directly puts "10" before "9".
     */
    private String level;

    public String getHand_id() {
        return hand_id;
    }
    public void setHand_id(String hand_id) {
        this.hand_id = hand_id;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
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
    public String getView() {
        return view;
    }
    public void setView(String view) {
        this.view = view;
    }
    public String getHand_daren() {
        return hand_daren;
    }
    public void setHand_daren(String hand_daren) {
        this.hand_daren = hand_daren;
    }
    public String getLevel() {
        return level;
    }
    public void setLevel(String level) {
        this.level = level;
    }

}
