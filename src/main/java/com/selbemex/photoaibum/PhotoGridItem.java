/*
 * Builds a grid cell in code: a center-cropped photo fills the cell and a checkbox image is pinned
 * to the top right, hidden until setChecked(true).
 */
package com.selbemex.photoaibum;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 图片网格中的一格：正方形图片，右上角为选中标记
 */
public class PhotoGridItem extends RelativeLayout {
	private ImageView mPhoto;
	/** 选中标记，选中时播放动画 */
	public ImageView mSelect;

	public PhotoGridItem(Context context) {
		super(context);
		mPhoto = new ImageView(context);
		mPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		addView(mPhoto, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mSelect = new ImageView(context);
		mSelect.setImageResource(android.R.drawable.checkbox_on_background);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_RIGHT);
		lp.addRule(ALIGN_PARENT_TOP);
		addView(mSelect, lp);
		// INVISIBLE still takes its space, so toggling the mark never shifts the layout.
		mSelect.setVisibility(INVISIBLE);
	}

	public ImageView getPhotoView() {
		return mPhoto;
	}

	public void setChecked(boolean checked) {
		mSelect.setVisibility(checked ? VISIBLE : INVISIBLE);
	}

	/**
	 * Using the width spec for both dimensions makes a cell measured at 120px wide also 120px
	 * tall.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度与宽度相同
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
