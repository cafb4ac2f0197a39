/*
 * Turns a last-refresh time in milliseconds into relative text, and switches to a formatted date
 * once a day has passed.
 */
package com.selbemex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示工具
 */
public class TimeUtil {
	/**
	 * 上次刷新时间的显示文字，如"刚刚"、"5分钟前"
	 */
	public static String getLasttime(long lastTime) {
		if (lastTime <= 0) {
			return "从未刷新";
		}
		// Elapsed seconds: 150 gives 150/60 = 2 minutes, 7300 gives 2 hours, and from 86400 on a
		// date is shown; a future time gives a negative value and lands in the first branch.
		long diff = (System.currentTimeMillis() - lastTime) / 1000;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 60 * 60) {
			return diff / 60 + "分钟前";
		} else if (diff < 24 * 60 * 60) {
			return diff / 3600 + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(lastTime));
	}
}
