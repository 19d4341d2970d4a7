/*
 * Draws ten numbered circles in a ring around a read count, outlined while unread and filled once
 * read, and animates changes. setRead queues indices, and startAnimation starts run(). run reposts
 * itself on the main-thread handler each frame and invalidates, so onDraw repaints from
 * mReadPercent, mCenterDistance and mCircleRadius. If the turn phase leaves all ten read, a centre
 * phase spins the ring, pulls the circles inward and grows an image-filled circle before restoring
 * the layout and calling onAnimationEnd. Taps on the ring reach CircleListener as an index.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo.theten.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TenCirclesView extends View implements GestureDetector.OnGestureListener, Runnable {
	private Paint mPaint;
	private Handler mHandler;
	private BitmapShader mBitmapShader;
	private int[] mFrontColors;
	private Paint.FontMetrics mFontMetrics;
	private int mTextColor;
	private int mDefaultColor;
	private GestureDetector mDetector;
	/**
	 * Fill progress per circle: 0 unread, 1 read, in between while animating; only exact 1s count
	 * as read.
	 */
	private float[] mReadPercent;
	/**
	 * Indices queued by setRead, each at most once, awaiting startAnimation.
	 */
	private List<Integer> mReadChangedList;
	//组件的宽高
	private int mInnerHeight;
	private int mInnerWidth;
	int[] mLocationInWindow;

	//关键的坐标，小球半径
	private int mCx, mCy;
	private float mRadius;
	private int mBackColor;
	private float[] mCenterDistance;//小球距离圆心的距离
	private float[] mCircleRadius;//小球的半径
	private float mDistance;
	private String mDescText = "我已读过";

	private enum AnimState {
		TURN, CENTER
	}
	private boolean mIsAnimating = false;
	private long mStartTime = 0;
	private long mEndTime = 0;
	private static final int DURATION = 100;
	private static final int CENTER_DURATION = 1500;
	/**
	 * Also the progress in getRadius at which a filling circle peaks.
	 */
	private float RADIUS_PERCENT = 0.9f;

	/**
	 * Degrees the ring is turned counterclockwise in onDraw; only the centre phase moves it.
	 */
	private float mCenterAngle = 0f;
	private AnimState mAnimState = AnimState.TURN;
	private static final int CIRCLES_COUNT = 10;
	private int mFlowerRadius = 0;
	private int mBackGroundColor = 0;

	public static float getFontlength(Paint paint, String str) {
		return paint.measureText(str);
	}

	public static float getFontHeight(Paint paint) {
		FontMetrics fm = paint.getFontMetrics();
		return (float) Math.ceil(fm.descent - fm.top);
	}

	public static float getFontLeading(Paint paint) {
		FontMetrics fm = paint.getFontMetrics();
		return fm.leading - fm.ascent;
	}
	public TenCirclesView(Context context) {
		super(context);
		init(context);
	}

	public TenCirclesView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	public TenCirclesView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init(context);

	}

	private void init(Context context) {
		mFrontColors = new int[CIRCLES_COUNT];
		mReadPercent = new float[CIRCLES_COUNT];
		mCenterDistance = new float[CIRCLES_COUNT];
		mCircleRadius = new float[CIRCLES_COUNT];
		mReadChangedList = new ArrayList<>(CIRCLES_COUNT);
		mLocationInWindow = new int[2];
		mBackColor = 0X0fffffff;
		mHandler = new Handler(Looper.getMainLooper());
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mFontMetrics = mPaint.getFontMetrics();
		for(int i = 0; i < mReadPercent.length; i++) {
			mReadPercent[i] = 0;
			mReadChangedList.clear();
			// Derived from the index, with the top byte forced to 0xFF so each color is opaque.
			mFrontColors[i] = 0XFF00AA00/(i+1)|0XFF000000;
		}
		mTextColor = 0XFF212121;
		mDefaultColor = 0XFFAAAAAA;
		mDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mDetector.onTouchEvent(event);
		// Consuming every event keeps the detector receiving whole gestures, so taps are
		// recognised.
		return true;
	}

	public void setRead(int index, boolean read) {
		boolean curread = false;
		if(mReadPercent[index] == 1) {
			curread = true;
		}
		//如果状态有变化才插入列表中
		if(curread != read) {
			// Only queues the index; mReadPercent changes when startAnimation runs.
			if(!mReadChangedList.contains(Integer.valueOf(index))) {
				mReadChangedList.add(index);
			}
		}
	}

	public void setReadNoAnim(boolean[] isReads) {
		mReadChangedList.clear();
		for (int i = 0; i < mReadPercent.length; i++) {
			mReadPercent[i] = isReads[i] ? 1 : 0;
		}
		invalidate();
	}

	public void setColors(int[] frontColor, int backColor, int textColor, int defaultColor) {
		// Kept by reference; onDraw reads one entry per circle, so it needs ten.
		mFrontColors = frontColor;
		mTextColor = textColor;
		mDefaultColor = defaultColor;
		mBackColor = backColor;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		//中心坐标
		mCx = (width + paddingLeft - paddingRight) / 2;
		mCy = (height + paddingTop - paddingBottom) / 2;

		mInnerHeight = height - paddingTop - paddingBottom;
		mInnerWidth = width - paddingLeft - paddingRight;
		int min = Math.min(mInnerHeight, mInnerWidth);
		//每个小球的半径
		mRadius = min / (2 * CIRCLES_COUNT);
		//10个圆的外径半径
		int radius10 = min / 2;
		mDistance = (radius10 - mRadius) * RADIUS_PERCENT;
		// A relayout also undoes any partly run centre animation.
		for (int i = 0; i < mCenterDistance.length; i++) {
			mCenterDistance[i] = mDistance;
			mCircleRadius[i] = mRadius;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		mPaint.setShader(null);
		mPaint.setStyle(Style.FILL);
		mPaint.setStrokeWidth(0);
		// Circle i sits at step * i radians, clockwise from the top.
		final float step = (float) (Math.PI * 2 / mReadPercent.length);
		canvas.save();
		canvas.rotate(-mCenterAngle, mCx, mCy);
		for (int i = 0; i < mReadPercent.length; i++) {
			if (mCenterDistance[i] > 0)
				drawCircle(canvas, i + 1, mCenterDistance[i], step * i, mCircleRadius[i], mFrontColors[i], mBackColor, mReadPercent[i]);
		}
		canvas.restore();
		//draw center text
		drawText(canvas);
		drawFlower(canvas);
	}

	private void drawFlower(Canvas canvas) {
		if(mFlowerRadius < 0) return;
		mPaint.setStyle(Style.FILL);
		mPaint.setShader(mBitmapShader);
		canvas.drawCircle(mCx, mCy, mFlowerRadius, mPaint);
		// Once the image circle is wider than dx, a background-colored ring dx / 2 wide is drawn
		// at mFlowerRadius - dx.
		int dx = (int)(mInnerWidth/2.5);
		//draw flower's outer
		if(mFlowerRadius - dx > 0) {
			mPaint.setShader(null);
			mPaint.setStyle(Style.STROKE);
			mPaint.setStrokeWidth(dx/2);
			mPaint.setColor(mBackGroundColor);
			canvas.drawCircle(mCx, mCy, mFlowerRadius - dx, mPaint);
		}
	}
	
	@Override
	public void setBackgroundColor(int color) {
	    super.setBackgroundColor(color);
	    mBackGroundColor = color;
	}

	private void drawText(Canvas c) {
		mPaint.setColor(mTextColor);
		// Sizes follow the inner height: 360 pixels gives 20 for the caption and 36 for the count.
		mPaint.setTextSize(mInnerHeight / 18);
		c.drawText(mDescText, mCx - mPaint.measureText(mDescText) / 2, mCy - mCy / 15, mPaint);
		String text = getReadCount() + " / " + mReadPercent.length;
		mPaint.setTextSize(mInnerHeight / 10);
		c.drawText(text, mCx - mPaint.measureText(text) / 2, mCy + mCy / 6, mPaint);
	}

	public int getReadCount() {
		int total = 0;
		for (float f : mReadPercent) {
			total += f == 1 ? 1 : 0;
		}
		return total;
	}

	public boolean isChanged() {
		boolean changed = false;
		changed = mReadChangedList.size() > 0;
		return changed;
	}

	private void drawCircle(Canvas canvas, int num, float distance, float radian, float r, int planColor, int bgColor, float readPercent) {
		float cx = (float) Math.sin(radian) * distance + mCx;
		float cy = -(float) Math.cos(radian) * distance + mCy;
		String text = String.valueOf(num);

		float product = r;
		// Outlined at 0; any progress above 0 is filled at the size getRadius gives.
		if (readPercent == 0) {
			mPaint.setStyle(Style.STROKE);
			mPaint.setColor(MiscUtils.fadeColor(mDefaultColor, 0, readPercent));
			canvas.drawCircle(cx, cy, r, mPaint);
		} else {
			mPaint.setStyle(Style.FILL);
			mPaint.setColor(planColor);
			canvas.drawCircle(cx, cy, getRadius(readPercent, product), mPaint);
		}

		int textColor = readPercent == 0 ? mDefaultColor : bgColor;
		mPaint.setColor(textColor);
		int textSize = (int) (r * 1.2f);
		mPaint.setTextSize(textSize);
		drawText(canvas, text, cx, cy, r, mPaint);
	}

	/**
	 * Overshoots then settles: progress 0.45 gives about 0.56 r, just under 0.9 about 1.11 r, 0.95
	 * gives 1.05 r and 1 gives r.
	 */
	private float getRadius(float readPercent, float radius) {
		float r = radius;
		if (readPercent < RADIUS_PERCENT) {
			r = r * (readPercent / RADIUS_PERCENT) / RADIUS_PERCENT;
		} else if (readPercent < 1) {
			r = r * (2 - readPercent);
		}
		return r;
	}

	private void drawText(Canvas c, String text, float cx, float cy, float r, Paint paint) {
		float y = r;
		c.drawText(text, cx - getFontlength(paint, text) / 2, y * 0.4f + cy, paint);
	}

	private CircleListener mListener;

	public void setListener(CircleListener listener) {
		mListener = listener;
	}
	public interface CircleListener {
	    public void onCircleTapped(int index);
		public void onAnimationEnd();
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap counts only within two ball radii of the ring. angle is measured clockwise from
		// straight up over 0 to 2 pi, and index rounds it to the nearest 36 degrees: a tap at 36
		// degrees gives 1.0 + 0.5, index 1, and one straight below gives 5.5, index 5.
		float x = e.getX() - mCx;
		float y = e.getY() - mCy;
		float d = (float) Math.sqrt(x * x + y * y);
		if (d > mDistance - mRadius * 2 && d < mDistance + mRadius * 2) {
			double angle = Math.atan2(-x, y) + Math.PI;
			int index = (int) ((angle * 10 / Math.PI) / 2 + 0.5) % 10;
			if (mListener != null)
				mListener.onCircleTapped(index);
		}
		return true;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	public void startAnimation() {
		if (mIsAnimating) {
			return;
		}
		mIsAnimating = true;
		mAnimState = AnimState.TURN;
		// Each queued circle takes DURATION, so three take 300 ms; sorting turns them in ascending
		// index order.
		int turnCount = mReadChangedList.size();
		if(turnCount > 0) {
			mStartTime = System.currentTimeMillis();
			mEndTime = mStartTime + turnCount * DURATION;
			Collections.sort(mReadChangedList);
			mHandler.post(this);
		}else {
			mIsAnimating = false;
		}
	}
	@Override
	public void run() {
		// Each phase reposts this runnable while its time remains, making run the frame loop.
		switch (mAnimState) {
		case TURN:
			turnCircles();
			break;
		case CENTER:
			centerCircles();
			break;
		default:
			break;
		}
		invalidate();
	}

	private float floor(float value) {
		//从0至1之间
		return Math.min(1, Math.max(0, value));
	}

	private void centerCircles() {
		long currentMillis = System.currentTimeMillis();
		//计算中间类量
		float per = (currentMillis - mStartTime) / (float) CENTER_DURATION;
		if(currentMillis < mEndTime) {
			mCenterAngle = per * 210;

			// Circles fall while per goes from 0.1 to 0.6; circle i starts when ballDis reaches i
			// / 20 and lands at (i + 10) / 20.
			float ballDis = floor((per - 0.10f) / 0.50f);
			for (int i = 0; i < CIRCLES_COUNT; i++) {
				float accelerateBegin = i * 1.0f / 10;
				float percent = floor(ballDis * 2 - accelerateBegin);
				//加速下落系数
				float accelerate = 1 - (percent * percent - percent * 0.56f) / (0.44f);
				// Unclamped, the curve exceeds 1 below percent 0.56, holding the circle still,
				// then drops to 0 at 1; at 0.78 it is about 0.61, scaling distance and radius
				// alike.
				accelerate = floor(accelerate);
				mCenterDistance[i] = mDistance * accelerate;
				mCircleRadius[i] = mRadius * accelerate;
			}
			//根据动画进度计算花的半径
			float flowerPer = floor((per - 0.5f) * 2);
			// Grows from per 0.5 to 1.5 times the inner width at the end; at per 0.75 it is 0.75
			// times.
			mFlowerRadius = (int)(mInnerWidth * flowerPer * 1.5);
			mHandler.post(this);
		} else {
			//恢复成初始状态
			mCenterAngle = 0f;
			for (int i = 0; i < CIRCLES_COUNT; i++) {
				mCenterDistance[i] = mDistance;
				mCircleRadius[i] = mRadius;
			}
			mIsAnimating = false;
			if(mListener != null) {
				mListener.onAnimationEnd();
			}
		}
	}

	private void turnCircles() {
		long currentMillis = System.currentTimeMillis();
		if(currentMillis < mEndTime) {
			// Example: three queued circles over 300 ms; at 150 ms position is 1 and phase 0.5, so
			// the second is half filled while the others are rounded to 0 or 1.
			int currentTime = (int) (currentMillis - mStartTime);
			//目前第几个小球变化
			int position = currentTime / DURATION;
			//即将要改变的小球phase
			float phase = (currentTime % DURATION) / (float) DURATION;
			for (Integer index : mReadChangedList) {
				int i = index.intValue();
				if(i != mReadChangedList.get(position)) {
					mReadPercent[i] = roundHalfUp(mReadPercent[i]);
				}else {
					mReadPercent[i] = phase;
				}
			}
			mHandler.post(this);
		}else {
			// Time is up: each queued circle ends at 1 and the queue empties.
			for (Integer index : mReadChangedList) {
				int i = index.intValue();
				mReadPercent[i] = 1;
			}
			mReadChangedList.clear();
			//小球是否全部读完
			if(getReadCount() == CIRCLES_COUNT) {
				surprise();
			}else {
				mIsAnimating = false;
				if(mListener != null) mListener.onAnimationEnd();
			}
		}
	}

	public int getTopInWindow() {
		this.getLocationInWindow(mLocationInWindow);
		return mLocationInWindow[1];
	}

	private int roundHalfUp(double val) {
		int p = (int)val;
		// 0.5 and up rounds up: 0.97 becomes 1, 0.3 becomes 0.
		int carry = (val % 1 >= 0.5) ? 1 : 0;
		return p + carry;
	}

	public void setSurpriseImage(Bitmap bitmap) {
		mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}

	private void surprise() {
		mAnimState = AnimState.CENTER;
		// Called from run on the main looper, this post runs only after the current frame returns,
		// so the times set next are in place first.
		mHandler.post(this);
		mStartTime = System.currentTimeMillis();
		mEndTime = mStartTime + CENTER_DURATION;
	}
}
