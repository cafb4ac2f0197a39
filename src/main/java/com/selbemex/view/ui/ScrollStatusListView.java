/*
 * A ListView that watches vertical finger movement in dispatchTouchEvent and calls the listener
 * when the drag direction changes. This happens before the list handles the event. Movement is
 * measured from the last point where it passed the touch slop, so small jitters are ignored.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 能通知手指拖动方向的ListView：向下拖（往顶部看）回调onScrollToUp，向上拖回调onScrollToDown，
 * 方向改变时各回调一次
 */
public class ScrollStatusListView extends ListView {

	private static final int DIRECTION_NONE = 0, DIRECTION_UP = 1, DIRECTION_DOWN = 2;

	private OnScrollToDirectListener mOnScrollToDirectListener;
	private float mLastY;
	private int mDirection = DIRECTION_NONE;
	private int mTouchSlop;

	public ScrollStatusListView(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ScrollStatusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollToDirectListener(OnScrollToDirectListener listener) {
		mOnScrollToDirectListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastY;
			// Only moves beyond the slop count, and mLastY advances only then, so each step is
			// compared with the last counted point.
			if (Math.abs(deltaY) > mTouchSlop) {
				// A finger moving down gives a positive deltaY and counts as DIRECTION_UP. For
				// example, a 30 pixel downward drag with a slop of 16 calls onScrollToUp.
				int direction = deltaY > 0 ? DIRECTION_UP : DIRECTION_DOWN;
				// Further moves in the same direction call nothing. mDirection is not reset at
				// down, so a new drag in the same direction as the previous one calls nothing
				// either.
				if (direction != mDirection && mOnScrollToDirectListener != null) {
					if (direction == DIRECTION_UP) {
						mOnScrollToDirectListener.onScrollToUp();
					} else {
						mOnScrollToDirectListener.onScrollToDown();
					}
				}
				mDirection = direction;
				mLastY = ev.getY();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 拖动方向回调 */
	public interface OnScrollToDirectListener {
		void onScrollToUp();

		void onScrollToDown();
	}
}
