/*
 * Starts ActivityLogin through ActivityHandover; the two-argument form first shows an immediate
 * toast when sessionLost is true, and the one-argument form passes false.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.selbemex.view.ActivityLogin;

/**
 * 跳转登录页
 */
public class Login {
	public static void gotoLogin(Activity act) {
		gotoLogin(act, false);
	}

	/**
	 * @param sessionLost true: 服务器返回"未登录"(登录已失效)，先提示再进入登录页
	 */
	public static void gotoLogin(Activity act, boolean sessionLost) {
		if (sessionLost) {
			Utils.showToastReal(act, "登录已失效，请重新登录", Toast.LENGTH_SHORT);
		}
		Intent intent = new Intent(act, ActivityLogin.class);
		ActivityHandover.startActivity(act, intent);
	}
}
