/*
 * Builds a gray, centered TextView from a string resource and sets it as the empty view of a
 * PullToRefreshListView, passing scrollEmpty to setScrollEmptyView.
 */
package com.selbemex.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 列表为空时的提示
 */
public class ListViewEmptyUtil {
	/**
	 * 为下拉刷新列表设置空数据提示
	 *
	 * @param strRes      提示文字
	 * @param scrollEmpty 空提示是否随下拉一起移动
	 */
	public static void setPullToRefreshListViewEmptyLayout(Context context, PullToRefreshListView listView,
			int strRes, boolean scrollEmpty) {
		TextView emptyView = new TextView(context);
		emptyView.setText(strRes);
		emptyView.setTextColor(Color.GRAY);
		// The single-argument setTextSize uses sp, so the hint follows the user's font scale.
		emptyView.setTextSize(15);
		emptyView.setGravity(Gravity.CENTER);
		listView.setEmptyView(emptyView);
		listView.setScrollEmptyView(scrollEmpty);
	}
}
