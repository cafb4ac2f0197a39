/*
 * Loads guide edit data by GET or submits guide data by POST through the shared HttpClientAdapter,
 * keeping only the latest body in jsonStr. Both getters parse that one field, so after a POST
 * getGuideInfo no longer sees the edit data.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.CreateGuideEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.CGuideEditInfo;
import com.selbemex.pbean.CommonResp;

import java.util.HashMap;

/**
 * 发布教程：两种请求都保存响应体，getter 解析最近一次的响应
 */
public class CreateGuideEngineImpl implements CreateGuideEngine {

    private String jsonStr;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public boolean upRecentInfo(String url) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // Replaced even on failure, so a failed GET leaves both getters nothing to parse.
        jsonStr = clientAdapter.sendRequestByGet(url);
        if(jsonStr!=null){ // 请求成功
            return true;
        }
        return false;
    }

    @Override
    public boolean upRecentInfo(String url, HashMap<String, String> paramMap) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // sendRequestByPost sends paramMap as a URL-encoded form; its response replaces the edit
        // data body.
        jsonStr = clientAdapter.sendRequestByPost(url, paramMap);
        if(jsonStr!=null){ // 提交成功
            return true;
        }
        return false;
    }

    @Override
    public CommonResp getUpInfoRep() {
        try{
            return JSON.parseObject(jsonStr,CommonResp.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CGuideEditInfo getGuideInfo() {
        try{
            return JSON.parseObject(jsonStr,CGuideEditInfo.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
