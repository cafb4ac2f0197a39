/*
 * Hosts the main screen: a sliding MenuFragment sits behind a content area that starts as
 * FragmentDefaultHome, and switchContent swaps that content when a menu entry is chosen. On the
 * first launch it opens ActivityAppBreif and finishes instead. Otherwise it sets up push
 * messaging, update checks with download analytics, a receiver for a finish broadcast, and a
 * rating prompt shown once after a delay. Back opens the menu, and two back presses within 2000 ms
 * while the menu is open broadcast the finish action, clear the shared caches and close the
 * activity.
 */
package com.selbemex.view.mainmodule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import com.igexin.slavesdk.MessageManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.selbemex.GloableParams;
import com.selbemex.manager.PromptManager;
import com.selbemex.util.DelayTask;
import com.selbemex.util.ImageLoaderUtil;
import com.selbemex.util.LogUtil;
import com.selbemex.view.ActivityAppBreif;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.wowsai.crafter4Android.qz.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FragmentsController extends SlidingFragmentActivity {

	public Fragment mContent;
	private MenuFragment menuFragment;
	private String TAG = "FragmentsController";
	/**
	 * Module ID of the content on screen; switchContent compares against it so the same module is
	 * not replaced.
	 */
	public int currentModule = 1;
	private SlidingMenu menu;
	/**
	 * Static, so every instance shares the double-press window; a Timer resets it after 2000 ms.
	 */
	private static Boolean isExit = false;
	/**
	 * Reused for each analytics event and cleared before new values are put.
	 */
	private HashMap<String, String> statisicsMap;
	private Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		SharedPreferences userSp = context.getSharedPreferences("user", MODE_PRIVATE);
		if (!userSp.getBoolean("app_breif_shown", false)) {// 首次启动：先显示APP简介，由简介打开主界面
			userSp.edit().putBoolean("app_breif_shown", true).commit();
			startActivity(new Intent(this, ActivityAppBreif.class));
			finish();
			// Returning here skips registering the receiver, which is why onDestroy checks
			// theReceiver for null.
			return;
		}
		initSlidingMenu(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		MessageManager.getInstance().initialize(this.getApplicationContext());

		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {

			@Override
			public void OnDownloadUpdate(int progress) {

			}

			@Override
			public void OnDownloadStart() {
				if (statisicsMap == null) {
					statisicsMap = new HashMap<String, String>();
				} else {
					statisicsMap.clear();
				}
				statisicsMap.put("action", "click_update_now");
				MobclickAgent.onEvent(context, "crafter4Android_updatet_start", statisicsMap);
			}

			@Override
			public void OnDownloadEnd(int result, String file) {
				if (statisicsMap == null) {
					statisicsMap = new HashMap<String, String>();
				} else {
					statisicsMap.clear();
				}
				statisicsMap.put("result ", result + "");
				statisicsMap.put("file ", file);
				MobclickAgent.onEvent(context, "crafter4Android_updatet_complete", statisicsMap);
			}
		});

		theReceiver = new MBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY");
		// Any broadcast with this action finishes this activity, including the one sent by
		// exitBy2Click.
		registerReceiver(theReceiver, intentFilter);

		isFinished = false;

		try {
			final SharedPreferences sp = context.getSharedPreferences("user", MODE_PRIVATE);
			// The prompt is scheduled only while app_first_open is still true. The flag is cleared
			// only after the dialog is actually shown, so an earlier exit means it is scheduled
			// again on the next launch.
			if (sp.getBoolean("app_first_open", true)) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + getPackageName()));
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics dm = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(dm);
				final int winWidth = dm.widthPixels;
				// Runs the prompt through DelayTask with 60 * 1000 = 60000. Any exception in the
				// prompt is caught and ignored.
				new DelayTask() {
					@Override
					protected void runOnUiThread() {
						try {

							// The receiver sets isFinished, so no dialog is shown on an activity
							// that is already closing.
							if (!isFinished) {
								PromptManager.showDialogAlternativeUndefined(FragmentsController.this, "赏个好评吧~亲",
										"去赏好评", "残忍的拒绝", winWidth, intent);
								// 关闭可以对话框显示机制
								SharedPreferences.Editor edit = sp.edit();
								edit.putBoolean("app_first_open", false);
								edit.commit();
							}
						} catch (Exception e) {
						}
					}
				}.execute((long) 60 * 1000);

			}
		} catch (Exception e) {
		}

	}

	private void initSlidingMenu(Bundle savedInstanceState) {
		// set the Above View
		setContentView(R.layout.main_activity_fragment_content);

		setBehindContentView(R.layout.main_activity_menu_frame);
		mContent = new FragmentDefaultHome();
		// A page index from a notification intent, 0 by default, is passed to the home fragment as
		// an argument.
		int page = getIntent().getIntExtra("notification_home_page", 0);
		Bundle bundle = new Bundle();
		bundle.putInt("notification_home_page", page);
		mContent.setArguments(bundle);

		// set the Above View
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();

		// set the Behind View
		menuFragment = new MenuFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuFragment).commit();

		// customize the SlidingMenu
		menu = getSlidingMenu();
		menu.setSlidingEnabled(true);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindScrollScale(0.25f);
		menu.setFadeDegree(0.25f);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 切换fram，主要用于左侧menu的跳转
	 * 
	 * @param fragment 要跳转到的fragment
	 * @param module 要跳转到的模块
	 */
	public void switchContent(final Fragment fragment, int module) {
		// Choosing the module already shown only closes the menu. Otherwise the fragment is
		// replaced, and the menu closes 200 ms later.
		if (module != currentModule) {
			mContent = fragment;
			// commitAllowingStateLoss avoids the exception that commit would throw if the state
			// has already been saved.
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
					.commitAllowingStateLoss();
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					menu.showContent();
				}
			};
			handler.postDelayed(runnable, 200);
			currentModule = module;
		} else {
			menu.showContent();
		}
	}

	public void onBirdPressed(int modulePosition) {

	}

	public void mShowMenu() {
		showMenu();
	}

	private MBroadCastReceiver theReceiver;

	private boolean isFinished = false;

	private class MBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY".equals(intent.getAction())) {
				isFinished = true;
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// This is null when onCreate returned early on first launch, so there is nothing to
		// unregister.
		if (theReceiver != null) {
			this.unregisterReceiver(theReceiver);
		}
		LogUtil.i(TAG, "onDestroy");
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first opens the menu; a press only counts toward exiting while the menu is
			// showing.
			if (menu.isMenuShowing()) {
				exitBy2Click();
			} else {
				menu.showMenu(true);
			}
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Skipping super.onKeyUp for back stops the default back handling from finishing the
		// activity, because onKeyDown handles the key instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	public void clearMenuView() {
		menuFragment.clearNotiView();
	}

	public void updateMenuView() {
	}

	/** 退出 **/
	private void exitBy2Click() {
		// The first press opens a 2000 ms window and shows a toast; a second press inside that
		// window exits.
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);

		} else {
			ImageLoaderUtil.stop();
			// Sends the action MBroadCastReceiver listens for, then clears the shared home and
			// dynamic caches before finishing.
			sendBroadcast(new Intent("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY"));
			// clear home cache
			GloableParams.clearHomeCache();
			// clear dynamic cache
			GloableParams.clearDynamicCache();
			finish();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking here are paired with the matching calls in onPause.
		MobclickAgent.onPageStart("FragmentsController");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentsController");
		MobclickAgent.onPause(this);
	}

}
