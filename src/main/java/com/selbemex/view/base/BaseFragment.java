/*
 * Base for fragments that builds the view through subclass hooks and ties those hooks to the
 * fragment lifecycle. onCreateView records the inflater, the host activity as context, the
 * application object and the screen size, then calls getfragView and the init hooks in a fixed
 * order. onResume and onPause report page start and end to MobclickAgent under the class's simple
 * name before calling the subclass hooks, and onDestroy calls stopTask first. MyHttpTask wraps
 * AsyncTask so that requests start only after a network check.
 */
package com.selbemex.view.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbemex.app.CrafterApp;
import com.selbemex.manager.PromptManager;
import com.selbemex.util.NetUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有Fragment的基类
 * 视图创建后依次调用 initTitleView → initView → initData → layout → setListener
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	/**
	 * The simple class name is the analytics page name, so each subclass is counted separately.
	 */
	protected final String TAG = getClass().getSimpleName();
	protected View view;
	protected Context context;
	protected CrafterApp app;
	protected LayoutInflater inflater;
	protected int winWidth;
	protected int windHeight;

	/**
	 * 返回此Fragment的视图
	 */
	public abstract View getfragView(LayoutInflater inflater);

	protected abstract void initTitleView();

	protected abstract void initView();

	/**
	 * 初始化数据，在{@link #initTitleView()}和{@link #initView()}之后调用
	 */
	protected abstract void initData();

	protected abstract void layout();

	protected abstract void setListener();

	/** onResume时调用 */
	public abstract void onfragResume();

	/** onPause时调用 */
	public abstract void onfragPause();

	/** 页面主要任务停止的方法,在onDestroy中调用 */
	protected abstract void stopTask();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		context = getActivity();
		// The cast requires the host application to be CrafterApp; any other Application class
		// throws ClassCastException here.
		app = (CrafterApp) getActivity().getApplication();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		winWidth = dm.widthPixels;
		windHeight = dm.heightPixels;
		// view must be set before the hooks run, because findViewById below reads this field and
		// throws NullPointerException while it is null.
		view = getfragView(inflater);
		initTitleView();
		initView();
		initData();
		layout();
		setListener();
		return view;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		onfragResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		onfragPause();
	}

	@Override
	public void onDestroy() {
		// stopTask runs before the framework's onDestroy.
		stopTask();
		super.onDestroy();
	}

	public abstract class MyHttpTask<Params, Result> extends AsyncTask<Params, Void, Result> {

		protected MyHttpTask() {}

		/**
		 * Runs the task only when the network check passes. Otherwise it closes the progress
		 * dialog, shows the no-network prompt and returns null.
		 */
		public final AsyncTask<Params, Void, Result> executeProxy(Params... params) {
			AsyncTask<Params, Void, Result> asyncTask = null;
			// When the check fails, execute is skipped, so neither doInBackground nor
			// onPostExecute runs and none of the task's result handling happens.
			if (NetUtil.cheackNet(context)) {
				asyncTask = execute(params);
			} else {
				PromptManager.closeProgressDialog();
				PromptManager.showNoNetWork(context);
			}
			return asyncTask;
		}
	}
}
