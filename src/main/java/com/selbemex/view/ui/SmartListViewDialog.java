package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 私信对话列表：下拉加载更早的消息，用法与RefreshListView1相同
 */
public class SmartListViewDialog extends RefreshListView1 {

	public SmartListViewDialog(Context context) {
		super(context);
	}

	public SmartListViewDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
