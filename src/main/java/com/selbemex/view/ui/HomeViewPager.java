/*
 * Extends ViewPager to report a further leftward drag while the last page is shown, through
 * OnRightMarginSlideListener. The touch is still handed to the normal ViewPager handling. A
 * left-edge listener can also be registered.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 实现滑动到头时判断需要跳转的效果
 * */
public class HomeViewPager extends ViewPager {
	/**
	 * x positions in pixels, cast to int; startX moves to each new point, so the check compares
	 * only consecutive points.
	 */
	int startX = -1, currentX = -1;// 开始点和当前点
	private boolean taskEnable = true; // 任务是否可以执行

	/**
	 * Threshold on the x change between two events: a step must move more than 20 px to the left.
	 */
	private int distance = -20;

	public HomeViewPager(Context context) {
		super(context);
	}

	public HomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (getAdapter() == null) return super.onInterceptTouchEvent(ev);
		// Tracking happens only on the last page; other pages pass events straight through.
		if (getCurrentItem() == getAdapter().getCount() - 1) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 激活任务
				taskEnable = true;

				// 记录按下的位置
				startX = (int) ev.getX();

				break;
			case MotionEvent.ACTION_MOVE:
				// 每移动一次的点的坐标
				currentX = (int) ev.getX();
				// e.g. startX 300 and currentX 275 give -25, which is under -20, so the listener
				// fires; taskEnable then blocks further calls until the next ACTION_DOWN.
				if ((currentX - startX) < distance
						&& rightMarginSlideListener != null && taskEnable) {
					rightMarginSlideListener.OnRightMarginContinueSlide();
					taskEnable = false;
				}
				startX = currentX;
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	//滑到最右端的回调
	private OnRightMarginSlideListener rightMarginSlideListener;

	public void setOnRightMarginSlideListener(
			OnRightMarginSlideListener rightMarginSlideListener) {
		this.rightMarginSlideListener = rightMarginSlideListener;
	}

	public interface OnRightMarginSlideListener {
		// 滑到最右端的回调
		void OnRightMarginContinueSlide();
	}

	// 滑到最左端的回调
	private OnLeftMarginSlideListener leftMarginSlideListener;

	public void setOnLeftMarginSlideListener(
			OnLeftMarginSlideListener leftMarginSlideListener) {
		this.leftMarginSlideListener = leftMarginSlideListener;
	}

	public interface OnLeftMarginSlideListener {
		// 滑到最左端的回调
		void OnLeftMarginContinueSlide();

	}
}
