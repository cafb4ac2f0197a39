package com.selbemex.view.ui.helper;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 固定时长的Scroller，通过反射换进ViewPager的mScroller，使翻页动画时长一定
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	/** 设置翻页动画时长(毫秒) */
	public void setmDuration(int time) {
		mDuration = time;
	}
}
