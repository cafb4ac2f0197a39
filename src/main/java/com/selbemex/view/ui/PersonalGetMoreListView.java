/*
 * Routes touches in a pull-to-refresh list to the swipeable row under the finger. On each down
 * event it finds the list row at the touch point and stores that row's slide view, and later
 * events in the gesture go to the same view. The adapter's items must be BaseBean instances for
 * the cast to succeed.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selbemex.view.base.BaseBean;

/**
 * 个人中心 ‘我的相关’listview事件处理
 * @ClassName: PersonalGetMoreListView
 */
public class PersonalGetMoreListView extends PullToRefreshListView {


	/**
	 * Set on each ACTION_DOWN and reused for every later event in the gesture.
	 */
	private SlideView mFocusedItemView;
	
	public PersonalGetMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PersonalGetMoreListView(Context context) {
		super(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int position = getRefreshableView().pointToPosition(x, y);
			// Row 0 and points that hit no row clear the focus, so those touches go straight to
			// the list.
			if (position != AdapterView.INVALID_POSITION && position != 0) {
				BaseBean data = (BaseBean) getRefreshableView().getItemAtPosition(position);
				mFocusedItemView = data.slideView;
			}else {
				mFocusedItemView = null;
			}
		}
		
		
		}
		if (mFocusedItemView != null) {
			Boolean isScroll = mFocusedItemView.onRequireTouchEvent(event);
			// If the slide view reports it is scrolling, the event stops here and the list does
			// not get it.
			return isScroll ? true : super.dispatchTouchEvent(event);
		}else {
			return super.dispatchTouchEvent(event);
		}
	}
	
	/**
	 * Forwards the event to the focused slide view, but the result always comes from the list's
	 * own onInterceptTouchEvent, whatever the slide view returns.
	 */
	public boolean watchInterceptTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			int x = (int) event.getX();
			int y = (int) event.getY();
			int position = getRefreshableView().pointToPosition(x, y);
			if (position != AdapterView.INVALID_POSITION && position != 0) {
				BaseBean data = (BaseBean) getRefreshableView().getItemAtPosition(position);
				mFocusedItemView = data.slideView;
			}else{
				mFocusedItemView = null;
			}
		}
		}
    	if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(event);
			return super.onInterceptTouchEvent(event);
		}else{
			return super.onInterceptTouchEvent(event);
		}
	}
	

}
