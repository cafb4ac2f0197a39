/*
 * Represents one entry of the general activity feed as plain fields, each with a getter and
 * setter, so a caller can fill it and a view can read it back. Besides the poster's id, picture
 * and time fields, it carries three nested lists for the kinds of payload, built from
 * ActivityFollow, ActivityGuideItem and ActivityOpusItem. No method checks or converts anything:
 * each value comes back exactly as stored, and unset fields stay null or false.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 一条动态
 */
public class ActivityChildToAll extends BaseBean{

    private String pmid;
    private String user_id;
    private String head_pic;
    private String hand_daren;
    private String timeline;
    private String event;
    /**
     * Kept as free text, so a reader compares it with equals; a value outside the listed four is
     * stored unchanged.
     */
    private String type; // follow、course、opus、other
    private boolean user_comment;
    /**
     * Each of the three lists is null until its setter runs, and the getter hands back that same
     * list object, so edits by a reader change this entry.
     */
    private List<ActivityFollow> follow;
    private List<ActivityGuideItem> course;
    private List<ActivityOpusItem> opus;

    public String getPmid() {
        return pmid;
    }
    public void setPmid(String pmid) {
        this.pmid = pmid;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getHead_pic() {
        return head_pic;
    }
    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }
    public String getHand_daren() {
        return hand_daren;
    }
    public void setHand_daren(String hand_daren) {
        this.hand_daren = hand_daren;
    }
    public String getTimeline() {
        return timeline;
    }
    public void setTimeline(String timeline) {
        this.timeline = timeline;
    }
    public String getEvent() {
        return event;
    }
    public void setEvent(String event) {
        this.event = event;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public boolean isUser_comment() {
        return user_comment;
    }
    public void setUser_comment(boolean user_comment) {
        this.user_comment = user_comment;
    }
    public List<ActivityFollow> getFollow() {
        return follow;
    }
    public void setFollow(List<ActivityFollow> follow) {
        this.follow = follow;
    }
    public List<ActivityGuideItem> getCourse() {
        return course;
    }
    public void setCourse(List<ActivityGuideItem> course) {
        this.course = course;
    }
    public List<ActivityOpusItem> getOpus() {
        return opus;
    }
    public void setOpus(List<ActivityOpusItem> opus) {
        this.opus = opus;
    }

}
