/*
 * Measures the list at the full height of all its rows, so that a scrolling parent does the
 * scrolling.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView等可滚动容器中的ListView：按全部条目的高度测量，自身不滚动
 */
public class BareNessListView extends ListView {

	public BareNessListView(Context context) {
		super(context);
	}

	public BareNessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits in a MeasureSpec's size bits. Passing it with AT_MOST lets
		// ListView sum every row instead of being limited by the parent.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
