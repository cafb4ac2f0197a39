/*
 * Sets up the process when the app starts: it measures the screen, points the shared image cache
 * path at the app's cache directory, starts the HTTP adapter and the Umeng analytics settings, and
 * begins automatic login. The static app field exposes the instance to other code. Helpers read
 * the top task through ActivityManager, re-measure the screen when a size is zero, and end the
 * process.
 */
package com.selbemex.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.selbemex.GloableParams;
import com.selbemex.net.HttpClientAdapter;
import com.selbemex.util.AutomaticUpdateUserInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class CrafterApp extends Application {

	public HashMap<String, String> userIds;
	public int winWidth;
	public int winHeight;
	/**
	 * Null until onCreate runs.
	 */
	public static CrafterApp app;
	private final String TAG = "CrafterApp";
	private String errorLogPath = "/sdcard/crash/";

	private boolean isDialogVis = false;
	private String dialogToUid;
	public static String cGuidePicSavePath;

    private String featuredJson;//CGuide编辑推荐接口json

	@Override
	public void onCreate() {
		// Assigned first so that the setup steps below, and anything they start, can reach the
		// instance.
		app = this;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		winWidth = dm.widthPixels;
		winHeight = dm.heightPixels;
		userIds = new HashMap<String, String>();
		// Files go under the app's own cache directory; the trailing slash lets callers append a
		// file name.
		cGuidePicSavePath = getCacheDir().getAbsolutePath() + "/web_image_cache/";
		GloableParams.imageCachePath = cGuidePicSavePath;
		HttpClientAdapter.initHttpClientAdapter(app);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.setAutoLocation(true);
		MobclickAgent.setDebugMode(false);
		//自动登录
		AutomaticUpdateUserInfo automaticLogin = new AutomaticUpdateUserInfo(this);
		// Started only after the HTTP adapter is set up.
		automaticLogin.startThreadAutoLogin();
	}

	public String getFeaturedJson() {
		return featuredJson;
	}

	public void setFeaturedJson(String featuredJson) {
		this.featuredJson = featuredJson;
	}

	public boolean isDialogVis() {
		return isDialogVis;
	}

	public void setDialogVis(boolean isDialogVis) {
		this.isDialogVis = isDialogVis;
	}

	public String getDialogToUid() {
		return dialogToUid;
	}

	public void setDialogToUid(String dialogToUid) {
		this.dialogToUid = dialogToUid;
	}

	public void exitApp() {
		// Ends the app's own process at once, so no further lifecycle callbacks run.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	/**
	 * Returns just the simple class name, for example "MainActivity" from "com.x.MainActivity", or
	 * null when no task is reported.
	 */
	public String getTopActivity() {
		String topActivityName = null;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName f = runningTaskInfos.get(0).topActivity;
			String[] temp = f.getClassName().split("\\.");
			topActivityName = temp[temp.length - 1];
			System.out.println("topActivityName=" + topActivityName);
		}
		return topActivityName;
	}
	//获取任务栈里面Activity的数量
	public int getActivityStackSize(){
		int i = 0;
		// Any exception, such as an empty task list, leaves the result at 0.
		try{
			ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			i = manager.getRunningTasks(1).get(0).numActivities;
		}catch(Exception e){
		}
		return i;
	}

	// 获得设备宽度
	public int getDeviceWidth() {
		// A width of 0 means it has not been measured yet, so both sizes are re-read from the
		// display.
		if (winWidth == 0) {
			resetWH();
		}
		return winWidth;
	}

	// 获得设备高度
	public int getDeviceHeight() {
		if (winHeight == 0) {
			resetWH();
		}
		return winHeight;
	}

	/**
	 * Updates both sizes together, so a call from either getter also refreshes the other.
	 */
	private void resetWH() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		winWidth = dm.widthPixels;
		winHeight = dm.heightPixels;
	}

}
