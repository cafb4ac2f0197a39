/*
 * A ListView that builds its own refresh header and load-more footer in code and drives them from
 * onTouchEvent. Dragging down at the top grows the header's inner height. On release past the
 * threshold, the list enters the refreshing state and calls onRefresh; otherwise the header
 * collapses. Load more starts from a footer tap, or from an upward drag of more than half the
 * threshold while the footer row is visible. mPullLoading ensures onLoadMore fires once until
 * stopLoadMore or setPullLoadEnable(true) clears it. The header and footer are added as
 * unselectable rows, which shifts adapter positions.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 第0行是刷新头部，最后一行是加载更多的底部，点击位置需减1。
 */
public class RefreshListView1 extends ListView {

	/**
	 * Finger movement is divided by this, so a 90 pixel drag grows the header by 50.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 拉动的阻尼

	/**
	 * -1 means no gesture is being tracked, so the next event starts from its own position.
	 */
	private float mLastY = -1;
	private boolean mPulling = false; // 正在拉动头部
	/**
	 * Grows only while the last row is visible and the finger moves up. It is reset at every down
	 * and release.
	 */
	private float mPullUpDistance = 0; // 在底部向上拉动的距离

	private IXListViewListener mListViewListener;
	private TimeSetListener mTimeSetListener;

	// 头部
	private LinearLayout mHeaderContent; // 高度随拉动变化
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Also the height the header is held at while refreshing: 60 dp scaled by density.
	 */
	private int mHeaderHeight; // 松开即刷新的高度
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private TextView mFooterHint;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public RefreshListView1(Context context) {
		super(context);
		initView(context);
	}

	public RefreshListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density);

		// 头部：外层随内容高度，内层高度为0时隐藏
		LinearLayout header = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER);
		texts.setPadding((int) (10 * density), 0, 0, 0);
		mHeaderHint = new TextView(context);
		mHeaderHint.setTextColor(Color.GRAY);
		mHeaderTime = new TextView(context);
		mHeaderTime.setTextColor(Color.GRAY);
		mHeaderTime.setTextSize(12);
		mHeaderTime.setVisibility(View.GONE);
		texts.addView(mHeaderHint);
		texts.addView(mHeaderTime);
		row.addView(mHeaderProgress);
		row.addView(texts);
		mHeaderContent.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		// The inner content starts at height 0, so the header takes no space until pulled. The row
		// inside keeps a fixed height, and bottom gravity reveals it from the bottom as the
		// content grows.
		header.addView(mHeaderContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		resetHeaderHint();
		// With isSelectable false, the header cannot be clicked or selected. The footer is added
		// the same way below.
		addHeaderView(header, null, false);

		// 底部
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		mFooterHint = new TextView(context);
		mFooterHint.setTextColor(Color.GRAY);
		mFooterHint.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		mFooterHint.setPadding(pad, pad, pad, pad);
		mFooterHint.setText("查看更多");
		// Hidden until setPullLoadEnable(true) is called.
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(mFooterHint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		footer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
	}

	/** 开启或关闭下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// A header that is refreshing stays open and collapses at stopRefresh.
		if (!enable && !mPullRefreshing) {
			setHeaderHeight(0);
		}
	}

	/** 开启或关闭加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling also clears a pending load, so the footer can trigger again.
			mPullLoading = false;
			mFooterHint.setText("查看更多");
			mFooterHint.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setVisibility(View.GONE);
		}
	}

	/** 显示正在刷新的头部，不回调监听 */
	public void setRefreshingState() {
		mPullRefreshing = true;
		mHeaderHint.setText("正在刷新...");
		mHeaderProgress.setVisibility(View.VISIBLE);
		setHeaderHeight(mHeaderHeight);
		// Scrolls to the first row so the open header can be seen.
		setSelection(0);
	}

	/** 停止刷新，收起头部 */
	public void stopRefresh() {
		mPullRefreshing = false;
		resetHeaderHint();
		setHeaderHeight(0);
	}

	/** 停止加载更多 */
	public void stopLoadMore() {
		// Does nothing when no load is running, so a stray call leaves the footer text as it is.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
		}
	}

	/** 设置头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
		mHeaderTime.setVisibility(View.VISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setmTimeSetListener(TimeSetListener l) {
		mTimeSetListener = l;
	}

	private void resetHeaderHint() {
		mHeaderHint.setText("下拉刷新");
		mHeaderProgress.setVisibility(View.GONE);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights, for example from dragging back up past zero, are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Returns when loading is disabled or already running, so repeated taps or pulls call
		// onLoadMore only once.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	/** 把事件以取消的方式交给ListView，结束它自己的按下/滚动处理 */
	protected void cancelListTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pull handling takes over at the top row when the finger moves down. While the header
			// is still open it handles both directions, so the header can shrink back.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				if (!mPulling) {
					mPulling = true;
					// Runs once at the start of each pull, together with the optional time
					// callback.
					cancelListTouch(ev);
					if (mTimeSetListener != null) {
						mTimeSetListener.onPullToShowHead();
					}
				}
				setHeaderHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					// During a refresh the hint is left unchanged. Otherwise it switches once the
					// height passes mHeaderHeight.
					mHeaderHint.setText(getHeaderVisibleHeight() > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
				}
				return true;
			}
			// getCount includes the header and footer rows, so this checks that the footer row is
			// visible. deltaY is negative for an upward drag, so subtracting it adds to the
			// distance.
			if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				mPullUpDistance -= deltaY;
			}
			break;
		default:
			mLastY = -1;
			boolean pulled = mPulling;
			mPulling = false;
			// On up or cancel, an open header that is not refreshing becomes refreshing if pulling
			// is enabled and its height passed mHeaderHeight. Otherwise it collapses to 0.
			if (getHeaderVisibleHeight() > 0 && !mPullRefreshing) {
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
					setRefreshingState();
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
				setHeaderHeight(mHeaderHeight);
			}
			// Half the header threshold triggers load more, using integer division. With a 120
			// pixel mHeaderHeight, more than 60 pixels of upward drag loads more.
			if (mPullUpDistance > mHeaderHeight / 2) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			// A release that ended a pull is consumed, so ListView does not act on it as a click.
			if (pulled) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 开始下拉头部时的回调，用于设置上次刷新时间 */
	public interface TimeSetListener {
		void onPullToShowHead();
	}
}
