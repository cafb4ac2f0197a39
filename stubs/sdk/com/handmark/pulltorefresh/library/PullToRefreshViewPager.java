/*
 * A small working replacement of PullToRefreshViewPager (the 2.1.1 PullToRefresh library has
 * none; it is not served on Maven Central), written on the library's PullToRefreshBase: a
 * ViewPager pulled sideways at its first or last page to refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PullToRefreshViewPager extends PullToRefreshBase<ViewPager> {

	public PullToRefreshViewPager(Context context) {
		super(context);
	}

	public PullToRefreshViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

	@Override
	protected ViewPager createRefreshableView(Context context, AttributeSet attrs) {
		// not given attrs: the layout's id belongs to this view, not the pager inside
		return new ViewPager(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		PagerAdapter adapter = mRefreshableView.getAdapter();
		return adapter != null && mRefreshableView.getCurrentItem() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		PagerAdapter adapter = mRefreshableView.getAdapter();
		return adapter != null && mRefreshableView.getCurrentItem() == adapter.getCount() - 1;
	}
}
