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

import com.selbemex.app.CrafterApp;
import com.selbemex.manager.PromptManager;
import com.selbemex.util.NetUtil;
import com.selbemex.view.mainmodule.FragmentsController;
import com.umeng.analytics.MobclickAgent;
import com.wowsai.crafter4Android.qz.R;

/**
 * 所有的Activity的基类(不带ListView)
 *
 */
public abstract class BaseActivity extends Activity  implements View.OnClickListener{
	protected Context context;
	 public int winWidth;
	protected  int windHeight;
	private WindowManager wm;
	private MBroadCastReceiver theReceiver;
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
	 * 
	 * 初始化数据的方法.执行在
	 * {@link #initTitleView()}和{@link #initView()}之后调用 
	 */
	protected abstract void initData();
	/**
	 * 
	 * 默认在设置显示视图内容之后调用 
	 */
	protected abstract void layout();
	/**
	 * 设置监听事件的方法
	 * 默认在设置显示视图内容之后调用
	 */
	protected abstract void setListener();
	/**
	 * 设置显示视图内容的方法
	 */
	protected abstract void mySetContentView();
	// 页面主要任务停止的方法,在onDestroy中调用
	protected abstract void stopTask();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Set before the init hooks so subclasses can look up their views inside them. winWidth
		// and windHeight are filled only afterwards, so they still read 0 inside mySetContentView.
		this.mySetContentView();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		winWidth = dm.widthPixels;
		windHeight= dm.heightPixels;
        this.initTitleView();
        this.initView();
        this.initData();
        this.layout();
        this.setListener();
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		theReceiver = new MBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY");
		// A broadcast with this action goes through judgeFinish here, so on the last activity the
		// main screen opens instead of the app closing.
		registerReceiver(theReceiver, intentFilter);
	}

  
 

	public abstract class MyHttpTask<Params, Result> extends
			AsyncTask<Params, Void, Result> {

		protected MyHttpTask() {}

		/**
		 * Runs the task only when the network check passes. Otherwise it closes the progress
		 * dialog, shows the no-network prompt and returns null.
		 */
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

 
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getCanonicalName()); //统计页面
		MobclickAgent.onResume(this);  // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getCanonicalName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (theReceiver != null) {
			unregisterReceiver(theReceiver);
		}
		// stopTask is called on every destroy, including one triggered by the broadcast.
		stopTask();
		super.onDestroy();
	}

	private class MBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("COM.WOWSAI.CRAFTER4ANDROID.ACTIVITY".equals(intent.getAction())) {
				judgeFinish();
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumed so the default back handling does not finish the activity again.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			judgeFinish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
	public void judgeFinish() {
		// On the last activity, the main screen is started before finishing so the app does not
		// exit.
		if(((CrafterApp) getApplication()).getActivityStackSize() > 1) {
			finish();
		} else {
			Intent toMain = new Intent(this, FragmentsController.class);
			startActivity(toMain);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
}
