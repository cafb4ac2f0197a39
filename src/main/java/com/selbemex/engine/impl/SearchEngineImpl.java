/*
 * Runs a guide-list GET or a search POST through the shared HttpClientAdapter, returning the body
 * and also keeping it in jsonStr. getGuideListInfo and getSearchGuidesInfo parse the kept body
 * with fastjson, so a caller can use the raw string, a parsed object, or both.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.SearchEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.GuideListGuideInfo;
import com.selbemex.pbean.SearchGuidesInfo;

import java.util.HashMap;

/**
 * 教程列表(GET)与搜索(POST)：返回并保存响应体，getter 解析
 */
public class SearchEngineImpl implements SearchEngine {

    private String jsonStr;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public String guideGuidesInfo(String url) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        jsonStr = clientAdapter.sendRequestByGet(url);
        // The kept body is returned as is, so null here marks a failed or non-200 request.
        return jsonStr;
    }

    @Override
    public String guideGuidesInfo(String url, HashMap<String, String> paramMap) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        jsonStr = clientAdapter.sendRequestByPost(url, paramMap);
        return jsonStr;
    }

    @Override
    public GuideListGuideInfo getGuideListInfo() {
        // Exceptions while parsing are printed and give null.
        try{
            return JSON.parseObject(jsonStr,GuideListGuideInfo.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public SearchGuidesInfo getSearchGuidesInfo() {
        try{
            return JSON.parseObject(jsonStr,SearchGuidesInfo.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
