/*
 * Fetches a ranking-detail response through the shared HttpClientAdapter and parses it with
 * fastjson on demand. jsonStr belongs to the instance, so connectUrl and getRankingDetailData must
 * be called on the same engine object.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.ActivityCourserDetailEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.ActivityRankingDetailData;

/**
 * 排行详情：connectUrl 保存响应体，getter 解析
 */
public class ActivityCourserDetailEngineImpl implements ActivityCourserDetailEngine {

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
    public ActivityRankingDetailData getRankingDetailData() {
        // Parses anew on every call, returning a new object each time; a parse exception is
        // printed and becomes null instead of being thrown.
        try{
            return JSON.parseObject(jsonStr,ActivityRankingDetailData.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
