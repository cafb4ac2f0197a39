/*
 * Holds one user's profile and counters as a success flag, a message and twenty-three strings,
 * filled through plain setters. The strings are uid, username, face_pic and bg_pic; des,
 * region_name, gender and email; fans, follow, course, collect and draft; hand_daren, level,
 * scores, differ and business; and five new_count strings. Every count is text, so a caller doing
 * arithmetic must parse it and handle null. Nothing here validates a value or derives one field
 * from another.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 用户信息（登录、myinfo、等级）
 */
public class User extends BaseBean{

    /**
     * status is a primitive boolean that reads false until setStatus runs, while every other field
     * reads null until set.
     */
    private boolean status;
    private String msg;
    private String uid;
    private String username;
    private String face_pic;
    private String bg_pic;
    private String des;
    private String region_name;
    private String gender;
    /**
     * fans and follow are strings here, while PlatformFriend stores follow as a boolean, so the
     * two cannot be assigned to each other directly.
     */
    private String fans;
    private String follow;
    private String course;
    private String collect;
    private String draft;
    /**
     * email is stored as given; setEmail runs no format check.
     */
    private String email;
    private String hand_daren;
    /**
     * level is text, so comparing two users' levels as strings orders "10" before "9"; parse it
     * before comparing numerically.
     */
    private String level;
    /**
     * scores and differ are separate strings; nothing here computes one from the other or from
     * level.
     */
    private String scores;
    private String differ;
    private String business;
    /**
     * new_count is stored beside new_countcomment, new_countletter, new_countme and new_countreply
     * with no check that it matches their sum. For example, new_count "9" with the others "2",
     * "1", "1" and "0" is accepted as it stands.
     */
    private String new_count;
    private String new_countcomment;
    private String new_countletter;
    private String new_countme;
    private String new_countreply;

    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public String getFace_pic() {
        return face_pic;
    }
    public void setFace_pic(String face_pic) {
        this.face_pic = face_pic;
    }
    public String getBg_pic() {
        return bg_pic;
    }
    public void setBg_pic(String bg_pic) {
        this.bg_pic = bg_pic;
    }
    public String getDes() {
        return des;
    }
    public void setDes(String des) {
        this.des = des;
    }
    public String getRegion_name() {
        return region_name;
    }
    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getFans() {
        return fans;
    }
    public void setFans(String fans) {
        this.fans = fans;
    }
    public String getFollow() {
        return follow;
    }
    public void setFollow(String follow) {
        this.follow = follow;
    }
    public String getCourse() {
        return course;
    }
    public void setCourse(String course) {
        this.course = course;
    }
    public String getCollect() {
        return collect;
    }
    public void setCollect(String collect) {
        this.collect = collect;
    }
    public String getDraft() {
        return draft;
    }
    public void setDraft(String draft) {
        this.draft = draft;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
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
    public String getScores() {
        return scores;
    }
    public void setScores(String scores) {
        this.scores = scores;
    }
    public String getDiffer() {
        return differ;
    }
    public void setDiffer(String differ) {
        this.differ = differ;
    }
    public String getBusiness() {
        return business;
    }
    public void setBusiness(String business) {
        this.business = business;
    }
    public String getNew_count() {
        return new_count;
    }
    public void setNew_count(String new_count) {
        this.new_count = new_count;
    }
    public String getNew_countcomment() {
        return new_countcomment;
    }
    public void setNew_countcomment(String new_countcomment) {
        this.new_countcomment = new_countcomment;
    }
    public String getNew_countletter() {
        return new_countletter;
    }
    public void setNew_countletter(String new_countletter) {
        this.new_countletter = new_countletter;
    }
    public String getNew_countme() {
        return new_countme;
    }
    public void setNew_countme(String new_countme) {
        this.new_countme = new_countme;
    }
    public String getNew_countreply() {
        return new_countreply;
    }
    public void setNew_countreply(String new_countreply) {
        this.new_countreply = new_countreply;
    }

}
