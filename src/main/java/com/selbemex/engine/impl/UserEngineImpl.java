/*
 * Sends user-related requests through the shared HttpClientAdapter and maps the stored response
 * into beans with fastjson. requestUser keeps the url, the POST parameters and the body in fields,
 * and each getter then parses that single body, so a getter is only meaningful right after the
 * request for its endpoint. getRegistUser and getUpdateUser repeat the last POST when no body is
 * held, while most other getters return null instead. JSON errors are printed, and in most getters
 * logged, and yield null.
 */
package com.selbemex.engine.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selbemex.engine.UserEngine;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.pbean.AttentList;
import com.selbemex.pbean.BindingResp;
import com.selbemex.pbean.CommonResp;
import com.selbemex.pbean.DialogInfo;
import com.selbemex.pbean.PersonalCollectFrame;
import com.selbemex.pbean.PersonalCourseFrame;
import com.selbemex.pbean.PersonalDraftCourseFrame;
import com.selbemex.pbean.PersonalFansFollowFrame;
import com.selbemex.pbean.PersonalHomeBean;
import com.selbemex.pbean.PersonalRecordCollectFrame;
import com.selbemex.pbean.PersonalRecordFrame;
import com.selbemex.pbean.PlatFriendList;
import com.selbemex.pbean.RegionBean;
import com.selbemex.pbean.User;
import com.selbemex.pbean.UserCollects;
import com.selbemex.pbean.UserHome;
import com.selbemex.util.LogUtil;
import com.selbemex.view.base.BaseBean;

import java.util.HashMap;

public class UserEngineImpl implements UserEngine {

    private String TAG="UserEngineImpl";
    /**
     * Body of the last request, replaced on every requestUser call even when the request returns
     * null.
     */
    private String jsonStr;
    /**
     * Last url passed to either requestUser overload, reused by the retry in getRegistUser and
     * getUpdateUser.
     */
    private String url;
    /**
     * Parameters from the last POST; the GET overload leaves this unchanged, so a later retry
     * posts with these values.
     */
    private HashMap<String,String> postParams;

    @Override
    public void saveJsonStr(String json) {

    }

    @Override
    public User getRegistUser() {
        // With no body held, repeats the POST with the stored url and parameters; if that also
        // yields null, returns null without parsing.
        if(jsonStr==null){// 获取注册信息重新请求
            boolean result = requestUser(url, postParams);
            if(!result){
                return null;
            }
        }

        // Only JSONException is caught; any other exception thrown while mapping reaches the
        // caller.
        try{
            User user = JSON.parseObject(jsonStr,User.class);
            return user;
        }catch(JSONException e){
            e.printStackTrace();
            LogUtil.i(TAG, "json解析异常");
        }
        return null;
    }

    /**
     * Stores url and params before sending, so a getter can resend the same POST later; returns
     * whether a body came back.
     */
    @Override
    public boolean requestUser(String url, HashMap<String, String> registParams) {
        this.url = url;
        this.postParams = registParams;
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        jsonStr = clientAdapter.sendRequestByPost(url, registParams);
        LogUtil.i(TAG, jsonStr);
        if(jsonStr!=null){ // 发送请求成功
            return true;
        }
        return false;
    }

    /**
     * GET variant: updates url and jsonStr but not postParams.
     */
    @Override
    public boolean requestUser(String url) {
        this.url = url;
        HttpClientAdapter clientAdapter = HttpClientAdapter.getInstanceClient();
        jsonStr = clientAdapter.sendRequestByGet(url);
        if(jsonStr!=null){ // 请求成功
            return true;
        }
        return false;
    }

