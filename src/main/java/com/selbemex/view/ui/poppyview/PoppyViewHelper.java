/*
 * Inflates a bottom bar and moves a ListView into a new FrameLayout that takes the list's slot and
 * layout params in its old parent, with the bar laid over the list's bottom edge. A wrapping
 * scroll listener first forwards each callback to the caller's listener. It then compares the
 * first visible position and the first child's top with the values it saw last. Scrolling toward
 * later items slides the bar down by its own height, and scrolling back slides it in. The bar
 * starts shown, and show ignores a request for the state it already holds.
 */
package com.selbemex.view.ui.poppyview;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 列表底部的悬浮View：列表向下翻看时滑出隐藏，往回翻时再弹出
 */
public class PoppyViewHelper {

	private final Activity mActivity;
	private View mPoppyView;
	private boolean mShown = true;
	private int mLastFirstVisible = 0;
	private int mLastTop = 0;

	public PoppyViewHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 把列表放进一个FrameLayout（占据列表原来的位置），在其底部加上悬浮View
	 * 
	 * @param listView 列表
	 * @param poppyViewResId 悬浮View的布局
	 * @param onScrollListener 列表的滚动监听，照常收到回调
	 * @return 悬浮View
	 */
	public View createPoppyViewOnListView(ListView listView, int poppyViewResId,
			final AbsListView.OnScrollListener onScrollListener) {
		mPoppyView = LayoutInflater.from(mActivity).inflate(poppyViewResId, null);

		// The list must already have a parent; its index and params are read before removal so the
		// container lands exactly where the list was.
		ViewGroup parent = (ViewGroup) listView.getParent();
		int index = parent.indexOfChild(listView);
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		FrameLayout container = new FrameLayout(mActivity);
		parent.removeView(listView);
		parent.addView(container, index, lp);
		container.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(mPoppyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
				View first = view.getChildAt(0);
				int top = first == null ? 0 : first.getTop();
				// Example: the last call saw item 3 at top -40 and this one sees item 3 at top
				// -70, so it is the same item moved up and the bar hides.
				if (firstVisibleItem > mLastFirstVisible || (firstVisibleItem == mLastFirstVisible && top < mLastTop)) {
					show(false);
				} else if (firstVisibleItem < mLastFirstVisible || top > mLastTop) {
					show(true);
				}
				// The position and top are stored after every callback, so each comparison is
				// against the previous frame only.
				mLastFirstVisible = firstVisibleItem;
				mLastTop = top;
			}
		});
		return mPoppyView;
	}

	private void show(boolean shown) {
		if (mShown == shown) {
			return;
		}
		mShown = shown;
		mPoppyView.animate().setDuration(300).translationY(shown ? 0 : mPoppyView.getHeight());
	}
}
