package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表或ScrollView中的GridView：按全部条目的高度测量，自身不滚动
 */
public class ExpandableGrideView extends GridView {

	public ExpandableGrideView(Context context) {
		super(context);
	}

	public ExpandableGrideView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
