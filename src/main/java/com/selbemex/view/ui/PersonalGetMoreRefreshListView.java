/*
 * Adds sliding rows to RefreshListView1. At each down, the SlideView under the finger is picked.
 * Once it claims the gesture, the list intercepts it, cancels its own touch handling once, and
 * skips the inherited pull and load-more logic.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 个人中心“查看更多”列表：下拉刷新、加载更多，条目可侧滑出删除/编辑按钮
 */
public class PersonalGetMoreRefreshListView extends RefreshListView1 {

	/** 当前手势下的侧滑条目，按下时选定 */
	private SlideView mFocusedItemView;
	private boolean mSliding = false;

	public PersonalGetMoreRefreshListView(Context context) {
		super(context);
	}

	public PersonalGetMoreRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mFocusedItemView = SlideView.findInList(this, ev);
			mSliding = false;
		}
		// 条目开始横向滑动时拦截，子View收到取消
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(ev)) {
			// Intercepting sends the children a cancel and routes the rest of the gesture to
			// onTouchEvent.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mFocusedItemView = SlideView.findInList(this, ev);
			mSliding = false;
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(ev)) {
			if (!mSliding) {
				mSliding = true;
				// cancelListTouch is inherited. It runs only on the first claimed event of each
				// gesture.
				cancelListTouch(ev);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
