/*
 * Draws an indeterminate horizontal bar from a list of sections, each holding a start time and a
 * colour index, and redraws itself every frame. While running, onDraw adds a section every
 * CYCLE/SECTIONS ms. Each section's edges follow t squared across the width, so sections speed up
 * toward the right. A section is dropped once a full CYCLE has passed. After progressiveStop,
 * frames continue until the list is empty, and then the view turns invisible.
 */
package com.selbemex.view.ui.smoothprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 横向不定进度条：色块从左向右加速滑过。progressiveStart开始，progressiveStop后不再出新色块，
 * 已有色块滑出后隐藏。
 */
public class SmoothProgressBar extends View {

	private static final long CYCLE = 1200; // 一个色块滑过的时间(毫秒)
	private static final int SECTIONS = 4; // 同时可见的色块数
	private static final int[] COLORS = { 0xFF33B5E5, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444 };

	private final Paint mPaint = new Paint();
	private final ArrayList<long[]> mSections = new ArrayList<long[]>(); // {出现时刻, 颜色序号}
	private boolean mProgressiveStartActivated = true;
	private boolean mRunning = false;
	private long mNextSpawn;
	private int mColorIndex;

	public SmoothProgressBar(Context context) {
		super(context);
	}

	public SmoothProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param progressiveStartActivated true时色块从左边逐个出现，false时开始即铺满
	 */
	public void setProgressiveStartActivated(boolean progressiveStartActivated) {
		mProgressiveStartActivated = progressiveStartActivated;
	}

	/** 开始 */
	public void progressiveStart() {
		long now = SystemClock.uptimeMillis();
		if (!mRunning && mSections.isEmpty() && !mProgressiveStartActivated) {
			// Backdates SECTIONS-1 sections by 900, 600 and 300 ms (CYCLE 1200 / 4 = 300), so the
			// bar already looks full when it starts.
			for (int i = SECTIONS - 1; i > 0; i--) {
				mSections.add(new long[] { now - i * CYCLE / SECTIONS, mColorIndex++ });
			}
		}
		if (!mRunning) {
			mNextSpawn = now;
		}
		mRunning = true;
		setVisibility(View.VISIBLE);
		invalidate();
	}

	/** 停止：不再出新色块 */
	public void progressiveStop() {
		mRunning = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		if (mRunning && now >= mNextSpawn) {
			mSections.add(new long[] { now, mColorIndex++ });
			mNextSpawn = now + CYCLE / SECTIONS;
		}
		int width = getWidth();
		Iterator<long[]> it = mSections.iterator();
		while (it.hasNext()) {
			long[] section = it.next();
			// t runs from 0 to 1 over one CYCLE. Example: at t=0.5 on a width of 400, left =
			// 0.25*400 = 100, and right uses min(1, 0.75), which gives 0.5625*400 = 225.
			float t = (now - section[0]) / (float) CYCLE;
			if (t >= 1) {
				it.remove();
				continue;
			}
			// 加速移动：左端与右端相差一个区段
			float left = t * t * width;
			float next = Math.min(1f, t + 1f / SECTIONS);
			float right = next * next * width;
			mPaint.setColor(COLORS[(int) (section[1] % COLORS.length)]);
			canvas.drawRect(left, 0, right, getHeight(), mPaint);
		}
		// Keeps redrawing while sections remain after a stop, so the last ones slide out before
		// the bar hides.
		if (mRunning || !mSections.isEmpty()) {
			postInvalidateOnAnimation();
		} else {
			setVisibility(View.INVISIBLE);
		}
	}
}
