/*
 * A small working replacement of the SlidingMenu library (com.jeremyfeinstein.slidingmenu),
 * which is not served on Maven Central: a menu behind the content that slides open to the right,
 * with only the members the app calls.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the menu (behind, left) and the content (above). Opening slides the content right until
 * only the behind offset of it shows. The content is dragged open from its left margin, or closed
 * by dragging or tapping it while the menu shows.
 */
public class SlidingMenu extends ViewGroup {

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindOffset = 0;
	private int mShadowWidth = 0;
	private Drawable mShadowDrawable;
	private float mBehindScrollScale = 0.33f;
	private float mFadeDegree = 0.33f;
	private boolean mSlidingEnabled = true;

	/** How far the content is slid right. */
	private int mAboveX = 0;
	/** Whether the menu is open or opening. */
	private boolean mMenuShowing = false;
	private ValueAnimator mAnimator;
	private final Paint mFadePaint = new Paint();

	private final int mTouchSlop;
	private final int mMarginWidth;
	private final int mMinFlingVelocity;
	private float mDownX, mDownY, mLastX;
	private boolean mTracking;
	private boolean mDragging;
	private VelocityTracker mVelocityTracker;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 4;
		mMarginWidth = (int) (48 * getResources().getDisplayMetrics().density);
		mFadePaint.setColor(0xFF000000);
	}

	/** Sets the content view. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Sets the menu view. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
	}

	/** How much of the content stays visible when the menu is open. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/** How far the menu moves (parallax) relative to the content: 0 = still, 1 = with it. */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	/** How dark the menu is while closed: 0 = no fade, 1 = black. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu(boolean animate) {
		slideTo(true, animate);
	}

	public void showContent() {
		slideTo(false, true);
	}

	private int getOpenX() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(boolean menuShowing, boolean animate) {
		mMenuShowing = menuShowing;
		int x = menuShowing ? getOpenX() : 0;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		if (!animate || getWidth() == 0) {
			setAboveX(x);
			return;
		}
		mAnimator = ValueAnimator.ofInt(mAboveX, x);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setAboveX((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setAboveX(int x) {
		mAboveX = Math.max(0, Math.min(getOpenX(), x));
		mAbove.setTranslationX(mAboveX);
		mBehind.setTranslationX(-(getOpenX() - mAboveX) * mBehindScrollScale);
		mBehind.setVisibility(mAboveX > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(), mBehind.getMeasuredHeight());
		mAbove.layout(0, 0, mAbove.getMeasuredWidth(), mAbove.getMeasuredHeight());
		if (changed) {
			// keep an open menu open at the new size
			setAboveX(mMenuShowing ? getOpenX() : 0);
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == mBehind && mAboveX > 0) {
			int open = getOpenX();
			if (mFadeDegree > 0 && open > 0) {
				mFadePaint.setAlpha((int) (255 * mFadeDegree * (open - mAboveX) / open));
				canvas.drawRect(0, 0, mAboveX, getHeight(), mFadePaint);
			}
			if (mShadowDrawable != null && mShadowWidth > 0) {
				mShadowDrawable.setBounds(mAboveX - mShadowWidth, 0, mAboveX, getHeight());
				mShadowDrawable.draw(canvas);
			}
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			boolean onContent = ev.getX() >= mAboveX;
			// closed: only the content's left margin starts a drag; open: anywhere
			mTracking = mAboveX > 0 || (onContent && ev.getX() - mAboveX < mMarginWidth);
			// while the menu shows, the content takes no touches of its own
			return mAboveX > 0 && onContent;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mDragging) {
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					mDragging = true;
					mLastX = ev.getX();
				}
			}
			return mDragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			return mTracking || mAboveX > 0;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mTracking && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			if (mDragging) {
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				setAboveX((int) (mAboveX + ev.getX() - mLastX));
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				boolean open = Math.abs(velocity) > mMinFlingVelocity ? velocity > 0 : mAboveX > getOpenX() / 2;
				slideTo(open, true);
			} else if (ev.getAction() == MotionEvent.ACTION_UP && mAboveX > 0 && ev.getX() >= mAboveX) {
				// a tap on the content closes the menu
				showContent();
			}
			mDragging = false;
			mTracking = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		}
		return true;
	}
}
