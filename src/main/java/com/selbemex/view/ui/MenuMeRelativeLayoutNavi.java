/*
 * Runs a four-tab navigation strip for a profile list header, with a marker image that slides
 * under the selected tab. initView finds the tab containers and their count labels, sizes the
 * marker to a quarter of the screen width, and wires the tabs to this view's onClick. A click maps
 * the tab to an index from 0 to 3, moves the marker to that index, then tells the optional
 * OnMenusClickListener. upDateNaviData only fills the four count labels. Call initView before any
 * other method, since every other method uses the fields it sets.
 */
package com.selbemex.view.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbemex.util.DensityUtil;
import com.wowsai.crafter4Android.qz.R;

/**
 * 个人中心列表头布局导航菜单
 * @ClassName: MenuMeRelativeLayoutNavi
 */
public class MenuMeRelativeLayoutNavi extends RelativeLayout implements View.OnClickListener {

	private LinearLayout ll_guides;
	private LinearLayout ll_likes;
	private LinearLayout ll_fans;
	private LinearLayout ll_attents;
	
	private ImageView iv_mark;
	
	/**
	 * Width of one tab slot in pixels. setSelectPosition uses it as the step between marker
	 * positions.
	 */
	private int markWidth;
	private int markHeight;
	private TextView tv_myGuides;
	private TextView tv_myLikes;
	private TextView tv_myFans;
	private TextView tv_myAttents;
	
	@SuppressLint("NewApi")
	public MenuMeRelativeLayoutNavi(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MenuMeRelativeLayoutNavi(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MenuMeRelativeLayoutNavi(Context context) {
		super(context);
	}
	
	public void initView(){
		
		ll_guides = (LinearLayout)findViewById(R.id.ll_me_navi_guides);
		ll_likes = (LinearLayout)findViewById(R.id.ll_me_navi_likes);
		ll_fans = (LinearLayout)findViewById(R.id.ll_me_navi_fans);
		ll_attents = (LinearLayout)findViewById(R.id.ll_me_navi_atttents);
		
		// Each count label is looked up inside its own tab container, not in the whole layout.
		tv_myGuides = (TextView) ll_guides.findViewById(R.id.tv_mepublished_count);
		tv_myLikes = (TextView) ll_likes.findViewById(R.id.tv_melike_count);
		tv_myFans = (TextView) ll_fans.findViewById(R.id.tv_mefans_count);
		tv_myAttents = (TextView) ll_attents.findViewById(R.id.tv_meatttent_count);
		
		iv_mark = (ImageView)findViewById(R.id.iv_personal_navi_mark);
		
		
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		// On a 1080-pixel-wide screen each slot, and so the marker, is 270 px wide.
		markWidth = dm.widthPixels/4;
		// The height is 55 dp turned into pixels, plus 11 raw pixels that are not scaled by
		// density.
		markHeight = DensityUtil.dip2px(getContext(), 55.0F) + 11;
		
		// This replaces any layout params from XML. Inside this class LayoutParams resolves to
		// RelativeLayout.LayoutParams, so the cast in setSelectPosition succeeds.
		iv_mark.setLayoutParams(new LayoutParams(markWidth, markHeight));
		
		setListener();
	}
	
	private void setListener(){
		
		ll_guides.setOnClickListener(this);
		ll_likes.setOnClickListener(this);
		ll_fans.setOnClickListener(this);
		ll_attents.setOnClickListener(this);
		
	}
	
	public void upDateNaviData(String guidesCount, String likes, String fans, String attents){
		
		tv_myGuides.setText(guidesCount);
		tv_myLikes.setText(likes);
		tv_myFans.setText(fans);
		tv_myAttents.setText(attents);
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		// An id that matches no tab leaves this at 0, so it acts like a click on the first tab.
		int currentMenuPosition  =0;
		switch (v.getId()) {
		case R.id.ll_me_navi_guides:
			currentMenuPosition = 0;
			break;

		case R.id.ll_me_navi_likes:
			currentMenuPosition = 1;
			break;
			
		case R.id.ll_me_navi_fans:
			currentMenuPosition = 2;
			break;
		
		case R.id.ll_me_navi_atttents:
			currentMenuPosition = 3;
			break;
			
		default:
			break;
		}
		
		setSelectPosition(currentMenuPosition);
		
		
		// The listener is optional. Without one, a click only moves the marker.
		if(onMenusClickListener != null){
			onMenusClickListener.onSpecificContentSelect(currentMenuPosition);
		}
	}
	
	/**
	 * 调节menu标记的布局位置
	 * @param position
	 */
	public void setSelectPosition(int position){
		
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) iv_mark.getLayoutParams();
		// Position 2 on a 1080 px screen gives a left margin of 270 × 2 = 540 px. The index is not
		// range-checked.
		layoutParams.leftMargin = markWidth * position;
		iv_mark.setLayoutParams(layoutParams);
		
	}
	
	private OnMenusClickListener onMenusClickListener;
	
	public void setOnMenusClickListener(OnMenusClickListener onMenusClickListener){
		this.onMenusClickListener = onMenusClickListener;
	}
	
	public interface OnMenusClickListener{
		
		public void onSpecificContentSelect(int position);
	}
	
}
