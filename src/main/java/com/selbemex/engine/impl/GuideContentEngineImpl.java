/*
 * Fetches a guide's detail by GET and posts interactions by POST through the shared
 * HttpClientAdapter, both writing the one jsonStr field that the parsing getters read.
 * getGuideContentInfoByLocal holds the single GuideContent parse, so a body saved from
 * getGuideContentStr parses the same way later.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.GuideContentEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.GuideContent;

import java.util.HashMap;

/**
 * 教程详情(GET)与交互(POST)：保存响应体，getter 解析。
 * 收藏、关注、点赞、评论的返回都是 CommonResp。
 */
public class GuideContentEngineImpl implements GuideContentEngine {

    private String jsonStr;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public boolean getGuideContentInfo(String url) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // Replaced even on failure, so a failed fetch leaves getGuideContentStr returning null.
        jsonStr = clientAdapter.sendRequestByGet(url);
        if(jsonStr!=null){ // 请求成功
            return true;
        }
        return false;
    }

    @Override
    public GuideContent getGuideContentInfo() {
        return getGuideContentInfoByLocal(jsonStr);
    }

    @Override
    public String getGuideContentStr() {
        return jsonStr;
    }

    @Override
    public GuideContent getGuideContentInfoByLocal(String json) {
        try{
            // Exceptions while parsing are printed and give null.
            return JSON.parseObject(json,GuideContent.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean interactGuide(String url, HashMap<String, String> paramMap) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // Overwrites the detail body, so anything that still needs getGuideContentStr or
        // getGuideContentInfo must read it before posting.
        jsonStr = clientAdapter.sendRequestByPost(url, paramMap);
        if(jsonStr!=null){ // 请求成功
            return true;
        }
        return false;
    }

    @Override
    public CommonResp collectGuide() {
        return parseResp();
    }

    @Override
    public CommonResp attentGuide() {
        return parseResp();
    }

    @Override
    public CommonResp supportGuide() {
        return parseResp();
    }

    @Override
    public CommonResp commentGuide() {
        return parseResp();
    }

    /**
     * The four interaction getters differ only in name; each parses whatever jsonStr holds when
     * called.
     */
    private CommonResp parseResp() {
        try{
            return JSON.parseObject(jsonStr,CommonResp.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
