/*
 * Converts dp to px by screen density and rounds: 10dp at density 1.5 gives 15.5, which the cast
 * truncates to 15.
 */
package com.selbemex.util;

import android.content.Context;

/**
 * 尺寸单位换算
 */
public class DensityUtil {
	/**
	 * dp 转为 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
