package com.selbemex.view.ui.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * DragSortListView的触摸控制：在条目的拖动把手（setDragHandleId）上按下即开始拖动，
 * 点击条目中的删除按钮（setClickRemoveId）即删除该条目。设为列表的OnTouchListener和FloatViewManager。
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	/** 拖动开始方式：按下把手即开始 */
	public static final int ON_DOWN = 0;
	/** 删除方式：点击删除按钮 */
	public static final int CLICK_REMOVE = 0;

	private final DragSortListView mDslv;
	private int mDragHandleId;
	private int mClickRemoveId;
	private boolean mRemoveEnabled = false;
	private boolean mSortEnabled = true;
	private int mDragInitMode = ON_DOWN;
	private int mRemoveMode = CLICK_REMOVE;

	private MotionEvent mLastDown;
	private long mLastDownTime = -1;
	private boolean mLastDownResult;
	private int mRemovePos = -1;

	public DragSortController(DragSortListView dslv) {
		mDslv = dslv;
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setClickRemoveId(int id) {
		mClickRemoveId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		mRemoveMode = mode;
	}

	/** 触摸点所在条目（不含头部）的位置，且落在该条目中id为viewId的View上；否则-1 */
	private int viewIdHitPosition(MotionEvent ev, int viewId) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int hit = mDslv.pointToPosition(x, y);
		int position = hit - mDslv.getHeaderViewsCount();
		if (hit == AdapterView.INVALID_POSITION || position < 0 || viewId == 0) {
			return -1;
		}
		View item = mDslv.getChildAt(hit - mDslv.getFirstVisiblePosition());
		View target = item == null ? null : item.findViewById(viewId);
		if (target == null || target.getVisibility() != View.VISIBLE) {
			return -1;
		}
		Rect rect = new Rect();
		target.getDrawingRect(rect);
		mDslv.offsetDescendantRectToMyCoords(target, rect);
		return rect.contains(x, y) ? position : -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 列表的onInterceptTouchEvent和自身分发可能各送来一次同一个按下事件
			if (ev == mLastDown && ev.getEventTime() == mLastDownTime) {
				return mLastDownResult;
			}
			mLastDown = ev;
			mLastDownTime = ev.getEventTime();
			mRemovePos = -1;
			mLastDownResult = false;
			int dragPos = viewIdHitPosition(ev, mDragHandleId);
			if (mSortEnabled && mDragInitMode == ON_DOWN && dragPos >= 0) {
				mLastDownResult = mDslv.startDrag(dragPos, (int) ev.getY());
			} else if (mRemoveEnabled && mRemoveMode == CLICK_REMOVE) {
				mRemovePos = viewIdHitPosition(ev, mClickRemoveId);
				mLastDownResult = mRemovePos >= 0;
			}
			return mLastDownResult;
		case MotionEvent.ACTION_MOVE:
			if (mDslv.isDragging()) {
				mDslv.dragTo((int) ev.getX(), (int) ev.getY());
				return true;
			}
			return mRemovePos >= 0;
		case MotionEvent.ACTION_UP:
			if (mDslv.isDragging()) {
				mDslv.stopDrag(true);
				return true;
			}
			if (mRemovePos >= 0) {
				int position = mRemovePos;
				mRemovePos = -1;
				if (viewIdHitPosition(ev, mClickRemoveId) == position) {
					mDslv.removeItem(position);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mRemovePos = -1;
			if (mDslv.isDragging()) {
				mDslv.stopDrag(false);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public View onCreateFloatView(int position) {
		View item = mDslv.getChildAt(position + mDslv.getHeaderViewsCount() - mDslv.getFirstVisiblePosition());
		if (item == null || item.getWidth() == 0 || item.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(bitmap));
		ImageView floatView = new ImageView(mDslv.getContext());
		floatView.setImageBitmap(bitmap);
		floatView.setImageAlpha(204);
		return floatView;
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		((ImageView) floatView).setImageDrawable(null);
	}
}
