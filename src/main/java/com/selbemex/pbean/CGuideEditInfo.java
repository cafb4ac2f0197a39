/*
 * Carries the stored state of a course fetched back for editing: the reply flag and message, the
 * hand_id and business fields, text fields, nested lists for materials, tools and steps, a
 * category list, and sale and price settings. Materials and tools share the GuideContentTools
 * type, so one element class serves both lists. Every accessor stores or returns the value as
 * given, with no conversion between fields.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 编辑教程时取回的教程信息
 */
public class CGuideEditInfo extends BaseBean{

    private boolean status;
    private String msg;
    private String hand_id;
    private String business;
    private String subject;
    private String summary;
    /**
     * Materials and tools are separate lists of one type, and an item placed in the wrong one is
     * not detected here.
     */
    private List<GuideContentTools> material;
    private List<GuideContentTools> tools;
    /**
     * Order within the list is whatever the caller supplied; nothing here sorts or numbers the
     * steps.
     */
    private List<GuideContentStep> step;
    private String host_pic;
    /**
     * Kept as text, so comparing levels needs parsing first.
     */
    private String difficulty;
    private List<GuideContentCates> gcate_2;
    private String made_time;
    private String tips;
    /**
     * Both sale switches are text rather than boolean, so a reader compares them by string value,
     * and null means unset.
     */
    private String is_sale_material;
    private String is_sale_pro;
    /**
     * Prices are text, so a sum needs parsing first: adding "12.5" and "3" as strings gives
     * "12.53".
     */
    private String price_material;
    private String price_pro;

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
    public String getBusiness() {
        return business;
    }
    public void setBusiness(String business) {
        this.business = business;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getSummary() {
        return summary;
    }
    public void setSummary(String summary) {
        this.summary = summary;
    }
    public List<GuideContentTools> getMaterial() {
        return material;
    }
    public void setMaterial(List<GuideContentTools> material) {
        this.material = material;
    }
    public List<GuideContentTools> getTools() {
        return tools;
    }
    public void setTools(List<GuideContentTools> tools) {
        this.tools = tools;
    }
    public List<GuideContentStep> getStep() {
        return step;
    }
    public void setStep(List<GuideContentStep> step) {
        this.step = step;
    }
    public String getHost_pic() {
        return host_pic;
    }
    public void setHost_pic(String host_pic) {
        this.host_pic = host_pic;
    }
    public String getDifficulty() {
        return difficulty;
    }
    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }
    /**
     * Returns the same list object that was set, so changes made by the caller show up here too.
     */
    public List<GuideContentCates> getGcate_2() {
        return gcate_2;
    }
    public void setGcate_2(List<GuideContentCates> gcate_2) {
        this.gcate_2 = gcate_2;
    }
    public String getMade_time() {
        return made_time;
    }
    public void setMade_time(String made_time) {
        this.made_time = made_time;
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
    public String getPrice_material() {
        return price_material;
    }
    public void setPrice_material(String price_material) {
        this.price_material = price_material;
    }
    public String getPrice_pro() {
        return price_pro;
    }
    public void setPrice_pro(String price_pro) {
        this.price_pro = price_pro;
    }

}
