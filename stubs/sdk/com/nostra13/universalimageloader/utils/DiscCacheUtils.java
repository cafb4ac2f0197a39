/*
 * A small working replacement of Universal Image Loader's utils.DiscCacheUtils (the pre-1.9.2
 * name), which no version served on Maven Central has: it hands on to 1.9.2's DiskCacheUtils.
 */
package com.nostra13.universalimageloader.utils;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

public final class DiscCacheUtils {

	private DiscCacheUtils() {
	}

	/** Removes the image of this URI from the disk cache (ImageLoader.getDiscCache()). */
	public static boolean removeFromCache(String imageUri, DiskCache discCache) {
		return DiskCacheUtils.removeFromCache(imageUri, discCache);
	}
}
