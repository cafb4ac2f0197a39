package com.selbemex.view.ui.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 可拖动排序、可删除条目的ListView。拖动与删除由FloatViewManager（通常是DragSortController，
 * 同时设为OnTouchListener）发起：拖动时条目的影像浮在手指下，松开后通过DropListener告知新位置。
 */
public class DragSortListView extends ListView {

	private FloatViewManager mFloatViewManager;
	private OnTouchListener mTouchListener;
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private boolean mDragEnabled = true;

	private View mFloatView;
	private int mFloatTop;
	private int mTouchOffset; // 手指到浮动条目顶部的距离
	private int mSrcPos = -1;
	private int mDstPos = -1;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		mTouchListener = l;
		super.setOnTouchListener(l);
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	boolean isDragging() {
		return mFloatView != null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 按下时先让控制器判断是否落在拖动/删除区域，是则由列表自己接收后续事件
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mTouchListener != null && mTouchListener.onTouch(this, ev)) {
			return true;
		}
		return isDragging() || super.onInterceptTouchEvent(ev);
	}

	/**
	 * 开始拖动
	 * 
	 * @param position 条目位置（不含头部）
	 * @param y 手指在列表中的纵坐标
	 */
	boolean startDrag(int position, int y) {
		if (!mDragEnabled || mFloatViewManager == null || isDragging()) {
			return false;
		}
		View item = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
		if (item == null) {
			return false;
		}
		mFloatView = mFloatViewManager.onCreateFloatView(position);
		if (mFloatView == null) {
			return false;
		}
		mFloatView.measure(MeasureSpec.makeMeasureSpec(item.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(item.getHeight(), MeasureSpec.EXACTLY));
		mFloatView.layout(0, 0, item.getWidth(), item.getHeight());
		mSrcPos = mDstPos = position;
		mTouchOffset = y - item.getTop();
		mFloatTop = item.getTop();
		invalidate();
		return true;
	}

	/** 拖动到y处 */
	void dragTo(int x, int y) {
		if (!isDragging()) {
			return;
		}
		mFloatTop = Math.max(0, Math.min(getHeight() - mFloatView.getHeight(), y - mTouchOffset));
		int hit = pointToPosition(x, y);
		int position = hit - getHeaderViewsCount();
		if (hit != AdapterView.INVALID_POSITION && position >= 0
				&& position < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
			mDstPos = position;
		}
		// 靠近上下边缘时滚动列表
		if (y < getHeight() / 8) {
			smoothScrollBy(-getHeight() / 16, 50);
		} else if (y > getHeight() * 7 / 8) {
			smoothScrollBy(getHeight() / 16, 50);
		}
		invalidate();
	}

	/** 结束拖动，drop为true时回调新位置 */
	void stopDrag(boolean drop) {
		if (!isDragging()) {
			return;
		}
		mFloatViewManager.onDestroyFloatView(mFloatView);
		mFloatView = null;
		invalidate();
		if (drop && mDropListener != null) {
			mDropListener.drop(mSrcPos, mDstPos);
		}
	}

	/** 删除条目 */
	void removeItem(int which) {
		if (mRemoveListener != null) {
			mRemoveListener.remove(which);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			canvas.save();
			canvas.translate(0, mFloatTop);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}

	/** 创建/销毁拖动时浮动的条目影像 */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDestroyFloatView(View floatView);
	}

	/** 拖动结束：条目从from移到to */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** 删除第which个条目 */
	public interface RemoveListener {
		void remove(int which);
	}
}
