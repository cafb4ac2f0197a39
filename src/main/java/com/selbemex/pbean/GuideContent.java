/*
 * Holds the full detail record for one guide: ids, subject, pictures and author fields, several
 * flag values kept as strings, and four lists for tools, materials, steps and comments. Every
 * accessor simply reads or replaces one field, with no validation or conversion, so whatever
 * string a caller stores is what the next getter returns. Lists are shared by reference: getStep
 * returns the same list object that setStep received.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 教程详情
 */
public class GuideContent extends BaseBean{

    /**
     * False until set; msg beside it is null until setMsg runs.
     */
    private boolean status;
    private String msg;
    private String hand_id;
    private String user_id;
    private String url;
    private String subject;
    private String host_pic;
    private String summary;
    private String face_pic;
    private String user_name;
    private String hand_daren;
    /**
     * view, laud, collect and comment_count are Strings, so arithmetic or numeric sorting on them
     * needs parsing first; Integer.parseInt throws on a null or non-numeric value.
     */
    private String view;
    private String laud;
    private String collect;
    private String comment_count;
    /**
     * The flag fields below are free text: the bean does not restrict them to the values named in
     * their comments, and each is null when never set.
     */
    private String is_collect; // "yes"：已收藏
    private String is_laud; // "yes"：已赞
    private String relation; // "follow"：已关注
    private String tips;
    private String is_sale_material; // "1"：可售
    /**
     * is_sale_pro is stored the same way as is_sale_material, as an unchecked String.
     */
    private String is_sale_pro;
    /**
     * tools and material share the GuideContentTools element type, so each entry in either list is
     * a name plus a num string; only the field they sit in tells them apart.
     */
    private List<GuideContentTools> tools;
    private List<GuideContentTools> material;
    /**
     * Each step entry holds one picture and its text, in whatever list order it was given.
     */
    private List<GuideContentStep> step;
    /**
     * comment_list is separate from comment_count and neither setter updates the other, so the
     * count need not match the list size.
     */
    private List<GuideContentComment> comment_list;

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
    public String getHand_id() {
        return hand_id;
    }
    public void setHand_id(String hand_id) {
        this.hand_id = hand_id;
    }
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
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
    public String getHost_pic() {
        return host_pic;
    }
    public void setHost_pic(String host_pic) {
        this.host_pic = host_pic;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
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
    public String getView() {
        return view;
    }
    public void setView(String view) {
        this.view = view;
    }
    public String getLaud() {
        return laud;
    }
    public void setLaud(String laud) {
        this.laud = laud;
    }
    public String getCollect() {
        return collect;
    }
    public void setCollect(String collect) {
        this.collect = collect;
    }
    public String getComment_count() {
        return comment_count;
    }
    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }
    public String getIs_collect() {
        return is_collect;
    }
    public void setIs_collect(String is_collect) {
        this.is_collect = is_collect;
    }
    public String getIs_laud() {
        return is_laud;
    }
    public void setIs_laud(String is_laud) {
        this.is_laud = is_laud;
    }
    public String getRelation() {
        return relation;
    }
    public void setRelation(String relation) {
        this.relation = relation;
    }
    public String getTips() {
        return tips;
    }
    public void setTips(String tips) {
        this.tips = tips;
    }
    public String getIs_sale_material() {
        return is_sale_material;
    }
    public void setIs_sale_material(String is_sale_material) {
        this.is_sale_material = is_sale_material;
    }
    public String getIs_sale_pro() {
        return is_sale_pro;
    }
    public void setIs_sale_pro(String is_sale_pro) {
        this.is_sale_pro = is_sale_pro;
    }
    public List<GuideContentTools> getTools() {
        return tools;
    }
    public void setTools(List<GuideContentTools> tools) {
        this.tools = tools;
    }
    public List<GuideContentTools> getMaterial() {
        return material;
    }
    public void setMaterial(List<GuideContentTools> material) {
        this.material = material;
    }
    /**
     * Returns the stored list itself, not a copy; null until setStep is called.
     */
    public List<GuideContentStep> getStep() {
        return step;
    }
    public void setStep(List<GuideContentStep> step) {
        this.step = step;
    }
    public List<GuideContentComment> getComment_list() {
        return comment_list;
    }
    public void setComment_list(List<GuideContentComment> comment_list) {
        this.comment_list = comment_list;
    }

}
