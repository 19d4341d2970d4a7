/*
 * Hosts one child that the user drags and flings vertically; pulling down past the top is damped
 * and springs back on release. Touches reach the gesture detector, whose scroll and fling
 * callbacks move the child through offset, which keeps mScrollPosition equal to the child's top
 * while it is inside the range and counts the pull once past it. Release and fling hand work to a
 * OneScroller that run steps on the main looper every INTERVAL ms until it stops reporting motion.
 * Each offset reports negated old and new positions to the optional listener.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class OneScrollView extends ViewGroup implements GestureDetector.OnGestureListener,
        Runnable {
    /**
     * Milliseconds between animation steps; run reposts itself with this delay while the scroller
     * still reports motion.
     */
    private static final int INTERVAL = 5;

    private GestureDetector mGestureDetector;

    /**
     * Main-looper handler shared by touch and animation code; every post of this is preceded by
     * removeCallbacks, so at most one animation loop is pending.
     */
    private Handler mHandler;

    private OneScroller mScroller;

    private View mChild;

    /**
     * Viewport height from the last layout; the bottom clamp, toEnd and the fling range compare
     * the child against it.
     */
    private int mHeight;

    /**
     * Measured child height, read at layout; minus mHeight it gives the fling range.
     */
    private int mChildHeight;

    private OnScrollListener mListener;

    private float x0;

    private float y0;

    // 是否已经判断了滑动的方向
    private boolean mIsJudged = false;

    // 滚动的位置
    private int mScrollPosition = 0;

    public interface OnScrollListener {
        void onScrollChanged(OneScrollView scrollView, int newPosition,
                int oldPosition);
    }

    public OneScrollView(Context context) {
        super(context);
        init(context);
    }

    public OneScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OneScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, this);
        mHandler = new Handler(Looper.getMainLooper());
        mScroller = new OneScroller();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes the child only when there is exactly one; the child gets the full width spec but
        // an unbounded height, so it may be taller than this view.
        if (getChildCount() == 1) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            mChild = getChildAt(0);
            mChild.measure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 1) {
            // Relayout stops any running animation and places the child at mScrollPosition, so the
            // current scroll survives a layout pass.
            mHandler.removeCallbacks(this);
            mHeight = b - t;
            mChildHeight = mChild.getMeasuredHeight();
            mChild.layout(0, mScrollPosition, r, mScrollPosition
                    + mChildHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 实现了横向和纵向的拦截解法
        boolean isTouch = false;
        // Down resets direction judging and goes to the detector here, since onTouchEvent only
        // sees events after interception and the detector needs the down to measure later moves.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x0 = event.getX();
            y0 = event.getY();
            mIsJudged = false;
            mGestureDetector.onTouchEvent(event);
            mHandler.removeCallbacks(this);
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && mScrollPosition > 0) {
            mHandler.removeCallbacks(this);
            // Releasing while pulled past the top (position above zero) hands the scroller the
            // negated position, starts the step loop and steals the up event.
            mScroller.startScroll(-mScrollPosition, 0);
            mHandler.post(this);
            isTouch = true;
        } else if (!mIsJudged
                && (Math.abs(event.getX() - x0) + Math.abs(event.getY() - y0) > 10)) {
            // The first move whose summed x and y distance from the down point exceeds 10 px is
            // intercepted in any direction; mIsJudged limits this to one decision per gesture.
            mIsJudged = true;
            isTouch = true;
        }
        return isTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Same spring-back as in interception, for gestures this view already owns.
        if (event.getAction() == MotionEvent.ACTION_UP && mScrollPosition > 0) {
            mHandler.removeCallbacks(this);
            mScroller.startScroll(-mScrollPosition, 0);
            mHandler.post(this);
        }
        // Returns true so this view stays the target for the rest of the gesture.
        return true;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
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
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // 下拉时的滑动系数
        final float scale = 0.3F;
        // Past the top, moves are damped: dragging down 100 px gives distanceY -100, offset(-30)
        // and a position 30 higher.
        if (mScrollPosition > 0) {
            offset((int) (distanceY * scale));
        } else {
            // Stops at the bottom: with mHeight 1000, child bottom 1020 and distanceY 50, 970 is
            // below 1000, so offset(20) lines the child's bottom up with the view's.
            if (mChild.getBottom() - distanceY < mHeight) {
                offset(mChild.getBottom() - mHeight);
            } else {
                offset((int) distanceY);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        mHandler.removeCallbacks(this);
        // Starts a fling from the negated position with the scrollable range (child height minus
        // viewport) and the negated vertical velocity, then runs the step loop.
        mScroller
                .fling(-mScrollPosition, 0, mChildHeight - mHeight,
                        (int) -velocityY);
        mHandler.post(this);
        return true;
    }

    @Override
    public void run() {
        // Each step applies the scroller's delta and reposts; once computeScrollOffset returns
        // false the loop ends by not reposting.
        if (mScroller.computeScrollOffset()) {
            int dy = mScroller.getDy();
            if (dy != 0) {
                offset(dy);
            }
            mHandler.postDelayed(this, INTERVAL);
        }
    }

    private void offset(int dy) {
        // While the new position stays below zero the child moves by -dy; otherwise it is pinned
        // at top 0 and only mScrollPosition keeps growing. From -20 with dy -50 the result is 30:
        // the child's top goes to 0 and the position is stored as 30.
        if (mScrollPosition - dy < 0) {
            mChild.offsetTopAndBottom(-dy);
        } else {
            mChild.offsetTopAndBottom(-mChild.getTop());
        }
        // The listener runs before the field changes, so it gets both the new and old position.
        onScroll(mScrollPosition - dy, mScrollPosition);
        mScrollPosition -= dy;
    }

    public void toEnd() {
        // Moves the child so its bottom meets the viewport bottom.
        offset(mChild.getBottom() - mHeight);
    }

    public int getScrollOffsetY() {
        // Negated, so it is positive when the content is scrolled up: position -100 reads as 100.
        return -mScrollPosition;
    }

    private void onScroll(int newPosition, int oldPosition) {
        if (mListener != null) {
            // Positions are negated for the listener, matching getScrollOffsetY.
            mListener.onScrollChanged(this, -newPosition, -oldPosition);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending step so the main-looper handler stops moving a detached view.
        mHandler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
