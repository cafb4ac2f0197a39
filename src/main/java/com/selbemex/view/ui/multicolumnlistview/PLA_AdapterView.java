/*
 * Base for containers whose children come from an Adapter. Subclasses hold the adapter through
 * getAdapter and setAdapter, and this class derives the item count from it. Subclasses call
 * performItemClick when a child is tapped, which routes the click to the one registered listener.
 */
package com.selbemex.view.ui.multicolumnlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 由Adapter提供子View的容器（瀑布流列表的基类）
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	private OnItemClickListener mOnItemClickListener;

	public PLA_AdapterView(Context context) {
		super(context);
	}

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	/** 条目总数 */
	public int getCount() {
		T adapter = getAdapter();
		// With no adapter the count is 0, so callers may ask before setAdapter has run.
		return adapter == null ? 0 : adapter.getCount();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** 回调条目点击 */
	protected boolean performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		// Returns false when no listener is set, so a caller can tell the click went unhandled.
		return false;
	}

	/** 条目点击回调 */
	public interface OnItemClickListener {
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}
}
