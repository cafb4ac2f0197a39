/*
 * Holds one picture reference with its width and height. The sizes are Strings here, unlike the
 * int width and height of HomeAdvInfo, so numeric use needs parsing first, for example
 * Integer.parseInt("640").
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 活动简介图片
 */
public class OpusEventBreifPic extends BaseBean{

    private String url;
    private String width;
    private String height;

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public String getWidth() {
        return width;
    }
    public void setWidth(String width) {
        this.width = width;
    }
    public String getHeight() {
        return height;
    }
    public void setHeight(String height) {
        this.height = height;
    }

}
