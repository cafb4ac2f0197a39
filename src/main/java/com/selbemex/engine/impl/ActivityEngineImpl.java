/*
 * Fetches one activity response through the shared HttpClientAdapter and keeps it in jsonStr; both
 * getters parse that same body with fastjson, each into its own type. Nothing records which URL
 * produced the body, so the caller picks getActivityToAllInfo or getActivityToMeInfo to match.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.ActivityEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.ActivityToAllInfo;
import com.selbemex.pbean.ActivityToMeInfo;

/**
 * 动态：requestActivityInfo 保存响应体，按请求的接口调用对应的getter
 */
public class ActivityEngineImpl implements ActivityEngine {

    private String jsonStr;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public boolean requestActivityInfo(String url) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // 失败时为null，getter不会解析旧的数据
        jsonStr = clientAdapter.sendRequestByGet(url);
        if(jsonStr!=null){ // 请求成功
            return true;
        }
        return false;
    }

    @Override
    public ActivityToAllInfo getActivityToAllInfo() {
        // A parse exception is printed and returned as null; each call parses again and builds a
        // new object.
        try{
            return JSON.parseObject(jsonStr,ActivityToAllInfo.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public ActivityToMeInfo getActivityToMeInfo() {
        try{
            return JSON.parseObject(jsonStr,ActivityToMeInfo.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
