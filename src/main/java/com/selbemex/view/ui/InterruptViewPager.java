/*
 * A ViewPager that never intercepts touch events, so the views inside its pages get touches first.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不拦截触摸事件的ViewPager：页面里的控件照常收到触摸，
 * 翻页只通过setCurrentItem进行（配合调用者吞掉自身触摸的OnTouchListener）
 */
public class InterruptViewPager extends ViewPager {

	public InterruptViewPager(Context context) {
		super(context);
	}

	public InterruptViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves each gesture with the child views under the finger.
		return false;
	}
}
