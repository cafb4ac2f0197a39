/*
 * A ViewPager that stops its parent from taking horizontal drags and reports taps.
 * dispatchTouchEvent records the down point, decides the drag direction once movement passes the
 * touch slop, and calls the listener on up if the finger never passed the slop. Every event is
 * still passed on to ViewPager.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 嵌在可滚动容器里的ViewPager：横向拖动时不让父容器拦截，轻点时回调onSingleTouch
 */
public class ChildViewPager extends ViewPager {

	private float mDownX, mDownY;
	private boolean mMoved;
	private int mTouchSlop;
	private OnSingleTouchListener onSingleTouchListener;

	public ChildViewPager(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMoved = false;
			// Blocking the parent on down keeps it from intercepting before the direction is
			// known.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			if (dx > mTouchSlop || dy > mTouchSlop) {
				// The direction is decided only on the first move past the slop. If dx > dy the
				// parent stays blocked; otherwise it may intercept again. For example, dx 20 and
				// dy 5 keep the drag in the pager.
				if (!mMoved) {
					// 竖向拖动交给父容器滚动
					getParent().requestDisallowInterceptTouchEvent(dx > dy);
				}
				mMoved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A tap is an up with no move past the slop. The listener may be null.
			if (!mMoved && onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	/** 轻点回调 */
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
