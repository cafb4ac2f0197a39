/*
 * Fetches the app list through the shared HttpClientAdapter, keeps the body in jsonStr, and parses
 * it with fastjson only when getAppsInfo is called.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.AppListEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.AppsInfo;

/**
 * 精美应用列表
 */
public class AppListEngineImpl implements AppListEngine {

    private String jsonStr;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public boolean requestAppsInfo(String url) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // 失败时为null，getter不会解析旧的数据
        jsonStr = clientAdapter.sendRequestByGet(url);
        if(jsonStr!=null){ // 请求成功
            return true;
        }
        return false;
    }

    @Override
    public AppsInfo getAppsInfo() {
        // Each call parses again into a new AppsInfo; any exception while parsing is printed and
        // gives null.
        try{
            return JSON.parseObject(jsonStr,AppsInfo.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
