/*
 * Bitmap helpers: scaling with optional rotation, a check that external storage is mounted, and a
 * box blur. BoxBlurFilter copies the pixels into an int array and calls blur in pairs; each pass
 * averages along rows and writes its output transposed, so one pair blurs both directions and
 * leaves the pixels back in their original order.
 */
package com.selbemex.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

/**
 * 图片处理工具
 */
public class ImageTools {
	/** 模糊半径与次数 */
	private static final int BLUR_RADIUS = 10;
	/**
	 * Each iteration runs two passes, so three iterations make six box averages.
	 */
	private static final int BLUR_ITERATIONS = 3;

	/**
	 * 按宽度等比缩放，并旋转degree度
	 */
	public static Bitmap zoomBitmapByWidth(Bitmap bitmap, int width, int degree) {
		if (bitmap == null) {
			return null;
		}
		// The same scale is used for the height to keep the aspect ratio: a 200x100 bitmap at
		// width 400 gives scale 2.0 and a 400x200 result.
		float scale = (float) width / bitmap.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		if (degree != 0) {
			matrix.postRotate(degree);
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean checkSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 盒式模糊，返回模糊后的新图；失败返回null
	 */
	public static Bitmap BoxBlurFilter(Bitmap bmp) {
		try {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int[] inPixels = new int[width * height];
			int[] outPixels = new int[width * height];
			bmp.getPixels(inPixels, 0, width, 0, 0, width, height);
			for (int i = 0; i < BLUR_ITERATIONS; i++) {
				// 每趟按行模糊并转置写出，两趟即完成横向与纵向
				blur(inPixels, outPixels, width, height, BLUR_RADIUS);
				// Swapping width and height reads the transposed buffer and writes rows back into
				// inPixels in their original order, which setPixels then uses.
				blur(outPixels, inPixels, height, width, BLUR_RADIUS);
			}
			Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			blurred.setPixels(inPixels, 0, width, 0, 0, width, height);
			return blurred;
		} catch (Exception e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static void blur(int[] in, int[] out, int width, int height, int radius) {
		int widthMinus1 = width - 1;
		// The window holds 2*radius+1 pixels, 21 for radius 10, and every channel sum is divided
		// by that count.
		int tableSize = 2 * radius + 1;
		int inIndex = 0;
		for (int y = 0; y < height; y++) {
			int outIndex = y;
			int ta = 0, tr = 0, tg = 0, tb = 0;
			for (int i = -radius; i <= radius; i++) {
				// Indices are clamped to the row, so the first and last pixels repeat past the
				// edges.
				int rgb = in[inIndex + Math.min(Math.max(i, 0), widthMinus1)];
				ta += rgb >>> 24;
				tr += (rgb >> 16) & 0xff;
				tg += (rgb >> 8) & 0xff;
				tb += rgb & 0xff;
			}
			for (int x = 0; x < width; x++) {
				// Integer division truncates each channel's average.
				out[outIndex] = ((ta / tableSize) << 24) | ((tr / tableSize) << 16)
						| ((tg / tableSize) << 8) | (tb / tableSize);
				// Slides the window right by adding the pixel entering at x+radius+1 and dropping
				// the one at x-radius, both clamped to the row.
				int i1 = Math.min(x + radius + 1, widthMinus1);
				int i2 = Math.max(x - radius, 0);
				int rgb1 = in[inIndex + i1];
				int rgb2 = in[inIndex + i2];
				ta += (rgb1 >>> 24) - (rgb2 >>> 24);
				tr += ((rgb1 >> 16) & 0xff) - ((rgb2 >> 16) & 0xff);
				tg += ((rgb1 >> 8) & 0xff) - ((rgb2 >> 8) & 0xff);
				tb += (rgb1 & 0xff) - (rgb2 & 0xff);
				// Stepping by height writes column y of a height-by-width output, which is the
				// transpose.
				outIndex += height;
			}
			inIndex += width;
		}
	}
}
