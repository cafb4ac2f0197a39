/*
 * Describes one friend entry through the strings uid, uname, face_pic, hand_daren and event, plus
 * a boolean follow, each with a plain getter and setter.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 平台好友
 */
public class PlatformFriend extends BaseBean{

    private String uid;
    private String uname;
    private String face_pic;
    private String hand_daren;
    private String event;
    /**
     * follow is a primitive boolean, so it reads false until setFollow runs and can never be null,
     * unlike the string fields. Its getter uses the isFollow form for booleans.
     */
    private boolean follow;

    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getUname() {
        return uname;
    }
    public void setUname(String uname) {
        this.uname = uname;
    }
    public String getFace_pic() {
        return face_pic;
    }
    public void setFace_pic(String face_pic) {
        this.face_pic = face_pic;
    }
    public String getHand_daren() {
        return hand_daren;
    }
    public void setHand_daren(String hand_daren) {
        this.hand_daren = hand_daren;
    }
    public String getEvent() {
        return event;
    }
    public void setEvent(String event) {
        this.event = event;
    }
    public boolean isFollow() {
        return follow;
    }
    public void setFollow(boolean follow) {
        this.follow = follow;
    }

}
