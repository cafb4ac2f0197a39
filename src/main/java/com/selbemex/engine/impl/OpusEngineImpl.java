/*
 * Sends a GET through the shared HttpClientAdapter and keeps the response body in one field, which
 * each getter then maps with fastjson into a different bean type. Callers must call connectUrl
 * first, and every getter reads whatever body the last request left, so the getter has to match
 * the endpoint just requested. A parse exception is printed and the getter returns null.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.selbemex.engine.OpusEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.CGuideClassifyInfo;
import com.selbemex.pbean.OpusDetailData;
import com.selbemex.pbean.OpusDetailInfo;
import com.selbemex.pbean.OpusList;
import com.selbemex.pbean.OpusListEvent;

import java.util.HashMap;

public class OpusEngineImpl implements OpusEngine {

    /**
     * Set by connectUrl(String); null here means the last request returned no body.
     */
    private String jsonStr;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public boolean connectUrl(String url) {
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        // The new body replaces any earlier one even when it is null, so a failed request also
        // clears the previous result.
        jsonStr = clientAdapter.sendRequestByGet(url);
        if(jsonStr!=null){ // 数据请求成功
            return true;
        }
        return false;
    }

    @Override
    public boolean connectUrl(String url, HashMap<String, String> paramMap) {
        return false;
    }

    @Override
    public OpusList getOpusList() {
        // Catches any Exception, not only JSON errors, so every failure while mapping ends in
        // null.
        try{
            OpusList opsList =  JSON.parseObject(jsonStr,OpusList.class);
            return opsList;
        }catch(Exception e){
            e.printStackTrace();    
        }
        return null;
    }

    @Override
    public OpusListEvent getOpusListEvent() {
        try{
            OpusListEvent opsLisEvent =  JSON.parseObject(jsonStr,OpusListEvent.class);
            return opsLisEvent;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public OpusDetailInfo getOpusDetail() {
        try{
            OpusDetailInfo opusDetailInfo = JSON.parseObject(jsonStr,OpusDetailInfo.class);
            return opusDetailInfo;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public CGuideClassifyInfo getOpusClassify() {
        try{
            CGuideClassifyInfo classifyInfo = JSON.parseObject(jsonStr,CGuideClassifyInfo.class);
            return classifyInfo;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public OpusDetailData getOpusDetailData() {
        try{
            OpusDetailData opusDetailData = JSON.parseObject(jsonStr,OpusDetailData.class);
            return opusDetailData;
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
