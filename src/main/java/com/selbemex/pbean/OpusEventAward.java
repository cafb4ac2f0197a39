/*
 * Holds one award-winning work from an event as three Strings: the work id, its host picture and
 * win_name, each passed through its accessor unchanged.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 活动获奖作品
 */
public class OpusEventAward extends BaseBean{

    private String opus_id;
    private String host_pic;
    private String win_name;

    public String getOpus_id() {
        return opus_id;
    }
    public void setOpus_id(String opus_id) {
        this.opus_id = opus_id;
    }
    public String getHost_pic() {
        return host_pic;
    }
    public void setHost_pic(String host_pic) {
        this.host_pic = host_pic;
    }
    public String getWin_name() {
        return win_name;
    }
    public void setWin_name(String win_name) {
        this.win_name = win_name;
    }

}
