/*
 * Holds a success flag, a code string and a message. status and code are separate fields, and
 * nothing here keeps them consistent with each other.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 上传作品的返回
 */
public class UploadOpusBean extends BaseBean{

    private boolean status;
    private String code; // "200"：成功
    private String msg;

    /**
     * The boolean getter is named getStatus, so callers use that name rather than isStatus.
     */
    public boolean getStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }

}
