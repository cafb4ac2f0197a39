/*
 * Fetches one notification response through the shared HttpClientAdapter and keeps it in jsonStr,
 * parsing it only when asked, into CommentData with CommentBean entries or PersonalLetterData with
 * PersonalLetterBean entries. Both getters read the same body, so the caller picks the one that
 * fits the URL requested.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.NotificationEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.data.CommentData;
import com.selbemex.data.PersonalLetterData;

/**
 * 消息：requestNotifications 保存响应体，私信用 getPersonalLetterData，评论/回复用 getCommonData
 */
public class NotificationEngineImpl implements NotificationEngine {

    private String jsonStr;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public boolean requestNotifications(String url) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // 失败时为null，getter不会解析旧的数据
        jsonStr = clientAdapter.sendRequestByGet(url);
        if(jsonStr!=null){ // 请求成功
            return true;
        }
        return false;
    }

    @Override
    public CommentData getCommonData() {
        // Exceptions while parsing are printed and give null.
        try{
            return JSON.parseObject(jsonStr,CommentData.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public PersonalLetterData getPersonalLetterData() {
        // Same body as getCommonData, parsed afresh as PersonalLetterData.
        try{
            return JSON.parseObject(jsonStr,PersonalLetterData.class);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
