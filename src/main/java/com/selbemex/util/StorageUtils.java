/*
 * Returns the directory picked by Universal Image Loader's StorageUtils.getCacheDirectory for this
 * context.
 */
package com.selbemex.util;

import android.content.Context;

import java.io.File;

/**
 * 缓存目录
 */
public class StorageUtils {
	/**
	 * 应用缓存目录(SD卡可用时在SD卡上，否则在内部存储)
	 */
	public static File getCacheDirectory(Context context) {
		return com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
	}
}
