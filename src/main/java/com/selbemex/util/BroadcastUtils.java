/*
 * Keeps the stored login in the "user" preferences, the global user objects and the unread
 * counters in step, then announces each change with a system broadcast. Login writes every profile
 * key and sets isOnLine. Update rewrites the same keys without touching isOnLine and also patches
 * the detailed user if one is held. Logout removes the keys and clears the flag. Login always, and
 * update on request, pass through initMessageCenter, which parses the five unread counts into
 * GloableParams. Both also put the raw new_count string into their broadcast as noReadCount.
 */
package com.selbemex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.selbemex.GloableParams;
import com.selbemex.pbean.User;

/**
 * 发送广播通知用户在线和用户未读信息
 */
public class BroadcastUtils {
    /**
     * 退出登录
     * @param context
     */
    public static void sendLogOutBroad(Context context){
        // Mode 0 is the private mode and opens the same file that login and update write, so the
        // removed keys match the ones they store.
        SharedPreferences sp = context.getSharedPreferences("user", 0);
        SharedPreferences.Editor editor = sp.edit();
        // isOnLine is set to false rather than removed, and it is this flag that
        // startThreadAutoLogin checks before restoring a cached user.
        editor.putBoolean("isOnLine", false);
        editor.remove("userName");
        editor.remove("userId");
        editor.remove("userFans");
        editor.remove("userAttent");
        editor.remove("userPublished");
        editor.remove("collect");
        editor.remove("draft");
        editor.remove("userRegion");
        editor.remove("userPic");
        editor.remove("userGender");
        editor.remove("userDes");
        editor.remove("email");
        editor.remove("hand_daren");
        editor.remove("level");
        editor.remove("scores");
        editor.remove("bg_pic");
        editor.remove("business");
        // commit writes synchronously, so the cleared state is stored before the logout broadcast
        // goes out.
        editor.commit();
        GloableParams.logOutUser();
        Intent intent = new Intent();
        intent.setAction("com.selbemex.BroadCastAction.LOGOUT_ACTION");
        context.sendBroadcast(intent);
    }

    /**
     * 发送登录广播
     * @param context
     * @param loginUser
     */
    public static void sendLoginBroad(Context context,User loginUser){
        // loginUser must not be null, because every getter below is called on it without a check.
        SharedPreferences sp = context.getSharedPreferences("user", 0);
        SharedPreferences.Editor editor = sp.edit();
        // Setting the flag here is what lets the next start restore this user from the cache.
        editor.putBoolean("isOnLine", true);
        editor.putString("userName", loginUser.getUsername());
        editor.putString("userId", loginUser.getUid());
        editor.putString("draft", loginUser.getDraft());
        editor.putString("userPublished", loginUser.getCourse());
        editor.putString("collect", loginUser.getCollect());
        editor.putString("userFans", loginUser.getFans());
        editor.putString("userRegion", loginUser.getRegion_name());
        editor.putString("userAttent", loginUser.getFollow());
        editor.putString("userPic", loginUser.getFace_pic());
        editor.putString("userGender", loginUser.getGender());
        editor.putString("userDes", loginUser.getDes());
        editor.putString("email", loginUser.getEmail());
        editor.putString("hand_daren", loginUser.getHand_daren());
        editor.putString("level", loginUser.getLevel());
        editor.putString("scores", loginUser.getScores());
        editor.putString("bg_pic", loginUser.getBg_pic());
        editor.putString("business", loginUser.getBusiness());
        editor.commit();
        // The global holds the same User object rather than a copy, so later changes to it are
        // seen through the global.
        GloableParams.userSimpleInfo = loginUser;

        initMessageCenter(loginUser);
        //发送登录广播(此为全局广播)
        Intent autoLoginIntent = new Intent();
        // The extra is the raw string from the server, not the parsed count, so receivers see that
        // text even when parsing fell back to zero.
        autoLoginIntent.putExtra("noReadCount", loginUser.getNew_count());
        autoLoginIntent.setAction("com.selbemex.BroadCastAction.LOGIN_ACTION");
        // Receivers must register for this action string; logout, login and update each use a
        // distinct action.
        context.sendBroadcast(autoLoginIntent);
    }


