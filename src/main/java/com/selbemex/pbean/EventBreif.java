/*
 * An event summary reply: flag, message, the event name and state, picture entries, and a list of
 * OpusEventAward works.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.List;

/** 
 * 描述: 活动简介
 */
public class EventBreif extends BaseBean{

    private boolean status;
    private String msg;
    private String c_name;
    /**
     * Text here, unlike the int state in FragmentActivityDataBean, so a check for the ended state
     * uses equals("0"), since == would compare references.
     */
    private String c_status; // "0"：已结束
    private List<OpusEventBreifPic> imgs;
    private List<OpusEventAward> opus;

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
    public String getC_name() {
        return c_name;
    }
    public void setC_name(String c_name) {
        this.c_name = c_name;
    }
    public String getC_status() {
        return c_status;
    }
    public void setC_status(String c_status) {
        this.c_status = c_status;
    }
    public List<OpusEventBreifPic> getImgs() {
        return imgs;
    }
    public void setImgs(List<OpusEventBreifPic> imgs) {
        this.imgs = imgs;
    }
    public List<OpusEventAward> getOpus() {
        return opus;
    }
    public void setOpus(List<OpusEventAward> opus) {
        this.opus = opus;
    }

}
