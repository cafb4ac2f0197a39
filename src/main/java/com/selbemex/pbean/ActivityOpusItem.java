/*
 * A work shown inside a feed entry: its id, a picture, a visibility flag and a text reason that
 * goes with that flag.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 动态中的作品
 */
public class ActivityOpusItem extends BaseBean{

    private String opus_id;
    private String host_pic;
    private boolean visible;
    /**
     * Independent of visible: setting one never changes the other, so a reader decides how to pair
     * them.
     */
    private String visible_reason;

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
    public boolean isVisible() {
        return visible;
    }
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    public String getVisible_reason() {
        return visible_reason;
    }
    public void setVisible_reason(String visible_reason) {
        this.visible_reason = visible_reason;
    }

}
