/*
 * Holds the full detail of one work: its ids, subject, content, picture and int height, author
 * fields, like, collect and follow flags, vote data, a comment value and a list of comments. The
 * flags are Strings except is_votes, which is a boolean, and each accessor reads or replaces one
 * field with no checks.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 作品详情信息
 */
public class OpusDetailInfo extends BaseBean{

    private String opus_id;
    private String is_laud; // "yes"：已赞
    private String is_collect; // "yes"：已收藏
    private String url;
    private String subject;
    private String content;
    private String host_pic;
    /**
     * The only int field; it defaults to 0 when unset.
     */
    private int height;
    private String uid;
    private String face_pic;
    private String user_name;
    private String hand_daren;
    /**
     * comment is a String kept beside comment_list. Neither setter touches the other, so the two
     * can disagree, for example comment "5" with a list of 3 entries.
     */
    private String comment;
    private List<Comment> comment_list;
    private String relation; // "follow"：已关注
    /**
     * A primitive boolean, false by default, whose getter is named getIs_votes rather than
     * isIs_votes. votes is a separate String, so setting one leaves the other as it was.
     */
    private boolean is_votes;
    private String votes;
    /**
     * hand_id and c_id are plain Strings that stay null until their setters run.
     */
    private String hand_id;
    private String c_id;

    public String getOpus_id() {
        return opus_id;
    }
    public void setOpus_id(String opus_id) {
        this.opus_id = opus_id;
    }
    public String getIs_laud() {
        return is_laud;
    }
    public void setIs_laud(String is_laud) {
        this.is_laud = is_laud;
    }
    public String getIs_collect() {
        return is_collect;
    }
    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }
    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getHost_pic() {
        return host_pic;
    }
    public void setHost_pic(String host_pic) {
        this.host_pic = host_pic;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getFace_pic() {
        return face_pic;
    }
    public void setFace_pic(String face_pic) {
        this.face_pic = face_pic;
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
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }
    /**
     * Returns the stored list itself, so changes made to it are seen through this object; null
     * until setComment_list runs.
     */
    public List<Comment> getComment_list() {
        return comment_list;
    }
    public void setComment_list(List<Comment> comment_list) {
        this.comment_list = comment_list;
    }
    public String getRelation() {
        return relation;
    }
    public void setRelation(String relation) {
        this.relation = relation;
    }
    public boolean getIs_votes() {
        return is_votes;
    }
    public void setIs_votes(boolean is_votes) {
        this.is_votes = is_votes;
    }
    public String getVotes() {
        return votes;
    }
    public void setVotes(String votes) {
        this.votes = votes;
    }
    public String getHand_id() {
        return hand_id;
    }
    public void setHand_id(String hand_id) {
        this.hand_id = hand_id;
    }
    public String getC_id() {
        return c_id;
    }
    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

}
