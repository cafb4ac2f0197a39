/*
 * Holds one draft entry as four strings: hand_id, host_pic, subject and add_time. These repeat
 * three fields of PersonalCourseInfo, with add_time in place of the count fields.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 个人主页的草稿
 */
public class PersonalDraftCourseInfo extends BaseBean{

    private String hand_id;
    private String host_pic;
    private String subject;
    /**
     * add_time is raw text; no date format is checked or parsed.
     */
    private String add_time;

    public String getHand_id() {
        return hand_id;
    }
    public void setHand_id(String hand_id) {
        this.hand_id = hand_id;
    }
    public String getHost_pic() {
        return host_pic;
    }
    public void setHost_pic(String host_pic) {
        this.host_pic = host_pic;
    }
    public String getSubject() {
        return subject;
    }
    public void setSubject(String subject) {
        this.subject = subject;
    }
    public String getAdd_time() {
        return add_time;
    }
    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

}
