package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * 可滚动又能响应点击的TextView：拖动滚动文字后松开不算点击
 */
public class TextClikView extends TextView {

	private float mDownX, mDownY;
	private boolean mMoved = false;
	private int mTouchSlop;

	public TextClikView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public TextClikView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - mDownX) > mTouchSlop || Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mMoved = true;
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		// 滚动过的手势不算点击
		if (mMoved) {
			mMoved = false;
			return false;
		}
		return super.performClick();
	}
}
