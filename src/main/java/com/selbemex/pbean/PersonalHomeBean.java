/*
 * Gathers the data for a personal home page: identity and profile text, counters, the follow
 * relation, and nested frame objects holding course, draft, collect, fan, follow, opus and
 * ocollect data. Every counter and flag is a String, so callers parse or compare text and must
 * expect null for any field that was never set. The nested frames are stored by reference, with no
 * copying. fanData and followData share one type, so the field, not the class, tells which list is
 * which.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述:  个人主页数据
 */
public class PersonalHomeBean extends BaseBean{

    /**
     * Holds the text "true" or "false" rather than a boolean, so test it with equals; a null value
     * matches neither.
     */
    private String  hand_daren; // 是否是达人  true：是达人  false：不是达人 
    private String  level; // 达人等级 
    private String  scores; // 达人分积分
    /**
     * Both opusData and opus exist, and nothing here derives one from the other, so the two
     * setters must be kept in step by the caller.
     */
    private PersonalRecordFrame opusData; // 用户疯狂发布的个人纪录（作品）
    private PersonalRecordCollectFrame ocollectData; // 用户疯狂收藏的个人纪录（收藏）
    private String  opus; // 用户疯狂发布的个人纪录（作品）
    private String  ocollect; // 用户疯狂收藏的个人纪录（收藏）
	/**
	 * Counts are strings; parse them before doing arithmetic and guard against null or non-numeric
	 * text, which Integer.parseInt rejects with an exception.
	 */
	private String  collect; // 收藏数量 
	/**
	 * Stored separately from uid; nothing here links the two values.
	 */
	private String  _id;
	private String  draft; // 草稿箱数  可编辑 
	private String  msg_count; // 消息数  可编辑 
	private String  course; // 课程数  可编辑 
	private String  follow; // 关注数  可编辑 
	private String  fans; // 粉丝数  可编辑 
	private String  uid; // 用户id 
	/**
	 * Any value other than "1" or "2" matches neither gender code.
	 */
	private String  gender; // 1：男，2：女 
	private String  region_name; // 地区名 
	private String  uname; // 用户昵称 
	/**
	 * Two codes, 0 and 3, both mean not followed, so a check for that state must accept either
	 * value.
	 */
	private String  relation; // 0，3：未关注    1  已关注    2 互相关注 
	private String  des; // 个性签名  可编辑 
	/**
	 * Stored as given; the bean does not check that the text is a valid image address.
	 */
	private String  face_pic; // 头像  可编辑 
	private String  bg_pic; // 背景图  可编辑 
    private String  msg; // 描述信息 

    /**
     * The nested frames stay null until their setters run, so a caller reading draftData,
     * courseData or collectData must check for null first.
     */
    private PersonalDraftCourseFrame draftData;
    private PersonalCourseFrame courseData;
    private PersonalCollectFrame collectData;
    /**
     * fanData and followData share PersonalFansFollowFrame, so mixing up the two setters compiles
     * without error.
     */
    private PersonalFansFollowFrame fanData;
    private PersonalFansFollowFrame followData;

    /**
     * Returns the stored reference itself, so changes made through it are seen by every holder of
     * this bean.
     */
    public PersonalRecordFrame getOpusData() {
        return opusData;
    }
    public void setOpusData(PersonalRecordFrame opusData) {
        this.opusData = opusData;
    }
    public PersonalRecordCollectFrame getOcollectData() {
        return ocollectData;
    }
    public void setOcollectData(PersonalRecordCollectFrame ocollectData) {
        this.ocollectData = ocollectData;
    }
    public String getOpus() {
        return opus;
    }
    public void setOpus(String opus) {
        this.opus = opus;
    }
    public String getOcollect() {
        return ocollect;
    }
    public void setOcollect(String ocollect) {
        this.ocollect = ocollect;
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
    public String getCollect() {
        return collect;
    }
    public void setCollect(String collect) {
        this.collect = collect;
    }
    public String get_id() {
        return _id;
    }
    public void set_id(String _id) {
        this._id = _id;
    }
    public String getDraft() {
        return draft;
    }
    public void setDraft(String draft) {
        this.draft = draft;
    }
    public String getMsg_count() {
        return msg_count;
    }
    public void setMsg_count(String msg_count) {
        this.msg_count = msg_count;
    }
    public String getCourse() {
        return course;
    }
    public void setCourse(String course) {
        this.course = course;
    }
    public String getFollow() {
        return follow;
    }
    public void setFollow(String follow) {
        this.follow = follow;
    }
    public String getFans() {
        return fans;
    }
    public void setFans(String fans) {
        this.fans = fans;
    }
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getRegion_name() {
        return region_name;
    }
    public void setRegion_name(String region_name) {
        this.region_name = region_name;
    }
    public String getUname() {
        return uname;
    }
    public void setUname(String uname) {
        this.uname = uname;
    }
    public String getRelation() {
        return relation;
    }
    public void setRelation(String relation) {
        this.relation = relation;
    }
    public String getDes() {
        return des;
    }
    public void setDes(String des) {
        this.des = des;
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
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public PersonalDraftCourseFrame getDraftData() {
        return draftData;
    }
    public void setDraftData(PersonalDraftCourseFrame draftData) {
        this.draftData = draftData;
    }
    public PersonalCourseFrame getCourseData() {
        return courseData;
    }
    public void setCourseData(PersonalCourseFrame courseData) {
        this.courseData = courseData;
    }
    public PersonalCollectFrame getCollectData() {
        return collectData;
    }
    public void setCollectData(PersonalCollectFrame collectData) {
        this.collectData = collectData;
    }
    public PersonalFansFollowFrame getFanData() {
        return fanData;
    }
    public void setFanData(PersonalFansFollowFrame fanData) {
        this.fanData = fanData;
    }
    public PersonalFansFollowFrame getFollowData() {
        return followData;
    }
    public void setFollowData(PersonalFansFollowFrame followData) {
        this.followData = followData;
    }
    @Override
    public String toString() {
        // Omits hand_daren, level, scores, opus, ocollect, opusData and ocollectData, so those
        // never appear in the logged text; nested frames print through their own toString.
        return "PersonalHomeBean [collect=" + collect + ", _id=" + _id
                + ", draft=" + draft + ", msg_count=" + msg_count + ", course="
                + course + ", follow=" + follow + ", fans=" + fans + ", uid="
                + uid + ", gender=" + gender + ", region_name=" + region_name
                + ", uname=" + uname + ", relation=" + relation + ", des="
                + des + ", face_pic=" + face_pic + ", bg_pic=" + bg_pic
                + ", msg=" + msg + ", draftData=" + draftData + ", courseData="
                + courseData + ", collectData=" + collectData + ", fanData="
                + fanData + ", followData=" + followData + "]";
    }

}
