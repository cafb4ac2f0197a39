/*
 * Fetches the guide category response through the shared HttpClientAdapter and keeps it in jsonStr
 * until the next call; getGuideCateCateInfo parses it with fastjson each time it is called.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.GuideCateEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.GuideCatesInfo;

/**
 * 教程分类
 */
public class GuideCateEngineImpl implements GuideCateEngine {

    private String jsonStr;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public boolean getGuideCateInfo(String url) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // 失败时为null，getter不会解析旧的数据
        jsonStr = clientAdapter.sendRequestByGet(url);
        if(jsonStr!=null){ // 请求成功
            return true;
        }
        return false;
    }

    @Override
    public GuideCatesInfo getGuideCateCateInfo() {
        // An exception while parsing is printed, not rethrown, and the method returns null.
        try{
            return JSON.parseObject(jsonStr,GuideCatesInfo.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
