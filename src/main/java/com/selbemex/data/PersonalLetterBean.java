/*
 * One private-message entry, bound by fastjson when NotificationEngineImpl.getPersonalLetterData
 * parses a response into PersonalLetterData; all eight properties are Strings with plain
 * accessors, null until set.
 */
package com.selbemex.data;

/** 
 * 描述: 一条私信
 */
public class PersonalLetterBean {

    /**
     * These eight names also appear in CommentBean, so both beans read the same JSON keys for
     * them.
     */
    private String id;
    private String user_id;
    private String user_name;
    /**
     * fastjson matches keys through setter names, e.g. setHand_daren binds hand_daren, so accessor
     * names must stay in step with the server keys.
     */
    private String face_pic;
    private String hand_daren;
    private String timeline;
    private String event;
    private String news;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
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
    public String getNews() {
        return news;
    }
    public void setNews(String news) {
        this.news = news;
    }

}
