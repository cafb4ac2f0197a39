/*
 * Holds one step of a guide as a picture reference plus its text; GuideContent keeps a list of
 * these.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 教程步骤
 */
public class GuideContentStep extends BaseBean{

    private String pic;
    private String content;

    public String getPic() {
        return pic;
    }
    public void setPic(String pic) {
        this.pic = pic;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

}
