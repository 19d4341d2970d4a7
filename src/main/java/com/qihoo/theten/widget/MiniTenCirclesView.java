/*
 * Draws ten dots on a ring, each in its front colour when read and in the back colour otherwise.
 * The centre shows the read count, a finished icon, or a home icon when unfocused. setRead and
 * setReadNoAnim keep mReadBoolean and mReadedCount in step. Reaching ten through setRead only arms
 * mNeedAnimation, and startAnim then moves from Record to Animating. run() repaints for 1500 ms,
 * spinning and shrinking the dots while a gradient ring opens, and ends in Flower, where only the
 * ring and the centre are drawn.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.theten.R;

/**
 * 小10
 * 
 * 状态: record, animating, flower
 */
public class MiniTenCirclesView extends View implements Runnable {
	private Paint mPaint;
	private Handler mHandler;

	private int mCx, mCy;
	private float[] mCenterDistance = new float[CIRCLES_COUNT];
	private float mDistance;
	private float[] mCircleRadius = new float[CIRCLES_COUNT];
	private float mRadius;
	private int[] mFrontColors = new int[CIRCLES_COUNT];
	private boolean[] mReadBoolean = new boolean[CIRCLES_COUNT];
	private int mBackColor = 0xffffffff;

	private int mInnerWidth;
	private int mInnerHeight;

	private long mStartTime, mEndTime;
	private int mReadedCount = 0;

	/**
	 * 小球整体的旋转角度
	 */
	private int mAngle;

	/**
	 * 聚焦时中间显示已读数或完成图标, 未聚焦时显示首页图标
	 */
	private boolean mIsFocused = true;
	private Drawable mHomeDrawable;
	private Drawable mFinishedDrawable;
	private static final int CIRCLES_COUNT = 10;
	private static final int DURATION = 1500;

	private float mFlowerRadius = 0;
	private float mStrokeWidth = 1.0f;
	private SweepGradient mGradient;
	private int[] mFlowerColors;
	private boolean mIsFinishedShown = false;

	private enum CenterState {
		Record, Animating, Flower
	}

	private CenterState mCenterState = CenterState.Record;
	/**
	 * 动画开始标志
	 */
	private boolean mNeedAnimation = false;

