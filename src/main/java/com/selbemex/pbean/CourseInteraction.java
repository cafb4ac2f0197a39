/*
 * Holds four string fields, read and written only through plain getters and setters, on top of
 * whatever BaseBean provides; nothing here parses or checks the values, so each one stays null
 * until its setter runs.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

public class CourseInteraction extends BaseBean{

    private String commentUrl;
    private String commentUid;
    private String commentVip;
    /**
     * Kept as text under its snake_case name rather than as a boolean, so callers must compare its
     * string form.
     */
    private String hand_daren;
    public String getCommentUrl() {
        return commentUrl;
    }
    public void setCommentUrl(String commentUrl) {
        this.commentUrl = commentUrl;
    }
    public String getCommentUid() {
        return commentUid;
    }
    public void setCommentUid(String commentUid) {
        this.commentUid = commentUid;
    }
    public String getCommentVip() {
        return commentVip;
    }
    public void setCommentVip(String commentVip) {
        this.commentVip = commentVip;
    }
    public String getHand_daren() {
        return hand_daren;
    }
    public void setHand_daren(String hand_daren) {
        this.hand_daren = hand_daren;
    }

}
