/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null",
 * and the one-argument e uses the fixed crafter tag.
 */
package com.selbemex.util;

import android.util.Log;

/**
 * 日志输出工具
 */
public class LogUtil {
	private static final String DEFAULT_TAG = "crafter";

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(DEFAULT_TAG, String.valueOf(msg));
	}
}
