/*
 * One category: its id, display name and icon, all text with plain accessors.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 分类
 */
public class CGuideClassifyOne extends BaseBean{

    /**
     * Text rather than a number, so two ids are matched with equals, and "07" and "7" count as
     * different.
     */
    private String cate_id;
    private String cate_name;
    private String ico;

    public String getCate_id() {
        return cate_id;
    }
    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }
    public String getCate_name() {
        return cate_name;
    }
    public void setCate_name(String cate_name) {
        this.cate_name = cate_name;
    }
    public String getIco() {
        return ico;
    }
    public void setIco(String ico) {
        this.ico = ico;
    }

}
