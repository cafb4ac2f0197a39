/*
 * One recommended app's icon, name, description, link and version, all as text with a plain getter
 * and setter each.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

/** 
 * 描述: 精美应用
 */
public class AppInfo extends BaseBean{

    private String app_ico;
    private String app_name;
    private String app_describe;
    /**
     * Returned exactly as stored; nothing here checks that it is a well-formed address.
     */
    private String app_link;
    /**
     * Kept as text, so comparing two versions needs parsing rather than a string compare, under
     * which "10" sorts before "9".
     */
    private String app_versions;

    public String getApp_ico() {
        return app_ico;
    }
    public void setApp_ico(String app_ico) {
        this.app_ico = app_ico;
    }
    public String getApp_name() {
        return app_name;
    }
    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }
    public String getApp_describe() {
        return app_describe;
    }
    public void setApp_describe(String app_describe) {
        this.app_describe = app_describe;
    }
    public String getApp_link() {
        return app_link;
    }
    public void setApp_link(String app_link) {
        this.app_link = app_link;
    }
    public String getApp_versions() {
        return app_versions;
    }
    public void setApp_versions(String app_versions) {
        this.app_versions = app_versions;
    }

}
