/*
 * Keeps a web_image_cache directory under the app's cache dir and creates it on construction;
 * clear deletes each file listed directly inside it.
 */
package com.selbemex.view.ui.smartimage;

import android.content.Context;

import java.io.File;

/**
 * 网络图片的磁盘缓存目录（应用缓存目录下的web_image_cache）
 */
public class WebImageCache {

	private final File diskCacheDir;

	public WebImageCache(Context context) {
		diskCacheDir = new File(context.getCacheDir(), "web_image_cache");
		diskCacheDir.mkdirs();
	}

	/** 删除缓存的全部图片文件 */
	public void clear() {
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
