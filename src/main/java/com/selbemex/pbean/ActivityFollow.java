/*
 * A followed user shown inside a feed entry: identity, picture, a course count and a visibility
 * flag, each with a plain getter and setter and no checks.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 动态中关注的用户
 */
public class ActivityFollow extends BaseBean{

    private String user_id;
    private String user_name;
    private String head_pic;
    /**
     * The count is text, not a number, so a caller must parse it before doing arithmetic and must
     * handle null or non-digit values.
     */
    private String course_count;
    private String hand_daren;
    /**
     * False until setVisible(true) is called, because a boolean field defaults to false.
     */
    private boolean visible;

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
    public String getHead_pic() {
        return head_pic;
    }
    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }
    public String getCourse_count() {
        return course_count;
    }
    public void setCourse_count(String course_count) {
        this.course_count = course_count;
    }
    public String getHand_daren() {
        return hand_daren;
    }
    public void setHand_daren(String hand_daren) {
        this.hand_daren = hand_daren;
    }
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