	public MiniTenCirclesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public MiniTenCirclesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MiniTenCirclesView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < CIRCLES_COUNT; i++) {
			mReadBoolean[i] = false;
			mBackColor = 0xff9fa1a5;
			int color = 0xff00aa00;
			color /= (i + 1);
			color |= 0xff000000;
			mFrontColors[i] = color;
		}
		mHomeDrawable = context.getResources().getDrawable(
				R.drawable.ico_navbar_home);
		mFinishedDrawable = context.getResources().getDrawable(
				R.drawable.ico_navbar_right);

		setFlowerColors(0xff00acec, 0xff49bf67, 0xfff8a326, 0xff9564e2,
				0xffe264cc);

		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The caller's array itself is stored. It should have at most CIRCLES_COUNT entries, because
	 * onDraw indexes the ten-entry dot arrays by its length.
	 */
	public void setData(int[] colors, int backColor) {
		mFrontColors = colors;
		mBackColor = backColor;
	}

	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int width = right - left;
		int height = bottom - top;
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		mCx = (width + paddingLeft - paddingRight) / 2;
		mCy = (height + paddingTop - paddingBottom) / 2;

		mInnerHeight = height - paddingTop - paddingBottom;
		mInnerWidth = width - paddingLeft - paddingRight;

		int innerMinSize = Math.min(mInnerHeight, mInnerWidth);

		// Bounds count from the view's top-left corner. With a 100-pixel inner side, the home icon
		// spans 33 to 66 both ways, and the finished icon spans 33 to 66 across and 37 to 62 down.
		mHomeDrawable.setBounds(innerMinSize / 3, innerMinSize / 3,
				innerMinSize * 2 / 3, innerMinSize * 2 / 3);
		mFinishedDrawable.setBounds(innerMinSize / 3, innerMinSize * 3 / 8,
				innerMinSize * 2 / 3, innerMinSize * 5 / 8);

		// The halving is integer division, so a 100-pixel side gives radius 5 and ring distance
		// (50 - 5) * 0.9 = 40.5.
		mRadius = (innerMinSize / 2) / CIRCLES_COUNT;
		mDistance = ((innerMinSize / 2) - mRadius) * 0.9f;

		// Skipped mid-animation so that a relayout does not undo the sizes run() is setting.
		if (mCenterState != CenterState.Animating) {
			for (int i = 0; i < CIRCLES_COUNT; i++) {
				mCenterDistance[i] = mDistance;
				mCircleRadius[i] = mRadius;
			}

			mFlowerRadius = mInnerWidth * 0.45f;
			mStrokeWidth = 3;
		}
		// Rebuilt on every layout, so a setFlowerColors call reaches the ring only after the next
		// layout.
		mGradient = new SweepGradient(mCx, mCy, mFlowerColors, null);
	};

	protected void onDraw(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setShader(null);

		if (mCenterState != CenterState.Flower) {
			canvas.save();
			canvas.rotate(mAngle, mCx, mCy);
			float delta = (float) (2 * Math.PI / mFrontColors.length);
			for (int i = 0; i < mFrontColors.length; i++) {
				drawCircle(canvas, mCenterDistance[i], i * delta,
						mCircleRadius[i], mReadBoolean[i] ? mFrontColors[i]
								: mBackColor);
			}
			canvas.restore();
		}

		int minSize = Math.min(mInnerHeight, mInnerWidth);

		if (mIsFocused) {
			if (mIsFinishedShown) {
				mFinishedDrawable.draw(canvas);
			} else {
				drawText(canvas, String.valueOf(mReadedCount));
			}
		} else {
			mHomeDrawable.draw(canvas);
		}

		if (mCenterState != CenterState.Record && mFlowerRadius >= 0) {
			drawFlower(canvas);
		}
	}

	public void setFlowerColors(int... colors) {
		mFlowerColors = new int[colors.length + 1];
		// At least one colour is required, since the first colour is read here.
		System.arraycopy(colors, 0, mFlowerColors, 0, colors.length);

		// 渐变色环的结束颜色必须与开始颜色一致，否则会有一条直线断层
		mFlowerColors[colors.length] = colors[0];
	}

	/** 画花 */
	private void drawFlower(Canvas canvas) {
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setShader(mGradient);

		mPaint.setStrokeWidth(mStrokeWidth);

		canvas.drawCircle(mCx, mCy, mFlowerRadius, mPaint);

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setShader(null);
	}

	/** 在给定角度和中心距离处画一个小球 */
	private void drawCircle(Canvas canvas, float centerDistance, float angle,
			float circleRadius, int frontColor) {
		// Angle 0 puts the dot straight above the centre, and angles grow clockwise.
		float cx = mCx + (float) Math.sin(angle) * centerDistance;
		float cy = mCy - (float) Math.cos(angle) * centerDistance;

		mPaint.setColor(frontColor);
		canvas.drawCircle(cx, cy, circleRadius, mPaint);
	}

	private void drawText(Canvas canvas, String text) {
		int height = getHeight();
		int width = getWidth();

		mPaint.setColor(mBackColor);
		mPaint.setTextSize(height / 3);

		// Centred across the full width, with the baseline at 63% of the height; a view 90 pixels
		// tall gets text size 30 and baseline 56.7.
		float left = (width - mPaint.measureText(text)) / 2;
		float top = height * 0.63f;

		canvas.drawText(text, left, top, mPaint);
	}

	/** 设置某个小球是否已读, 刚好读满时标记需要播放动画 */
	public void setRead(int position, boolean isReaded) {
		Integer.valueOf(position);
		Boolean.valueOf(isReaded);

		final int last = mReadedCount;
		// Only a real change moves the count, so repeating a value does nothing; position must be
		// 0 to 9. Reaching ten arms the animation without starting it. Any other count returns to
		// the record display.
		if (mReadBoolean[position] != isReaded) {
			mReadBoolean[position] = isReaded;
			mReadedCount += (isReaded ? 1 : -1);

			if (mReadedCount == CIRCLES_COUNT) {
				mNeedAnimation = true;
			} else {
				mNeedAnimation = false;
				mCenterState = CenterState.Record;
				mIsFinishedShown = false;
			}
			invalidate();
		}
	}

	public void setReadNoAnim(boolean[] isReaded) {
		// Ignores null or wrong-length input. A full set jumps straight to Flower with the
		// finished icon and no animation.
		if (isReaded == null || isReaded.length != CIRCLES_COUNT) {
			return;
		}
		mReadedCount = 0;
		for (int i = 0; i < isReaded.length; i++) {
			mReadBoolean[i] = isReaded[i];
			mReadedCount += isReaded[i] ? 1 : 0;
		}

		if (mReadedCount == CIRCLES_COUNT) {
			mCenterState = CenterState.Flower;
			mIsFinishedShown = true;
		} else {
			// Fewer than ten read: back to the dots and the count.
			mCenterState = CenterState.Record;
			mIsFinishedShown = false;
		}
		invalidate();
	}

	/**
	 * 当聚焦时为true, 未聚焦时为false, 影响中间的显示内容
	 */
	public void setFocused(boolean isFocused) {
		mIsFocused = isFocused;
		invalidate();
	}

	/**
	 * 开始小10的动画
	 */
	public void startAnim() {
		// The flag is consumed here, so a second call does nothing until setRead reaches ten
		// again.
		if (mNeedAnimation) {
			mNeedAnimation = false;
			mCenterState = CenterState.Animating;
			mHandler.post(this);
			mStartTime = System.currentTimeMillis();
			mEndTime = mStartTime + DURATION;
		}
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();
		float p = (now - mStartTime) * 1.0f / DURATION;
		if (p < 1) {// 进行中
			// 整个动画逆时针转210度
			float angle = 210 * p;
			mAngle = -(int) angle;

			// 小球在不同时间段的位置, 10个球交错收缩
			float progress = floor((p - 0.1f) / 0.7f);
			for (int i = 0; i < CIRCLES_COUNT; i++) {
				float dotProgress = floor(progress * 2 - i * 1f / CIRCLES_COUNT);
				// 1 while dotProgress is at most 0.56, then shrinks to 0 at 1.
				float scale = floor(1 - (dotProgress * dotProgress - dotProgress * 0.56f) / 0.44f);
				mCenterDistance[i] = mDistance * scale;
				mCircleRadius[i] = mRadius * scale;
			}

			// 0.6~1.0花朵开出和淡化（缓动）
			float largeRing = floor((p - 0.6f) / 0.4f);
			float scale = (float) (largeRing + 1.2 * (1 - largeRing) * Math.sin(Math.PI * largeRing * largeRing));
			mStrokeWidth = mInnerHeight * (1 - 1.2f * scale);
			// The stroke is clamped between 3 and a quarter of the inner height, so it starts
			// thick and thins to 3 as the ring opens.
			mStrokeWidth = floor(mStrokeWidth, mInnerHeight / 4, 3);

			mFlowerRadius = (int) (mInnerWidth * scale * 0.45f);
			mIsFinishedShown = (scale > 0.3) ? true : false;

			mHandler.post(this);
		} else {// 已结束
			for (int i = 0; i < CIRCLES_COUNT; i++) {
				mCenterDistance[i] = 0;
				mCircleRadius[i] = 0;
			}
			mCenterState = CenterState.Flower;
		}
		invalidate();
	}

	private float floor(float value) {
		return floor(value, 1, 0);
	}

	/**
	 * Returns value limited to the range from floor to ceil; the one-argument form limits it to 0
	 * to 1.
	 */
	private float floor(float value, float ceil, float floor) {
		return Math.min(ceil, Math.max(floor, value));
	}
}
