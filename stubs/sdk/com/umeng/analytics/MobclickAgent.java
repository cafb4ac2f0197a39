// Stand-in for the Umeng analytics SDK, which can't be had here: only the members the app calls.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (MobclickAgent). Nothing is sent anywhere: page views,
 * sessions and events are only written to the log.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void setAutoLocation(boolean auto) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		Log.d(TAG, "event " + eventId + " " + attributes);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "page start " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "page end " + page);
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
