/*
 * Shows a digit inside a circle that is either an outline or a filled disc, and can grow the disc
 * in with a short overshoot. setContent picks the digit, the colours and the starting state.
 * onLayout fixes the centre and radius. animateDot stamps a start time and posts run, which sets
 * mPercent from the elapsed time, reposts itself until the value reaches 1 and redraws. onDraw
 * turns mPercent into the disc size.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class FillableCircleView extends View implements Runnable {

	private static final float RADIUS_PERCENT = 0.9f;
	private int mFrontColor;
	private int mBackColor;
	private Paint mPaint;
	private int mDigit = 0;
	private int mCenterX;
	private int mCenterY;
	/**
	 * 90% of half the smaller side, so the largest overshoot in getRadius, mRadius / 0.9, just
	 * reaches the nearer edge.
	 */
	private float mRadius = 0;
	/**
	 * Fill progress: 0 draws the outline, 1 the full disc, and values in between come from run.
	 */
	private float mPercent = 0;
	private long mStartTime = 0L;
	private Handler mHandler;
	private static final int DURATION = 500;

	public FillableCircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FillableCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FillableCircleView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xff009900);
		mHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mCenterX = (right - left) / 2;
		mCenterY = (bottom - top) / 2;
		mRadius = Math.min(mCenterX, mCenterY) * RADIUS_PERCENT;
	}

	public void setContent(int digit, int fgColor, int bgColor, boolean fillDot) {
		mDigit = digit;
		if (fillDot) {
			mPercent = 1;
		} else {
			mPercent = 0;
		}
		mFrontColor = fgColor;
		mBackColor = bgColor;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String digit = String.valueOf(mDigit);
		// 画圆点
		if (mPercent == 0) {
			// 画空心圆点
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(mFrontColor);
			canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
		} else {
			// 填充圆点
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mFrontColor);
			getRadius(mPercent);
			canvas.drawCircle(mCenterX, mCenterY, getRadius(mPercent), mPaint);
		}
		// 画数字
		mPaint.setColor(mPercent == 0 ? mFrontColor : mBackColor);
		mPaint.setTextSize(1.2f * mRadius);
		drawText(canvas, digit, mCenterX, mCenterY, mPaint);
	}

	private float getRadius(float percent) {
		float radius = mRadius;
		if (percent < RADIUS_PERCENT) {
			// The disc grows to mRadius / 0.9 at percent 0.9, then shrinks back. For example, 0.45
			// gives 0.56 × mRadius, 0.95 gives 1.05 ×, and 1 or more gives mRadius.
			radius = radius * (percent / RADIUS_PERCENT) / RADIUS_PERCENT;
		} else if (percent < 1) {
			radius = radius * (2 - percent);
		}
		return radius;
	}

	private void drawText(Canvas canvas, String text, float x, float y,
			Paint paint) {
		// Centred horizontally by half the measured width. The baseline sits at 1.4 × the centre
		// y, so a 100 px tall view puts it at 70 px.
		canvas.drawText(text, x - getFontlength(paint, text) / 2, 1.4f * y,
				paint);
	}

	public static float getFontlength(Paint paint, String str) {
		return paint.measureText(str);
	}

	public void animateDot() {
		mStartTime = System.currentTimeMillis();
		mHandler.post(this);
	}

	@Override
	public void run() {
		// Over the 500 ms DURATION, 250 ms elapsed gives 0.5. Later frames go through View.post,
		// and the last frame is clamped to exactly 1.
		mPercent = (System.currentTimeMillis() - mStartTime) / (float) DURATION;
		if (mPercent < 1) {
			post(this);
		} else {
			mPercent = 1;
		}
		invalidate();
	}

}
