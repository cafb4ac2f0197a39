/*
 * An ImageView that loads its picture from a URL by passing itself and its context to
 * ImageLoaderUtil.displayImage. The three setImageUrl overloads differ only in the options and
 * corner size they pass: null options where none are given, and a corner size of 0 unless an angle
 * is given.
 */
package com.selbemex.view.ui.smartimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.selbemex.util.ImageLoaderUtil;

/**
 * 按网址显示网络图片的ImageView，图片经ImageLoaderUtil加载和缓存
 */
public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** 用默认选项显示图片 */
	public void setImageUrl(String url) {
		ImageLoaderUtil.displayImage(getContext(), url, this, null, 0);
	}

	/** 用指定选项显示图片 */
	public void setImageUrl(String url, DisplayImageOptions options) {
		ImageLoaderUtil.displayImage(getContext(), url, this, options, 0);
	}

	/**
	 * 用默认选项显示图片
	 * 
	 * @param angle 圆角大小
	 */
	public void setImageUrl(String url, int angle) {
		ImageLoaderUtil.displayImage(getContext(), url, this, null, angle);
	}
}
