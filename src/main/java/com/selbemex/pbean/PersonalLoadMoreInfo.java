/*
 * Describes the load-more item at the end of a personal list. The constructor sets all seven
 * fields at once, after which only status and lid have setters. loadingUrl, loadDateType and
 * loadDateTypeName are read back through getters, and getLid returns the current last id.
 */
package com.selbemex.pbean;

import com.selbemex.view.base.BaseBean;

import java.util.HashMap;

/** 
 * 描述: 个人主页列表末尾的加载更多条目
 */
public class PersonalLoadMoreInfo extends BaseBean{

    private String loadingUrl; // 加载更多的地址
    private int loadDateType; // 数据类型
    /**
     * status is a plain int, so setStatus also stores values outside the four noted states.
     */
    private int status; // 0：可加载  1：正在加载  2：加载失败  3：已经显示全部
    private HashMap<String, String> loadingParams; // 请求参数（调用处都为null）
    private String loadDateTypeName; // 请求中的type
    /**
     * setLid lets a caller replace lid after each page without building a new object.
     */
    private String lid; // 最后一条的id
    private Object tag; // 调用处都为null

    public PersonalLoadMoreInfo(String loadingUrl, int loadDateType, int status,
            HashMap<String, String> loadingParams, String loadDateTypeName, String lid, Object tag) {
        super();
        this.loadingUrl = loadingUrl;
        this.loadDateType = loadDateType;
        this.status = status;
        this.loadingParams = loadingParams;
        this.loadDateTypeName = loadDateTypeName;
        this.lid = lid;
        this.tag = tag;
    }

    public String getLoadingUrl() {
        return loadingUrl;
    }
    public int getLoadDateType() {
        return loadDateType;
    }
    public String getLoadDateTypeName() {
        return loadDateTypeName;
    }
    public int getStatus() {
        return status;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public String getLid() {
        return lid;
    }
    public void setLid(String lid) {
        this.lid = lid;
    }

}