    @Override
    public DialogInfo getDialogInfo() {
        // With no body held, returns null without making a request.
        if(jsonStr!=null){
            try{
                DialogInfo dialogInfo = JSON.parseObject(jsonStr,DialogInfo.class);
                return dialogInfo;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    /**
     * The top-level _id is read from the parsed object and set on the bean explicitly after
     * mapping, so for a body of {"_id":"x"} the returned CommonResp carries _id "x".
     */
    @Override
    public CommonResp getSendResp() {
        if(jsonStr!=null){
            try{
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                CommonResp bean_ = JSON.toJavaObject(jsonObject, CommonResp.class);
                String _id = jsonObject.getString("_id");
                bean_.set_id(_id);
                return bean_;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    /**
     * Unlike getRegistUser there is no retry here: a null body gives a null user.
     */
    @Override
    public User getLoginUser() {
        if(jsonStr!=null){
            try{
                User user = JSON.parseObject(jsonStr,User.class);
                return user;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }

        }
        return null;
    }

    @Override
    public User getUpdateUser() {
        // Same retry as getRegistUser, reusing the url and params of the last POST.
        if(jsonStr==null){// 更新信息重新请求
            boolean result = requestUser(url, postParams);
            if(!result){
                return null;
            }
        }

        try{
            User user = JSON.parseObject(jsonStr,User.class);
            return user;
        }catch(JSONException e){
            e.printStackTrace();
            LogUtil.i(TAG, "json解析异常");
        }
        return null;
    }

    @Override
    public CommonResp getLogOutResp() {
       if(jsonStr!=null){
            try{
                CommonResp commonResp = JSON.parseObject(jsonStr,CommonResp.class);
                return commonResp;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    /**
     * Like getSendResp, reads the top-level _id and sets it on the mapped UserHome.
     */
    @Override
    public UserHome getUserHome() {
        if(jsonStr!=null){
            try{
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                UserHome bean_ = JSON.toJavaObject(jsonObject, UserHome.class);
                String _id = jsonObject.getString("_id");
                bean_.set_id(_id);
                return bean_;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public AttentList getUserAttents() {
        if(jsonStr!=null){
            try{
                AttentList attentList = JSON.parseObject(jsonStr,AttentList.class);
                return attentList;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public PlatFriendList getUserPlateformFriends() {
        if(jsonStr!=null){
            try{
                PlatFriendList attentList = JSON.parseObject(jsonStr,PlatFriendList.class);
                return attentList;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public UserCollects getUserCollects() {
        if(jsonStr!=null){
            try{
                UserCollects userCollects = JSON.parseObject(jsonStr,UserCollects.class);
                return userCollects;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    /**
     * Parses the same CommonResp shape as the logout, info-update and password replies; only the
     * request made before it differs.
     */
    @Override
    public CommonResp deleteUserCollects() {
       if(jsonStr!=null){
            try{
                CommonResp commonResp = JSON.parseObject(jsonStr,CommonResp.class);
                return commonResp;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public CommonResp getUserInfoUpdateResp() {
       if(jsonStr!=null){
            try{
                CommonResp commonResp = JSON.parseObject(jsonStr,CommonResp.class);
                return commonResp;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public BindingResp getBindingResult() {
        if(jsonStr!=null){
            try{
                BindingResp bindingResp = JSON.parseObject(jsonStr,BindingResp.class);
                return bindingResp;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }


    @Override
    public RegionBean getRegion() {
        if(jsonStr!=null){
            try{
                RegionBean regionBean = JSON.parseObject(jsonStr,RegionBean.class);
                return regionBean;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    @Override
    public CommonResp getChangePassResp() {
        if(jsonStr!=null){
            try{
                CommonResp changePass = JSON.parseObject(jsonStr,CommonResp.class);
                return changePass;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    /**
     * Logs the full body before parsing it.
     */
    @Override
    public PersonalHomeBean getPersonalUserHome(){
        if(jsonStr!=null){
            try{
                LogUtil.i(TAG, jsonStr);
                PersonalHomeBean personalUserHome = JSON.parseObject(jsonStr,PersonalHomeBean.class);
                return personalUserHome;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    /**
     * course_type picks the bean: 0 maps to PersonalDraftCourseFrame, 1 to PersonalCourseFrame and
     * 2 to PersonalRecordFrame, while any other value returns null without parsing. These codes
     * differ from getPersonalUserHomeMore, where 0 means courses and 6 means drafts.
     */
    @Override
    public BaseBean deleteMineCourse(int course_type) {
        if(jsonStr!=null){
            try{
                LogUtil.i(TAG, jsonStr);
                if (course_type==0){
                    PersonalDraftCourseFrame personalUserHomeMore = JSON.parseObject(jsonStr,PersonalDraftCourseFrame.class);
                    return personalUserHomeMore;
                }else if (course_type==1){
                    PersonalCourseFrame personalUserHomeMore = JSON.parseObject(jsonStr,PersonalCourseFrame.class);
                    return personalUserHomeMore;
                }else if (course_type==2){
                    PersonalRecordFrame personalUserHomeMore = JSON.parseObject(jsonStr,PersonalRecordFrame.class);
                    return personalUserHomeMore;
                }
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }
        }
        return null;
    }

    /**
     * type picks the bean: 0 courses, 1 collects, 2 records, 3 record collects, 4 and 5 both
     * fans/follows, 6 drafts; any other value leaves result null. jsonStr is not checked for null
     * here, and each case catches any Exception, printing it and leaving result null.
     */
    @Override
    public BaseBean getPersonalUserHomeMore(int type) {
        BaseBean result=null;
        switch (type){
            case 0://课程
                try{
                    PersonalCourseFrame personalUserHomeMore = JSON.parseObject(jsonStr,PersonalCourseFrame.class);
                    result=personalUserHomeMore;
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 1://妙收
                try{
                    PersonalCollectFrame personalUserHomeMore = JSON.parseObject(jsonStr,PersonalCollectFrame.class);
                    result=personalUserHomeMore;
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 2://足迹
                try{
                    PersonalRecordFrame personalUserHomeMore = JSON.parseObject(jsonStr,PersonalRecordFrame.class);
                    result=personalUserHomeMore;
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 3://足迹
                try{
                    PersonalRecordCollectFrame personalUserHomeMore = JSON.parseObject(jsonStr,PersonalRecordCollectFrame.class);
                    result=personalUserHomeMore;
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Case 5 falls through to case 4, so both values parse as PersonalFansFollowFrame.
            case 5:
            case 4://粉丝、关注的人
                try{
                    PersonalFansFollowFrame personalUserHomeMore = JSON.parseObject(jsonStr,PersonalFansFollowFrame.class);
                    result=personalUserHomeMore;
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case 6://草稿
                try{
                    PersonalDraftCourseFrame personalUserHomeMore = JSON.parseObject(jsonStr,PersonalDraftCourseFrame.class);
                    result=personalUserHomeMore;
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }

        return result;
    }

    /**
     * Reads the level from the same User shape as the login reply; there is no retry when no body
     * is held.
     */
    @Override
    public User getUserLevel() {
        if(jsonStr!=null){
            try{
                User user = JSON.parseObject(jsonStr,User.class);
                return user;
            }catch (JSONException e){
                e.printStackTrace();
                LogUtil.i(TAG, "json解析异常");
            }

        }
        return null;
    }

}
