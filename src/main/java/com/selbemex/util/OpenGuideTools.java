/*
 * Three ways to open ActivityGuideContent through ActivityHandover, each putting guideId in the
 * intent; openGuideFromComment also sets isFromComment to true, and openGuideByLocal adds a
 * guideJson string, so the variants differ only in these extras.
 */
package com.selbemex.util;

import android.app.Activity;
import android.content.Intent;

import com.selbemex.view.ActivityGuideContent;

/**
 * 打开教程详情
 */
public class OpenGuideTools {
	/**
	 * 按教程id打开
	 */
	public static void openGuide(Activity act, String guideId) {
		Intent intent = new Intent(act, ActivityGuideContent.class);
		intent.putExtra("guideId", guideId);
		ActivityHandover.startActivity(act, intent);
	}

	/**
	 * 从评论动态打开教程
	 */
	public static void openGuideFromComment(Activity act, String guideId) {
		Intent intent = new Intent(act, ActivityGuideContent.class);
		intent.putExtra("guideId", guideId);
		intent.putExtra("isFromComment", true);
		ActivityHandover.startActivity(act, intent);
	}

	/**
	 * 用本地缓存的教程json打开
	 */
	public static void openGuideByLocal(Activity act, String guideId, String guideJson) {
		Intent intent = new Intent(act, ActivityGuideContent.class);
		intent.putExtra("guideId", guideId);
		intent.putExtra("guideJson", guideJson);
		ActivityHandover.startActivity(act, intent);
	}
}
