/*
 * Slides two stacked children vertically together. Child 1 is the upper page; child 0 is the lower
 * page, which peeks Y_DELTA pixels at the bottom while the upper page is shown. A tap released in
 * the top switch zone calls slide(), which reposts run() on the main-looper handler for 300 ms to
 * shift both pages. When run() ends, it flips mIsUpSide and requests layout so onLayout places the
 * pages at rest. Touches are dropped while mIsAnimating is set.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class HomeSlideContainer extends FrameLayout implements Runnable {
	private static final int Y_DELTA = 10; // 上下两部份的重叠高度
	private static final float DURATION = 300;

	private View mSlideView;
	private int mWidth = 0;
	private int mHeight = 0;
	private Handler mHandler;
	private boolean mIsAnimating = false;
	private int mSlideHeight = 0;
	private boolean mIsUpSide = true;
	private View mUpView;
	private View mDownView;
	/**
	 * 动画开始的时间
	 */
	private long mAnimStartTime = 0;
	private float mY0 = 0;
	private OnSlideListener mOnSlideListener;

	/**
	 * 点击事件是否在页面切换区域
	 */
	private boolean mIsTouchSwitchZone = false;

	public HomeSlideContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HomeSlideContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HomeSlideContainer(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mHandler = new Handler(Looper.getMainLooper());
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mY0 = ev.getY();
			// The switch zone is the top strip of height mSlideHeight + Y_DELTA, which is the part
			// of the upper page still visible in the lower state.
			mIsTouchSwitchZone = mY0 < mSlideHeight + Y_DELTA;
		}
		return mIsAnimating ? false : super.dispatchTouchEvent(ev);
	};

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The zone is taken from the children only in the lower state. In the upper state the
		// children see every touch first.
		if (!mIsUpSide && mIsTouchSwitchZone) {
			return true;
		}
		return false;
	};

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (event.getY() < mSlideHeight + Y_DELTA) {
				slide();
				if (mOnSlideListener != null) {
					mOnSlideListener.onSlideTapped();
				}
			}
		}
		// Returning true keeps the rest of the gesture, including ACTION_UP, coming here.
		return true;
	}

	/**
	 * 设置用于确定滑动部份高度的View
	 */
	public void setSlideHeight(View view) {
		this.mSlideView = view;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mUpView = getChildAt(1);
		mDownView = getChildAt(0);
		mDownView.setPadding(0, Y_DELTA, 0, 0);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// With height 1000 and slide height 100, the upper page is measured 990 tall and the lower
		// page 910 tall.
		mUpView.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height - Y_DELTA,
						MeasureSpec.EXACTLY));

		if (mSlideView != null) {
			mSlideHeight = mSlideView.getMeasuredHeight();
		}
		mDownView.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height + Y_DELTA - mSlideHeight,
						MeasureSpec.EXACTLY));

		// mHeight comes from the previous onLayout, so it is 0 on the first measure pass.
		setPadding(0, 0, 0, -(mHeight - mSlideHeight - Y_DELTA));
		setMeasuredDimension(width, height);
	}

	protected void onLayout(boolean flag, int left, int top, int right,
			int bottom) {
		long start = System.currentTimeMillis();
		mWidth = right - left;
		mHeight = bottom - top;
		if (mIsUpSide) {
			// 上侧部份放到最上面
			mUpView.layout(0, 0, mWidth, mHeight);

			// 下侧部份放在上侧部份下方，只露出Y_DELTA的高度
			mDownView.layout(0, mHeight - Y_DELTA, mWidth, mHeight * 2
					- mSlideHeight - Y_DELTA);
		} else {
			// With height 1000 and slide height 100, the upper page spans -890 to 110, leaving 110
			// pixels visible, and the lower page spans 100 to 1000.
			mUpView.layout(0, mSlideHeight + Y_DELTA - mHeight, mWidth,
					mSlideHeight + Y_DELTA);
			mDownView.layout(0, mSlideHeight, mWidth, mHeight);
		}

		long end = System.currentTimeMillis();
		// 测量耗时
		Long.valueOf(end - start);
	}

	public void slide() {
		if (!mIsAnimating) {
			mIsAnimating = true;
			mHandler.post(this);
			mAnimStartTime = System.currentTimeMillis();
		}
	}

	@Override
	public void run() {
		long currentTime = System.currentTimeMillis();
		float percentage = (currentTime - mAnimStartTime) / DURATION;

		if (percentage < 1) {
			if (!mIsUpSide) {
				// 如果UpSide不在上面，那么进度需要反转一下。
				percentage = 1 - percentage;
			}
			moveViews(percentage);
			mHandler.post(this);
		} else {
			// The last frame snaps to the exact end position. requestLayout then rebuilds the
			// positions from the flipped mIsUpSide.
			moveViews(mIsUpSide ? 1 : 0);
			// 结束动画
			mIsUpSide = !mIsUpSide ? true : false;
			mIsAnimating = false;

			requestLayout();
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlideFinished();
			}
		}
	}

	public boolean isUpside() {
		return mIsUpSide;
	}

	private void moveViews(float percentage) {
		// offsetTopAndBottom is relative, so the move is the target top (-890 times percentage in
		// the example above) minus the current top. Both pages get the same offset; at 0.5 the
		// upper top lands at -445.
		int offset = (int) ((mSlideHeight + Y_DELTA - mHeight) * percentage - mUpView
				.getTop());

		mUpView.offsetTopAndBottom(offset);
		mDownView.offsetTopAndBottom(offset);
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	public interface OnSlideListener {
		void onSlideFinished();

		void onSlideTapped();
	}

}
