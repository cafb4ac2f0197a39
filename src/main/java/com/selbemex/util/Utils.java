/*
 * Shared helpers for toasts, the app version, user level icons and hiding the keyboard.
 * showToastReal keeps the last toast in a static field so that each new one cancels the previous
 * one, while showToast only queues.
 */
package com.selbemex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.wowsai.crafter4Android.qz.R;

/**
 * 通用工具
 */
public class Utils {
	/**
	 * Static, so it outlives activities; it is built on the application context so it keeps no
	 * activity alive.
	 */
	private static Toast realToast;
	private static final int[] LEVEL_RES = { R.drawable.lv1, R.drawable.lv2, R.drawable.lv3,
			R.drawable.lv4, R.drawable.lv5, R.drawable.lv6, R.drawable.lv7, R.drawable.lv8,
			R.drawable.lv9, R.drawable.lv10 };

	/**
	 * 立即显示提示：取消还在显示的上一条，不排队
	 */
	public static void showToastReal(Context context, String text, int duration) {
		if (context == null) {
			return;
		}
		if (realToast != null) {
			realToast.cancel();
		}
		realToast = Toast.makeText(context.getApplicationContext(), text, duration);
		realToast.show();
	}

	public static void showToastReal(Context context, int resId, int duration) {
		if (context == null) {
			return;
		}
		// The null check comes first because getString needs a context.
		showToastReal(context, context.getString(resId), duration);
	}

	/**
	 * 普通提示，依次排队显示
	 */
	public static void showToast(Context context, String text, int duration) {
		if (context == null) {
			return;
		}
		Toast.makeText(context, text, duration).show();
	}

	/**
	 * 当前应用版本名
	 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string when the package lookup fails.
			return "";
		}
	}

	/**
	 * 用户等级对应的图标，没有对应图标时返回-1
	 */
	public static int getUserLevelRes(String level) {
		try {
			// trim accepts padded input such as " 3 "; a null or non-numeric level throws and ends
			// at -1.
			int lv = Integer.parseInt(level.trim());
			// Levels 1 to 10 map to the array by index lv - 1, so level 3 gives LEVEL_RES[2], and
			// 0 or 11 gives -1.
			if (lv >= 1 && lv <= LEVEL_RES.length) {
				return LEVEL_RES[lv - 1];
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skipped for a null view, which has no window token to pass.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
