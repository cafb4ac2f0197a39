/*
 * Watches a child's drag gestures and calls an optional refresh listener when the finger moves
 * down past a small threshold. A caller must first allow it with setChildEnableRefresh(true). The
 * layout never takes the touch for itself, because it always returns the parent's intercept
 * result.
 */
package com.selbemex.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * @ClassName: RefreshLinearLayout
 * @Description: 自定义的一个线性布局，拦截下拉手势并触发刷新
 */
@SuppressLint("NewApi")
public class RefreshLinearLayout extends LinearLayout {
	private int startY = 0;
	private int currentY = 0;
	/**
	 * Measured in raw pixels of touch movement, not scaled by screen density.
	 */
	private int distanceRefresh = 10; // 刷新需要下拉的距离
	private boolean childEnableRefresh = false; // 子view是否可以刷新

	private boolean mEnableRefresh = false;

	public RefreshLinearLayout(Context context) {
		super(context);
	}

	public RefreshLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 拦截触摸事件，
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getY();
			// Each new touch re-arms the trigger for that gesture.
			mEnableRefresh = true;
			break;
		case MotionEvent.ACTION_MOVE:
			currentY = (int) ev.getY();
			// Example: a touch goes down at y=100, then moves up to 90, so startY becomes 90. A
			// later move to 101 gives 11 > 10, which fires once.
			if (mEnableRefresh && childEnableRefresh) {
				// 可以刷新
				if (currentY - startY > distanceRefresh) {
					//下拉距离符合
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
						// The trigger is disarmed only when a listener was called. Without a
						// listener it stays armed.
						mEnableRefresh = false;
					}
				}
			}
			// While refresh is blocked, or the finger moves up, the start follows the finger. The
			// downward distance is then counted from the highest point reached.
			if (!childEnableRefresh || currentY < startY) {
				startY = currentY;// 更新起始位置
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setChildEnableRefresh(boolean childEnableRefresh) {
		this.childEnableRefresh = childEnableRefresh;
	}

	private OnRefreshListener onRefreshListener;

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public interface OnRefreshListener {

		public void onRefresh();
	}
}
