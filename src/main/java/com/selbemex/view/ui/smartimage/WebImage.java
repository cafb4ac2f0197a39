/*
 * Holds one process-wide WebImageCache slot, which stays null until some code assigns it.
 */
package com.selbemex.view.ui.smartimage;

/**
 * 网络图片的附加缓存入口：webImageCache为空表示还没有这样的缓存
 */
public class WebImage {

	public static WebImageCache webImageCache;
}
