/*
 * Holds one private message in a conversation: its id, a site marker, the sender's user_id,
 * hand_daren and face picture, and an event value and a timeline value, all kept as Strings.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 一条私信（对话框中的一条消息）
 */
public class MyDialog extends BaseBean{

    /**
     * id and timeline are Strings, so ordering messages by them needs parsing, since plain String
     * order puts "10" before "9".
     */
    private String id;
    private String site; // "1"：自己发送的
    private String face_pic;
    private String timeline;
    private String event;
    private String hand_daren;
    private String user_id;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getSite() {
        return site;
    }
    public void setSite(String site) {
        this.site = site;
    }
    public String getFace_pic() {
        return face_pic;
    }
    public void setFace_pic(String face_pic) {
        this.face_pic = face_pic;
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
    public String getHand_daren() {
        return hand_daren;
    }
    public void setHand_daren(String hand_daren) {
        this.hand_daren = hand_daren;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

}
