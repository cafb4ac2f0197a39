/*
 * Fetches one home-page response through the shared HttpClientAdapter and keeps it in jsonStr.
 * getHomeData and getTopicData both parse that same body with fastjson; nothing records which URL
 * connectUrl used, so the caller must pick the getter that matches it.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.HomeFragmentEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.FragmentHomeData;
import com.selbemex.pbean.FragmentTopicData;

/**
 * 首页甄选、专题：connectUrl 保存响应体，按请求的接口调用对应的getter
 */
public class HomeFragmentEngineImpl implements HomeFragmentEngine {

    private String jsonStr;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public boolean connectUrl(String url) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // 失败时为null，getter不会解析旧的数据
        jsonStr = clientAdapter.sendRequestByGet(url);
        if(jsonStr!=null){ // 请求成功
            return true;
        }
        return false;
    }

    @Override
    public FragmentHomeData getHomeData() {
        // Parses anew per call; an exception is printed and reported as null rather than thrown.
        try{
            return JSON.parseObject(jsonStr,FragmentHomeData.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public FragmentTopicData getTopicData() {
        try{
            return JSON.parseObject(jsonStr,FragmentTopicData.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
