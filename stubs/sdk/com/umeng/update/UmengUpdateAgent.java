// Stand-in for the Umeng update SDK, which can't be had here: only the members the app calls.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng update SDK. The update service can't be reached, so every check finds
 * no update and nothing is ever downloaded (the download listener is never called).
 */
public class UmengUpdateAgent {
	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "update service not reached: no update");
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setDownloadListener(UmengDownloadListener listener) {
		// no download ever starts, so the listener is never called
	}
}
