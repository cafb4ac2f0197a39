/*
 * A ListView whose header view can be pulled down by growing its top padding. On release, it calls
 * the refresh listener if pulled far enough and animates the header back. Each touch is first
 * offered to the SlideView row found at the last down. Once that row claims the gesture, the
 * list's own touch state is cancelled and pull handling is skipped. Pulling needs setHeadView with
 * a header that is already in the list; without one, only the row sliding runs.
 */
package com.selbemex.view.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 个人主页列表：在顶部下拉头部（setHeadView）并松开即刷新；条目可侧滑出删除/编辑按钮。
 * 头部由调用者用addHeaderView加入，本类不再增加行。
 */
public class PersonalCustomizedListView extends ListView {

	private View mHeadView;
	private int mHeadPaddingTop;
	private int mPull = 0; // 头部被拉下的距离
	private int mRefreshDistance; // 松开即刷新的距离
	private int mMaxPull;
	private float mLastY = -1;
	private boolean mPulling = false;
	private ValueAnimator mBackAnimator;
	private OnRefreshListener mRefreshListener;

	/** 当前手势下的侧滑条目 */
	private SlideView mFocusedItemView;
	private boolean mSliding = false;

	public PersonalCustomizedListView(Context context) {
		super(context);
		init();
	}

	public PersonalCustomizedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// Distances are given in dp and scaled by density. At density 2, 60 and 150 dp become 120
		// and 300 pixels.
		mRefreshDistance = (int) (60 * density);
		mMaxPull = (int) (150 * density);
	}

	/** 设置可下拉的头部 */
	public void setHeadView(View headView) {
		mHeadView = headView;
		// The header's original top padding is saved, so setPull adds the pull to it instead of
		// adding to earlier pulls.
		mHeadPaddingTop = headView.getPaddingTop();
	}

	public void setRefreshListener(OnRefreshListener refreshListener) {
		mRefreshListener = refreshListener;
	}

	private void setPull(int pull) {
		mPull = pull;
		// Only the top padding grows; the other paddings are kept.
		mHeadView.setPadding(mHeadView.getPaddingLeft(), mHeadPaddingTop + pull, mHeadView.getPaddingRight(),
				mHeadView.getPaddingBottom());
	}

	/**
	 * Sends a copy of the event to ListView as ACTION_CANCEL, so it drops any pressed row or
	 * scroll it started. The copy is recycled afterwards.
	 */
	private void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The slide target is picked at every down, both here and in onTouchEvent, so a
			// gesture stays with the row it began on.
			mFocusedItemView = SlideView.findInList(this, ev);
			mSliding = false;
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(ev)) {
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
				// The cancel is sent once per gesture, on the first event the row claims.
				cancelListTouch(ev);
			}
			return true;
		}
		if (mHeadView == null) {
			return super.onTouchEvent(ev);
		}
		// -1 means no gesture is being tracked, for example when the down went to a child. The
		// first event seen then starts tracking from its own position.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A pull is allowed only while the header is in this list, the first row is showing
			// and the header's top is not above the list.
			boolean atTop = getFirstVisiblePosition() == 0 && mHeadView.getParent() == this && mHeadView.getTop() >= 0;
			if (atTop && (mPull > 0 || deltaY > 0)) {
				if (mBackAnimator != null) {
					mBackAnimator.cancel();
				}
				if (!mPulling) {
					mPulling = true;
					cancelListTouch(ev);
				}
				// The finger movement is halved and the result clamped to 0..mMaxPull. A pull of
				// 40 with a 30 pixel move gives 55. Moving up lowers it toward 0.
				setPull(Math.max(0, Math.min(mMaxPull, (int) (mPull + deltaY / 2))));
				return true;
			}
			break;
		default:
			// Any action other than down or move, such as up or cancel, ends the gesture.
			mLastY = -1;
			boolean pulled = mPulling;
			mPulling = false;
			if (mPull > 0) {
				// Refresh fires when released at or past mRefreshDistance. The header then springs
				// back to 0 over 300 ms, whether or not it refreshed.
				if (mPull >= mRefreshDistance && mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
				mBackAnimator = ValueAnimator.ofInt(mPull, 0);
				mBackAnimator.setDuration(300);
				mBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						setPull((Integer) animation.getAnimatedValue());
					}
				});
				mBackAnimator.start();
			}
			// An up that ended a pull is consumed, so ListView does not treat it as a click.
			if (pulled) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 下拉刷新回调 */
	public interface OnRefreshListener {
		void onRefresh();
	}
}
