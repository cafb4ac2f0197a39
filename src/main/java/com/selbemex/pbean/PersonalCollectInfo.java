/*
 * Holds one collected tutorial entry for a personal page as nine strings: hand_id, host_pic,
 * subject, the view, laud, collect and comment values, user_name and hand_daren. It has the same
 * nine fields as PersonalCourseInfo but is a separate type. PersonalCollectFrame lists these, and
 * PersonalDoubleCollectInfo pairs two of them per row.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 个人主页收藏的教程
 */
public class PersonalCollectInfo extends BaseBean{

    private String hand_id;
    private String host_pic;
    private String subject;
    /**
     * view, laud, collect and comment are text, so showing them needs no conversion, but
     * arithmetic on them needs a parse with a null check.
     */
    private String view;
    private String laud;
    private String collect;
    private String comment;
    private String user_name;
    private String hand_daren;

    public String getHand_id() {
        return hand_id;
    }
    public void setHand_id(String hand_id) {
        this.hand_id = hand_id;
    }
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
    public String getUser_name() {
        return user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    public String getHand_daren() {
        return hand_daren;
    }
    public void setHand_daren(String hand_daren) {
        this.hand_daren = hand_daren;
    }

}
