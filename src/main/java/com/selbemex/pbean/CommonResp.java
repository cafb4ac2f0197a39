/*
 * The general reply shape: a success flag and a message, plus optional ids, a file path and a
 * small image address that stay null until set.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 通用的服务器返回（status、msg）
 */
public class CommonResp extends BaseBean{

    /**
     * False by default, so an instance whose status is never set reports false to any caller that
     * tests isStatus.
     */
    private boolean status;
    private String msg;
    /**
     * Several id fields sit side by side; a caller reads the one it needs, and the unset ones
     * remain null.
     */
    private String _id;
    private String hand_id;
    private String business;
    private String filepath;
    private String small_url;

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
    public String get_id() {
        return _id;
    }
    public void set_id(String _id) {
        this._id = _id;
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
    public String getFilepath() {
        return filepath;
    }
    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }
    public String getSmall_url() {
        return small_url;
    }
    public void setSmall_url(String small_url) {
        this.small_url = small_url;
    }

}
