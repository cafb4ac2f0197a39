/*
 * Describes an empty-list page by three resource ids, for an image, a prompt and a button label,
 * plus an emptyType that picks, from the six TYPE constants, which list the page stands for. All
 * four values must be supplied to the only constructor, and setters allow changing them later.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述:  各个点击事件页面跳转的空页面的实体类
 */
public class PersonalListEmptyIfon extends BaseBean{

    /**
     * The six codes run from 0 to 5 with no gaps; a new type needs a value not already taken, or
     * two types become indistinguishable in emptyType.
     */
    public static final int TYPE_COURSE = 0; // 常量0：标识着选择的是课程数
    public static final int TYPE_COLLECT = 1; // 常量1：标识着选择的是收藏等数
    public static final int TYPE_FANS = 2; // 常量2：标识着选择的是粉丝数
    public static final int TYPE_FOLLOW = 3; // 常量3：标识着选择的是关注数
    
    public static final int TYPE_OPUS = 4; // 常量4：标识着选择的是疯狂发布中的作品数
    public static final int TYPE_COPUS = 5; // 常量5：标识着选择的是疯狂收藏中的收藏数
    
    // 图片资源id
    private int imgResId;
    // 空页面提示文字资源id
    private int emptyPromptTextResId;
    // 空页面按钮提示文字资源id
    private int emptyBtnTextResId;
    // 空页面类型，如TYPE_COURSE、TYPE_COLLECT之类
    private int emptyType; 

    /**
     * No range check is done, so an emptyType outside 0 to 5 is stored as given.
     */
    public PersonalListEmptyIfon(int imgResId, int emptyPromptTextResId,
            int emptyBtnTextResId, int emptyType) {
        super();
        this.imgResId = imgResId;
        this.emptyPromptTextResId = emptyPromptTextResId;
        this.emptyBtnTextResId = emptyBtnTextResId;
        this.emptyType = emptyType;
    }

    public int getEmptyType() {
        return emptyType;
    }

    public void setEmptyType(int emptyType) {
        this.emptyType = emptyType;
    }
    public int getImgResId() {
        return imgResId;
    }
    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }
    public int getEmptyPromptTextResId() {
        return emptyPromptTextResId;
    }
    public void setEmptyPromptTextResId(int emptyPromptTextResId) {
        this.emptyPromptTextResId = emptyPromptTextResId;
    }
    public int getEmptyBtnTextResId() {
        return emptyBtnTextResId;
    }
    public void setEmptyBtnTextResId(int emptyBtnTextResId) {
        this.emptyBtnTextResId = emptyBtnTextResId;
    }

    @Override
    public String toString() {
        return "PersonalListEmptyIfon [imgResId=" + imgResId
                + ", emptyPromptTextResId=" + emptyPromptTextResId
                + ", emptyBtnTextResId=" + emptyBtnTextResId + ", emptyType="
                + emptyType + "]";
    }


}
