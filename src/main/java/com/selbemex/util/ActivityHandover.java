/*
 * Starts another screen, with or without a request code, and in both cases replaces the default
 * transition with a slide-in-from-right and slide-out-to-left animation pair.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;

import com.wowsai.crafter4Android.qz.R;

/**
 * 用于过场态动画的效果设置
 */
public class ActivityHandover {
    /**
     * 跳转效果
     * 传入参数：
     *         activity当前Activity
     *         intent要进入Activity的intent
     */
    public static void startActivity(Activity act,Intent intent){
        act.startActivity(intent);
        // The override must come straight after the start call, because it only applies to the
        // transition that was just requested.
        act.overridePendingTransition(R.anim.slide_in_right_open, R.anim.slide_out_left_open);
    }
    /**
     * 跳转效果并startResult
     * 传入参数：
     *         activity当前Activity
     *         intent要进入Activity的intent
     *         code请求码
     */
    public static void startActivityForResult(Activity act,Intent intent,int REQUEST_CODE){
        act.startActivityForResult(intent,REQUEST_CODE);
        act.overridePendingTransition(R.anim.slide_in_right_open, R.anim.slide_out_left_open);
    }
}
