/*
 * Holds a success flag and a bg_pic string. An unset bg_pic reads as null, so a caller should
 * check both status and bg_pic before using the picture.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 上传个人主页背景图的返回
 */
public class UpPersonalHomeBgResp extends BaseBean{

    private boolean status;
    private String bg_pic;

    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public String getBg_pic() {
        return bg_pic;
    }
    public void setBg_pic(String bg_pic) {
        this.bg_pic = bg_pic;
    }

}
