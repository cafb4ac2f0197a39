/*
 * Base for the guide-creation step pages, which read and write data held by their
 * ActivityCreateGuide host. onCreateView calls initData first, so the step's data from the host
 * exists before the title and views are built. It then calls initTitleView, initView, layout and
 * setListener. The host supplies myHandler and onEnableUpListener through the setters.
 */
package com.selbemex.view.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbemex.view.ActivityCreateGuide;

/**
 * 创建教程各步骤页面的基类
 * 视图创建后依次调用 initData → initTitleView → initView → layout → setListener
 * (页面的视图要用到initData里从Activity取得的数据)
 */
public abstract class CGBaseFragment extends Fragment implements View.OnClickListener {
	protected View view;
	protected Context context;
	protected LayoutInflater inflater;
	protected int winWithd;
	/** Activity的Handler，页面把加载/上传结果发给它，再经doResult回到页面 */
	protected Handler myHandler;
	/** 通知Activity当前步骤的数据是否可以进入下一步 */
	protected OnEnableUpListener onEnableUpListener;

	public interface OnEnableUpListener {
		void onCurrentStepDataEnable();

		void onCurrentStepDataUnEnable();
	}

	public abstract View getfragView(LayoutInflater inflater);

	protected abstract void initData();

	protected abstract void initTitleView();

	protected abstract void initView();

	protected abstract void layout();

	protected abstract void setListener();

	/** 处理Activity转回来的消息 */
	public abstract void doResult(Message msg);

	public abstract void onfragResume();

	public abstract void onfragPause();

	/** 根据当前数据改变下一步按钮状态 */
	public abstract void changeNextBtState();

	/**
	 * myHandler stays null until this is called, so the host must set it before the page sends
	 * messages.
	 */
	public void setHandler(Handler handler) {
		this.myHandler = handler;
	}

	public void setOnEnableUpListener(OnEnableUpListener onEnableUpListener) {
		this.onEnableUpListener = onEnableUpListener;
	}

	/** 正在编辑的教程id，新建且尚未保存时为null */
	public String getGuideId() {
		// Casts the host, so this page works only inside ActivityCreateGuide; another host throws
		// ClassCastException. Called while detached, getActivity returns null and this throws
		// NullPointerException.
		return ((ActivityCreateGuide) getActivity()).guideId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		context = getActivity();
		winWithd = getResources().getDisplayMetrics().widthPixels;
		view = getfragView(inflater);
		initData();
		initTitleView();
		initView();
		layout();
		setListener();
		return view;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	/**
	 * Only forwards to the subclass hook; unlike BaseFragment, no analytics page tracking is done
	 * here.
	 */
	@Override
	public void onResume() {
		super.onResume();
		onfragResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		onfragPause();
	}
}
