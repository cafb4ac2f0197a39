/*
 * Holds app-wide mutable state in static fields: the signed-in user in a simple and a detailed
 * form, the login key, screen size, unread counters, cached screen data and a map of opus details
 * by id. A user counts as online when userSimpleInfo exists and its uid is not the empty string.
 * logOutUser drops the key and both user objects, then the activity caches. updateUserInfoCache
 * keeps the two user forms in step by copying profile fields from the detailed bean into the
 * simple one.
 */
package com.selbemex;

import com.selbemex.data.PageRankingBean;
import com.selbemex.pbean.ActivityChildToMe;
import com.selbemex.pbean.ActivityToAllInfo;
import com.selbemex.pbean.AppsInfo;
import com.selbemex.pbean.CGuideClassifyOne;
import com.selbemex.pbean.FeatruedInfo;
import com.selbemex.pbean.FragmentActivityDataBean;
import com.selbemex.pbean.FragmentHomeData;
import com.selbemex.pbean.FragmentRankingData;
import com.selbemex.pbean.FragmentTopicData;
import com.selbemex.pbean.GuideCatesInfo;
import com.selbemex.pbean.OpusDetailInfo;
import com.selbemex.pbean.PersonalHomeBean;
import com.selbemex.pbean.RegionBean;
import com.selbemex.pbean.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class GloableParams {
	/**
	 * Read by isOnLine to decide login state, and filled field by field in updateUserInfoCache.
	 */
	public static User userSimpleInfo = null;
	public static PersonalHomeBean userDetailedInfo=null;
	public static int winWidth;
	public static int winHeight;
	public static ActivityToAllInfo activityInfo=null; //@我的以及官方活动
	public static ActivityToAllInfo activityFriendInfo=null;//好友动态
	public static LinkedList<ActivityChildToMe> activityCallMeInfo=null; //被@了
	public static int noReadCount;//未读数
	public static int noReadCountCom;//未读评论
	public static int noReadCountReply;//未读回复
	public static int noReadCountLetter;//未读私信
	public static int noReadCountMe;//未读@
	public static AppsInfo appsInfo = null;
	public static FeatruedInfo featruedInfo = null;//编辑精选
	public static String theKey;//登录后的key，退出登录时清空
	public static GuideCatesInfo guideCatesInfo = null;//分标签对应的数据源

	public static FragmentHomeData FRAGMENT_HOME_DATA = null;
	public static FragmentRankingData FRAGMENT_RANKING_DATA = null;
	public static FragmentTopicData FRAGMENT_TOPIC_DATA = null;
	public static List<PageRankingBean> PAGE_RANKING_CACHE = null;
    /**
     * Reached only through saveOpusDetailData, getOpusDetialData and clearOpusData, so each id
     * holds at most one entry.
     */
    private static HashMap<String, OpusDetailInfo> OPUS_DETIAL_DATA = new HashMap<String, OpusDetailInfo>();
    public static List<FragmentActivityDataBean>  FRAGMENT_ACTIVITY_DATA = null;
    public static int TopicPageCurrentIndex = 0;
    public static RegionBean region = null;
    public static ArrayList<CGuideClassifyOne> opusClassifyWithAll = null;
    public static ArrayList<CGuideClassifyOne> opusClassifyWithOpus = null;

	public static String PROXY_IP = "";//预发布保存代理IP
	public static int PROXY_PORT = 0;//预发布保存代理端口号
	public static String imageCachePath = "";

    public static int loginType = 104;

	/**
	 * Leaves the home caches and the opus map in place; clearHomeCache and clearOpusData empty
	 * those separately.
	 */
	public static void logOutUser(){
		theKey = null;
		userSimpleInfo = null;
		userDetailedInfo = null;
		clearDynamicCache();
	}

	/**
	 * FRAGMENT_RANKING_DATA and FRAGMENT_ACTIVITY_DATA are not reset here.
	 */
	public static void clearHomeCache(){
		FRAGMENT_HOME_DATA = null;
		PAGE_RANKING_CACHE = null;
		guideCatesInfo = null;//分标签对应的数据源
        FRAGMENT_TOPIC_DATA = null;
	}

	public static boolean isOnLine(){
		// A uid of "" counts as offline, but a null uid counts as online, because "".equals(null)
		// is false.
		return userSimpleInfo!=null&&!"".equals(userSimpleInfo.getUid());
	}

	public static void clearDynamicCache(){
		activityCallMeInfo = null;
        activityInfo = null;
        activityFriendInfo = null;
	}

	/**
	 * Always stores homeBean; homeBean must be non-null while a simple user exists, or the first
	 * getter call throws.
	 */
	public static void updateUserInfoCache(PersonalHomeBean homeBean){
		userDetailedInfo = homeBean;
		// With no simple user, only the detailed info is updated and nothing is marked online.
		if (userSimpleInfo != null) {
			userSimpleInfo.setStatus(true);
			userSimpleInfo.setMsg(homeBean.getMsg());
			userSimpleInfo.setCourse(homeBean.getCourse());
			userSimpleInfo.setFollow(homeBean.getFollow());
			userSimpleInfo.setFans(homeBean.getFans());
			userSimpleInfo.setFace_pic(homeBean.getFace_pic());
			userSimpleInfo.setDes(homeBean.getDes());
			userSimpleInfo.setRegion_name(homeBean.getRegion_name());
			userSimpleInfo.setGender(homeBean.getGender());
			userSimpleInfo.setDraft(homeBean.getDraft());
			// The detailed bean names the user with getUname, which is copied into the simple
			// user's username.
			userSimpleInfo.setUsername(homeBean.getUname());
			userSimpleInfo.setUid(homeBean.getUid());
			userSimpleInfo.setCollect(homeBean.getCollect());
			userSimpleInfo.setHand_daren(homeBean.getHand_daren());
			userSimpleInfo.setScores(homeBean.getScores());
			userSimpleInfo.setLevel(homeBean.getLevel());
			userSimpleInfo.setBg_pic(homeBean.getBg_pic());
		}
	}

    public static void saveOpusDetailData(String MainId, OpusDetailInfo opusDetailInfo){
        // Removing first and then putting leaves one entry per id, holding the latest details.
        OPUS_DETIAL_DATA.remove(MainId);
        OPUS_DETIAL_DATA.put(MainId,opusDetailInfo);
    }

    public static OpusDetailInfo getOpusDetialData(String id){
        // Returns null for an id never saved, or after clearOpusData.
        return OPUS_DETIAL_DATA.get(id);
    }

    public static void clearOpusData(){
        OPUS_DETIAL_DATA.clear();
    }

    /**
     * Starts false and changes only through the setter or direct assignment, since the field is
     * public.
     */
    public static boolean isRecentOtherRelationChanged = false;

    public static boolean isRecentOtherRelationChanged() {
        return isRecentOtherRelationChanged;
    }

    public static void setRecentOtherRelationChanged(boolean bool) {
        isRecentOtherRelationChanged = bool;
    }
}
