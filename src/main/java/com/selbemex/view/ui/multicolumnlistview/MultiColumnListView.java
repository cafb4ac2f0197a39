package com.selbemex.view.ui.multicolumnlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 两列瀑布流列表：条目依次放进当前较短的一列，条目高度由其布局参数（或测量）决定，宽度为列宽。
 * 没有头部，点击位置即数据位置。
 */
public class MultiColumnListView extends PLA_AbsListView {

	private static final int COLUMNS = 2;
	private static final int DIRECTION_NONE = 0, DIRECTION_UP = 1, DIRECTION_DOWN = 2;

	private int[] mItemTop = new int[0];
	private int[] mItemHeight = new int[0];
	private int[] mItemColumn = new int[0];
	/** 已确定位置的条目数 */
	private int mLaidCount = 0;
	private final int[] mColumnBottom = new int[COLUMNS];
	/** 本次摆放中已测量、还未加入的条目View */
	private final SparseArray<View> mMeasured = new SparseArray<View>();

	private OnScrollToDirectListener mOnScrollToDirectListener;
	private int mDirection = DIRECTION_NONE;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToDirectListener(OnScrollToDirectListener listener) {
		mOnScrollToDirectListener = listener;
	}

	@Override
	protected void onTouchScroll(int deltaY) {
		int direction = deltaY > 0 ? DIRECTION_UP : DIRECTION_DOWN;
		if (direction != mDirection && mOnScrollToDirectListener != null) {
			if (direction == DIRECTION_UP) {
				mOnScrollToDirectListener.onScrollToUp();
			} else {
				mOnScrollToDirectListener.onScrollToDown();
			}
		}
		mDirection = direction;
	}

	private int getColumnWidth() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / COLUMNS;
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(MeasureSpec.makeMeasureSpec(getColumnWidth(), MeasureSpec.EXACTLY), heightSpec);
	}

	private int getShortestColumn() {
		int column = 0;
		for (int i = 1; i < COLUMNS; i++) {
			if (mColumnBottom[i] < mColumnBottom[column]) {
				column = i;
			}
		}
		return column;
	}

	/** 确定下一个条目的位置 */
	private void layoutNextItem() {
		int position = mLaidCount;
		if (position >= mItemTop.length) {
			int size = Math.max(position + 1, mItemTop.length * 2);
			mItemTop = Arrays.copyOf(mItemTop, size);
			mItemHeight = Arrays.copyOf(mItemHeight, size);
			mItemColumn = Arrays.copyOf(mItemColumn, size);
		}
		int index = position - mFirstPosition;
		boolean attached = index >= 0 && index < getChildCount();
		View child = attached ? getChildAt(index) : obtainView(position);
		measureItem(child);
		int column = getShortestColumn();
		mItemColumn[position] = column;
		mItemTop[position] = mColumnBottom[column];
		mItemHeight[position] = child.getMeasuredHeight();
		mColumnBottom[column] += mItemHeight[position];
		mLaidCount++;
		if (attached) {
			// 已显示的条目沿用原View，由layoutChildren决定保留或回收
		} else if (mItemTop[position] + mItemHeight[position] <= mScrollOffset) {
			addScrap(child); // 在可见区域之上，不需要显示
		} else {
			mMeasured.put(position, child);
		}
	}

	/** 从指定条目起重新确定位置 */
	private void relayoutFrom(int position) {
		mLaidCount = position;
		Arrays.fill(mColumnBottom, getPaddingTop());
		for (int p = 0; p < position; p++) {
			mColumnBottom[mItemColumn[p]] = Math.max(mColumnBottom[mItemColumn[p]], mItemTop[p] + mItemHeight[p]);
		}
	}

	@Override
	protected int getItemTop(int position) {
		return position < mLaidCount ? mItemTop[position] - getPaddingTop() : -1;
	}

	@Override
	protected void layoutChildren() {
		int count = getCount();
		if (mDataChanged) {
			mDataChanged = false;
			for (int i = 0; i < getChildCount(); i++) {
				addScrap(getChildAt(i));
			}
			removeAllViewsInLayout();
			mLaidCount = 0;
			mFirstPosition = 0;
			Arrays.fill(mColumnBottom, getPaddingTop());
		}
		int height = getHeight();
		if (mAdapter == null || getWidth() == 0 || height == 0) {
			invokeOnScroll();
			return;
		}

		// 显示中的条目请求重新布局时重新测量，高度变化则从该条目起重新确定位置
		for (int i = 0; i < getChildCount(); i++) {
			int p = mFirstPosition + i;
			View child = getChildAt(i);
			if (p < mLaidCount && child.isLayoutRequested()) {
				measureItem(child);
				if (child.getMeasuredHeight() != mItemHeight[p]) {
					relayoutFrom(p);
					break;
				}
			}
		}

		// 确定位置直到各列都超过可见区域底部
		while (mLaidCount < count && mColumnBottom[getShortestColumn()] < mScrollOffset + height) {
			layoutNextItem();
		}
		if (mLaidCount >= count) {
			int bottom = 0;
			for (int columnBottom : mColumnBottom) {
				bottom = Math.max(bottom, columnBottom);
			}
			int maxOffset = Math.max(0, bottom + getPaddingBottom() - height);
			if (mScrollOffset > maxOffset) {
				mScrollOffset = maxOffset;
			}
		}

		// 与可见区域相交的位置范围
		int first = -1, last = -1;
		for (int p = 0; p < mLaidCount && p < count; p++) {
			if (mItemTop[p] < mScrollOffset + height && mItemTop[p] + mItemHeight[p] > mScrollOffset) {
				if (first < 0) {
					first = p;
				}
				last = p;
			}
		}

		// 留下仍在范围内的子View，其余回收
		SparseArray<View> keep = new SparseArray<View>();
		ArrayList<View> recycled = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			int p = mFirstPosition + i;
			if (first >= 0 && p >= first && p <= last) {
				keep.put(p, getChildAt(i));
			} else {
				recycled.add(getChildAt(i));
			}
		}
		detachAllViewsFromParent();
		for (View view : recycled) {
			removeDetachedView(view, false);
			addScrap(view);
		}

		int columnWidth = getColumnWidth();
		for (int p = first; first >= 0 && p <= last; p++) {
			View child = keep.get(p);
			if (child != null) {
				attachViewToParent(child, -1, child.getLayoutParams());
				if (child.isLayoutRequested()) {
					measureItem(child);
				}
			} else {
				child = mMeasured.get(p);
				if (child != null) {
					mMeasured.remove(p);
				} else {
					child = obtainView(p);
					measureItem(child);
				}
				addViewInLayout(child, -1, child.getLayoutParams(), true);
			}
			int left = getPaddingLeft() + mItemColumn[p] * columnWidth;
			int top = mItemTop[p] - mScrollOffset;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		mFirstPosition = first < 0 ? 0 : first;
		for (int i = 0; i < mMeasured.size(); i++) {
			addScrap(mMeasured.valueAt(i));
		}
		mMeasured.clear();
		invokeOnScroll();
		invalidate();
	}

	/** 拖动方向回调：向下拖（往顶部看）为onScrollToUp，向上拖为onScrollToDown，方向改变时各一次 */
	public interface OnScrollToDirectListener {
		void onScrollToUp();

		void onScrollToDown();
	}
}
