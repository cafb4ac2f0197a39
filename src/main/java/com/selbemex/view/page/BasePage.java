/*
 * Base class for pages shown as a LinearLayout that hosts one inflated layout filling the whole
 * page. The two-argument constructor sets the context and inflater, reads the screen's pixel size
 * into winWidth and windHeight, and adds the layout as the only child. With the one-argument
 * constructor these stay null or zero. Callers run onStart, which calls onLoadView before
 * onSetListenner, so views looked up in onLoadView are ready when the listeners are attached.
 * onDestory cancels any running mTask and then calls onSaveData.
 */
package com.selbemex.view.page;

import android.content.Context;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * @Filename:BasePage
 * @Description:所有fragment加载的页面基础类，规定每个页面的初始化方式
 */

public abstract class BasePage extends LinearLayout implements View.OnClickListener {

	protected final String TAG = getClass().getCanonicalName();

	protected Context context;
	protected View mChild = null;
	protected LayoutInflater mInflater = null;
	protected int mPageHeight = 0;
	protected AsyncTask<String, Integer, Boolean> mTask = null;
	protected String mDataUrl = null;
	protected int winWidth;
	protected int windHeight;



	public BasePage(Context context) {
		super(context);
	}

	public BasePage(Context context, int layout) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		
		// Screen size is read only once, at construction; subclasses size their cells from
		// winWidth.
		WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		winWidth = dm.widthPixels;		
		windHeight = dm.heightPixels;
		/** 为内部LinearLayout设置子view */
		setContentView(layout);
	}

	/**
	 * @Title: onStart
	 * @Description: 进入页面初始化UI及数据
	 */
	public void onStart() {
		/** 加载界面 */
		this.onLoadView();
		/** 注册控件监听器 */
		this.onSetListenner();
	}

	/**
	 * @param layout
	 *            @Title:setContentView
	 * @Description: 加载子view到内部LinearLayout的方法
	 */
	private void setContentView(int layout) {
		// Inflated without a parent, so the layout root's own size attributes are dropped; addView
		// then makes it fill this page.
		mChild = mInflater.inflate(layout, null);
		addView(mChild, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * @return
	 * @Title:getContentView
	 * @Description: 获取实际显示的view
	 */
	public View getContentView() {
		return mChild;
	}

	/**
	 * @param id
	 * @return
	 * @Title:findViewByID
	 * @Description:通过id获得子view
	 */
	public View findViewByID(int id) {
		// mChild is null only when the one-argument constructor was used.
		if (mChild == null) {
			return null;
		}
		return mChild.findViewById(id);
	}



	/**
	 * @param height
	 * @Title:setPageHeight
	 * @Description: 设置底部按钮高度的方法
	 */
	public void setPageHeight(int height) {
		mPageHeight = height;
	}



	/**
	 * @param url
	 * @Title:setDataUrl
	 * @Description: 设置数据来源url的方法（以字符串形式存储）
	 */
	public void setDataUrl(String url) {
		mDataUrl = url;
	}

	/**
	 * cancel(true) stops a pending AsyncTask's onPostExecute from running, so a late result cannot
	 * touch a page that is being torn down.
	 */
	public void onDestory() {
		if (mTask != null) {
			mTask.cancel(true);
		}
		this.onSaveData();
	}



	// **********************************************
	// 继承的有关于view加载，ui设置，侦听的函数
	// **********************************************

	/***************************************************************************** 子类必须实现方法 */
	protected abstract void onLoadView();

	public abstract void onLoadData();

	protected abstract void onSetData2View();

	protected abstract void onSetListenner();

	public void onSaveData() {
		Log.e(TAG, "SAVE DATA WHEN DESTORY");
	}



}
