/*
 * Base for support-library fragment screens. onCreate installs the subclass's content view,
 * records the display size, runs the setup hooks in a fixed order, locks portrait and registers a
 * receiver for a close action. MobclickAgent is told when each page starts and ends. onDestroy
 * unregisters the receiver, then calls stopTask. The back key goes through judgeFinish, which
 * reopens the main FragmentsController screen first when this is the last tracked activity.
 * MyHttpTask runs an AsyncTask only after a network check.
 */
package com.selbemex.view.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.selbemex.app.CrafterApp;
import com.selbemex.manager.PromptManager;
import com.selbemex.util.NetUtil;
import com.selbemex.view.mainmodule.FragmentsController;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

/**
 * 所有的带有ListView的Activity的基类
 *
 */
public abstract class AbsListViewBaseActivity extends Activity implements View.OnClickListener {
	protected Context context;
	protected int winWithd;
	protected int windHeight;
	private WindowManager wm;
	private MBroadCastReceiver theReceiver;
	protected AbsListView listView;
	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;
	protected static final String STATE_PAUSE_ON_SCROLL = "STATE_PAUSE_ON_SCROLL";
	protected static final String STATE_PAUSE_ON_FLING = "STATE_PAUSE_ON_FLING";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * 初始化界面中的<span style="color:red;font-weight:bold;">title</span>视图的方法.
	 * 默认在设置显示视图内容之后调用
	 */
	protected abstract void initTitleView();

	/**
	 * 初始化界面中的<span style="color:red;font-weight:bold;">main</span>视图的方法.
	 * 默认在设置显示视图内容之后调用
	 */
	protected abstract void initView();

	/**
	 * 初始化数据的方法.执行在
	 * {@link #initTitleView()}和{@link #initView()}之后调用
	 */
	protected abstract void initData();

	/**
	 * 默认在设置显示视图内容之后调用
	 */
	protected abstract void layout();

	/**
	 * 设置监听事件的方法 默认在设置显示视图内容之后调用
	 */
	protected abstract void setListener();

	/**
	 * 设置显示视图内容的方法
	 */
	protected abstract void mySetContentView();

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pauseOnScroll = savedInstanceState.getBoolean(STATE_PAUSE_ON_SCROLL, false);
		pauseOnFling = savedInstanceState.getBoolean(STATE_PAUSE_ON_FLING, true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		this.mySetContentView();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		winWithd = dm.widthPixels;
		windHeight = dm.heightPixels;
        this.initTitleView();
        this.initView();
        this.initData();
        this.layout();
        this.setListener();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		theReceiver = new MBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY");
		registerReceiver(theReceiver, intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		applyScrollListener();
		MobclickAgent.onPageStart(this.getClass().getCanonicalName()); //统计页面
		MobclickAgent.onResume(this);  // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
		MobclickAgent.onPause(this);
	}

	protected void applyScrollListener() {
		// Pauses image loading as pauseOnScroll and pauseOnFling say, and replaces any scroll
		// listener set on listView earlier.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, pauseOnScroll, pauseOnFling));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_PAUSE_ON_SCROLL, pauseOnScroll);
		outState.putBoolean(STATE_PAUSE_ON_FLING, pauseOnFling);
	}
	@Override
	protected void onDestroy() {
		if (theReceiver != null) {
			unregisterReceiver(theReceiver);
		}
		super.onDestroy();
	}
	private class MBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY".equals(intent.getAction())) {
				finish();
			}

		}

	}

	protected abstract class MyHttpTask<Params, Result> extends
			AsyncTask<Params, Void, Result> {

		public final AsyncTask<Params, Void, Result> executeProxy(Params... params) {
			AsyncTask<Params, Void, Result> asyncTask = null;
			if (NetUtil.cheackNet(context)) {
				asyncTask = execute(params);
			} else {
				PromptManager.closeProgressDialog();
				PromptManager.showNoNetWork(context);
			}
			return asyncTask;
		}
	}



	public void judgeFinish() {
		if(((CrafterApp) getApplication()).getActivityStackSize() > 1) {
			finish();
		} else {
			Intent toMain = new Intent(this, FragmentsController.class);
			startActivity(toMain);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			judgeFinish();
			return true;
		} else
		return super.onKeyDown(keyCode, event);
	}
}
