/*
 * Draws a light grey ring, a coloured arc for the progress starting at the top, and the percentage
 * in the centre. All sizes come from the smaller side of the padded content area.
 */
package com.selbemex.view.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：灰色圆环上画出进度弧，中间显示百分比（进度0~100）
 */
public class CircleProgressBar extends View {

	private int mProgress = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public CircleProgressBar(Context context) {
		super(context);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置进度(0~100) */
	public void setProgress(int progress) {
		// Clamps the value to 0..100, so 130 becomes 100 and -5 becomes 0. invalidate then
		// schedules a redraw.
		mProgress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// Nothing is drawn when padding leaves no content area.
		if (size <= 0) {
			return;
		}
		float stroke = size / 12f;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Pulling the radius in by half the stroke keeps the stroke inside the content box. For
		// size 120, the stroke is 10 and the radius is 55.
		float radius = size / 2f - stroke / 2;
		mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setColor(Color.parseColor("#FF6A6A"));
		// A start angle of -90 is the top. The sweep is computed in float and drawn clockwise, so
		// 25 gives 90 degrees.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(size / 4f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Moving the baseline by -(descent+ascent)/2 centres the text vertically on cy.
		canvas.drawText(mProgress + "%", cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
	}
}
