/*
 * Wraps the pull-to-refresh library's list with the same method names as RefreshListView1. The two
 * enable flags are turned into one library Mode.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新、上拉加载更多的列表，建立在PullToRefreshListView之上。
 * 列表的第0行是刷新头部，点击位置需减1。
 */
public class RefreshListView extends PullToRefreshListView {

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开启或关闭下拉刷新，不影响上拉加载
	 */
	public void setPullRefreshEnable(boolean enable) {
		// Reads the current end flag from getMode, so turning refresh off while in BOTH leaves
		// PULL_FROM_END.
		setPullModes(enable, hasEnd(getMode()));
	}

	/**
	 * 开启或关闭上拉加载更多，不影响下拉刷新
	 */
	public void setPullLoadEnable(boolean enable) {
		setPullModes(hasStart(getMode()), enable);
	}

	/**
	 * 只显示正在刷新的头部，不回调刷新监听（调用者随后自己发起请求）
	 */
	public void setRefreshingState() {
		setRefreshing(true);
	}

	/** 停止刷新 */
	public void stopRefresh() {
		onRefreshComplete();
	}

	/** 停止加载更多 */
	public void stopLoadMore() {
		// The library has one completion call, so both stop methods end a refresh from either end.
		onRefreshComplete();
	}

	private static boolean hasStart(Mode mode) {
		return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
	}

	private static boolean hasEnd(Mode mode) {
		return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
	}

	/**
	 * Both flags true gives BOTH, only start gives PULL_FROM_START, only end gives PULL_FROM_END,
	 * and neither gives DISABLED.
	 */
	private void setPullModes(boolean start, boolean end) {
		PullToRefreshBase.Mode mode;
		if (start) {
			mode = end ? Mode.BOTH : Mode.PULL_FROM_START;
		} else {
			mode = end ? Mode.PULL_FROM_END : Mode.DISABLED;
		}
		setMode(mode);
	}
}
