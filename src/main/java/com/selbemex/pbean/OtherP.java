/*
 * Describes another user in a list through five strings: uid, uname, face_pic, hand_daren and
 * relation, with plain getters and setters. PersonalFansFollowInfo has the same five fields, but
 * the two classes share no type besides BaseBean, so an instance of one cannot be passed where the
 * other is expected.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 列表中的其他用户
 */
public class OtherP extends BaseBean{

    private String uid;
    private String uname;
    private String face_pic;
    private String hand_daren;
    private String relation;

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
    public String getRelation() {
        return relation;
    }
    public void setRelation(String relation) {
        this.relation = relation;
    }

}
