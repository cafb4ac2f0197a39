/*
 * Shows one status line for a list's load-more footer. Once initView has found the text view,
 * setLoadState swaps in a fixed label for each of four numeric states.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wowsai.crafter4Android.qz.R;

public class MenuMeRelativeLayout extends RelativeLayout {

	
	private TextView tv_state;
	
	public MenuMeRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MenuMeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MenuMeRelativeLayout(Context context) {
		super(context);
	}


	/**
	 * Must run after the layout's children are inflated and before any setLoadState call, because
	 * setLoadState writes to the text view found here.
	 */
	public void initView(){
		
		tv_state = (TextView)findViewById(R.id.tv_personal_lvstate);
		
	}
	
	public static final int STATE_LOAD_CLKE			=	0;
	public static final int STATE_LOAD_ING 			=	1;
	public static final int STATE_LOAD_FAIL			=	2;
	public static final int STATE_LOAD_NO_MORE		=	3;
	
	
	/**
	 * Only the four STATE_LOAD_* values change the text. Any other value leaves the current label
	 * as it is.
	 */
	public void setLoadState(int loadState){
		if(loadState == STATE_LOAD_CLKE){
			tv_state.setText("加载更多");
		}else if(loadState == STATE_LOAD_ING){
			tv_state.setText("正在加载...");
		}else if(loadState == STATE_LOAD_FAIL){
			tv_state.setText("加载失败");
		}else if(loadState == STATE_LOAD_NO_MORE){
			tv_state.setText("已经显示全部");
		}
	}
	
	
	
	
}
