/*
 * A course shown inside a feed entry: its id, its cover picture address and a visibility flag,
 * each read and written as stored.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 动态中的教程
 */
public class ActivityGuideItem extends BaseBean{

    private String hand_id;
    private String host_pic;
    /**
     * Defaults to false until set.
     */
    private boolean visible;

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
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
