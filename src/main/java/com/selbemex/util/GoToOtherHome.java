/*
 * Opens a user's profile screen from a user id, using the own-profile screen when the id matches
 * the logged-in user and the other-user screen otherwise.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;

import com.selbemex.GloableParams;
import com.selbemex.view.ActivityPersonal;
import com.selbemex.view.ActivityPersonalOther;

/**
 * 跳转用户详情
 */
public class GoToOtherHome {
    /**
     * 参数 userid
     * 即可进入他人主页 如果 userid是自己 则进入自己详情
     */
    public static void goToUserHome(Activity act,String userId){

        if(userId==null||"".equals(userId)){
            Utils.showToastReal(act, "找不到此用户", 0);
            return;
        }

        // An id of "0" returns silently, with no toast and no navigation.
        if("0".equals(userId))
            return;

        // The own-profile check needs both the online state and a cached simple user; without
        // either, even one's own id opens the other-user screen.
        if(GloableParams.isOnLine()){
            if(GloableParams.userSimpleInfo!=null){
                String mUserId=GloableParams.userSimpleInfo.getUid();
                if(userId.equals(mUserId)){
                    Intent intent=new Intent(act, ActivityPersonal.class);
                    ActivityHandover.startActivity(act, intent);
                    return;
                }
            }
        }
        Intent intent=new Intent(act, ActivityPersonalOther.class);
        intent.putExtra("userId", userId);
        ActivityHandover.startActivity(act, intent);
    }
}