    /**
     * 发送用户信息跟新广播
     * @param context
     * @param loginUser
     * @param updatePushMessageInfo 是否刷新消息中心
     */
    public static void sendUpdateUserInfoBroad(Context context,User loginUser,boolean updatePushMessageInfo){
        //更新用户信息
        SharedPreferences sp = context.getSharedPreferences("user", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userName", loginUser.getUsername());
        editor.putString("userId", loginUser.getUid());
        editor.putString("draft", loginUser.getDraft());
        editor.putString("userPublished", loginUser.getCourse());
        editor.putString("collect", loginUser.getCollect());
        editor.putString("userFans", loginUser.getFans());
        editor.putString("userAttent", loginUser.getFollow());
        editor.putString("userRegion", loginUser.getRegion_name());
        editor.putString("userPic", loginUser.getFace_pic());
        editor.putString("userGender", loginUser.getGender());
        editor.putString("userDes", loginUser.getDes());
        editor.putString("email", loginUser.getEmail());
        editor.putString("hand_daren", loginUser.getHand_daren());
        editor.putString("level", loginUser.getLevel());
        editor.putString("scores", loginUser.getScores());
        editor.putString("bg_pic", loginUser.getBg_pic());
        editor.putString("business", loginUser.getBusiness());
        editor.commit();
        // Unlike login, update does not write isOnLine, so it leaves the online state as it was.
        GloableParams.userSimpleInfo = loginUser;
        // The detailed info is patched only when it has already been loaded; the email and
        // business values are not carried over to it.
        if(GloableParams.userDetailedInfo!=null){
            GloableParams.userDetailedInfo.setUname(loginUser.getUsername());
            GloableParams.userDetailedInfo.setRegion_name(loginUser.getRegion_name());
            GloableParams.userDetailedInfo.setFace_pic(loginUser.getFace_pic());
            GloableParams.userDetailedInfo.setCollect(loginUser.getCollect());
            GloableParams.userDetailedInfo.setFans(loginUser.getFans());
            GloableParams.userDetailedInfo.setCourse(loginUser.getCourse());
            GloableParams.userDetailedInfo.setDraft(loginUser.getDraft());
            GloableParams.userDetailedInfo.setFollow(loginUser.getFollow());
            GloableParams.userDetailedInfo.setDes(loginUser.getDes());
            GloableParams.userDetailedInfo.setMsg_count(loginUser.getNew_count());
            GloableParams.userDetailedInfo.setGender(loginUser.getGender());
            GloableParams.userDetailedInfo.setHand_daren(loginUser.getHand_daren());
            GloableParams.userDetailedInfo.setLevel(loginUser.getLevel());
            GloableParams.userDetailedInfo.setScores(loginUser.getScores());
            GloableParams.userDetailedInfo.setBg_pic(loginUser.getBg_pic());
        }

        // With false, the global unread counters keep their previous values while the broadcast
        // still carries the new count.
        if(updatePushMessageInfo)
            initMessageCenter(loginUser);

        //发送用户信息更新广播
        Intent autoLoginIntent = new Intent();
        autoLoginIntent.putExtra("noReadCount", loginUser.getNew_count());
        autoLoginIntent.setAction("com.selbemex.BroadCastAction.USERINFO_UPDATE");
        context.sendBroadcast(autoLoginIntent);
    }

    /**
     * Each of the five counts is parsed on its own, so one bad value does not reset the others.
     * Null or empty gives 0. Text that is not a plain integer, for example "3 " or "abc", throws
     * and is caught as 0, while "12" gives 12.
     */
    public static void initMessageCenter(User loginUser)//消息中心
    {
        try {
            if (loginUser.getNew_count() != null && !"".equals(loginUser.getNew_count())) {
                GloableParams.noReadCount=Integer.parseInt(loginUser.getNew_count());
            } else {
                GloableParams.noReadCount = 0;
            }
        }catch (Exception e){
            GloableParams.noReadCount = 0;
        }

        try {
            if (loginUser.getNew_countcomment() != null && !"".equals(loginUser.getNew_countcomment())) {
                GloableParams.noReadCountCom=Integer.parseInt(loginUser.getNew_countcomment());
            } else {
                GloableParams.noReadCountCom = 0;
            }
        }catch (Exception e){
            GloableParams.noReadCountCom = 0;
        }

        try {
            if (loginUser.getNew_countletter() != null && !"".equals(loginUser.getNew_countletter())) {
                GloableParams.noReadCountLetter=Integer.parseInt(loginUser.getNew_countletter());
            } else {
                GloableParams.noReadCountLetter = 0;
            }
        }catch (Exception e){
            GloableParams.noReadCountLetter = 0;
        }

        try {
            if (loginUser.getNew_countme() != null && !"".equals(loginUser.getNew_countme())) {
                GloableParams.noReadCountMe=Integer.parseInt(loginUser.getNew_countme());
            } else {
                GloableParams.noReadCountMe = 0;
            }
        }catch (Exception e){
            GloableParams.noReadCountMe = 0;
        }

        try {
            if (loginUser.getNew_countreply() != null && !"".equals(loginUser.getNew_countreply())) {
                GloableParams.noReadCountReply=Integer.parseInt(loginUser.getNew_countreply());
            } else {
                GloableParams.noReadCountReply = 0;
            }
        }catch (Exception e){
            GloableParams.noReadCountReply = 0;
        }
    }
}
