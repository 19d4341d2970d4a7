/*
 * Turns a ListView into a tag detail page with an inflated header (image plus content block) and a
 * footer, where pulling the fully shown header down enlarges its image and release springs it
 * back. getHeaderOverlap, the header's bottom minus the content block's height, drives the whole
 * effect: onScroll uses it for image parallax, onTouchEvent uses it to decide when to stretch, and
 * ScaleRunnalable starts its return from it. The list registers itself as its own scroll listener
 * and forwards both callbacks to the listener callers set.
 */
package com.qihoo.theten.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qihoo.theten.R;

public class TagDetailView extends ListView implements AbsListView.OnScrollListener {

    private RelativeLayout headerLayout;
    private ImageView headerImage;
    private LinearLayout contentLayout;
    private FrameLayout footerView;
    private int headerHeight;
    private Context mContext;
    /**
     * One interpolator instance is shared by every view of this class for the spring-back curve.
     */
    private static final Interpolator sScaleInterpolator = new QuintOutInterpolator();
    private ScaleRunnalable scaleRunnable;

    /**
     * -1 means no tracked touch; moves refill it from the event, and each stretch step moves it to
     * the current y so the next step measures only the new motion.
     */
    float touchY = -1;
    /**
     * Header image height over headerHeight at the last stretch step; taken from the overlap on
     * down, -1 after release.
     */
    float pullRatio = -1;
    float pendingY = -1;

    /**
     * Id of the pointer whose y touchY follows; -1 after release.
     */
    int pointerId = -1;

    /**
     * Shrinks the stretched header image back to headerHeight over a set duration, one step per
     * posted message.
     */
    class ScaleRunnalable implements Runnable {
        boolean mIsFinished;
        long mStartTime;
        long mDuration;
        float mScale;

        public ScaleRunnalable() {
            // Starts finished so a stray run does nothing before startAnimation.
            mIsFinished = true;
        }

        public void abortAnimation() {
            mIsFinished = true;
        }

        public boolean isFinished() {
            return mIsFinished;
        }

        @Override
        public void run() {
            // Aborting only sets the flag; the next queued run stops here and does not repost.
            if (mIsFinished)
                return;

            // Overlap 600 over headerHeight 400 gives mScale 1.5. With the interpolator at 0.5, scale
            // is 1.25 and the image is 500 px tall. Frames repost through post until scale reaches 1.
            if (mScale > 1.0) {
                float now = SystemClock.uptimeMillis();
                // Progress is elapsed uptime over duration, so the shrink follows the clock, not
                // the count of frames.
                float progress = (now - mStartTime) / (float) mDuration;
                float scale = mScale - (mScale - 1.0f) * sScaleInterpolator.getInterpolation(progress);
                ViewGroup.LayoutParams layoutParams = headerImage.getLayoutParams();

                if (scale > 1.0f) {
                    layoutParams.height = (int) (scale * headerHeight);
                    headerImage.setLayoutParams(layoutParams);
                    TagDetailView.this.post(this);
                    return;
                }
                // Once the scale reaches 1 the loop stops without reposting.
                mIsFinished = true;
            }
        }

        public void startAnimation(long duration) {
            mStartTime = SystemClock.uptimeMillis();
            mDuration = duration;
            // The starting scale is the overlap at release in header heights.
            mScale = ((float) getHeaderOverlap() / (float) headerHeight);

            mIsFinished = false;
            TagDetailView.this.post(this);
        }
    }

    public TagDetailView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public TagDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public TagDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    private void initViews() {
        // Inflated without attaching, then added as the list header; the image, content block and
        // triangle view are found inside it.
        headerLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.tag_header, this, false);
        headerImage = (ImageView) headerLayout.findViewById(R.id.theten_tag_header_image);
        contentLayout = (LinearLayout) headerLayout.findViewById(R.id.tag_content);
        ImageView iv_headTriangle = (ImageView) headerLayout.findViewById(R.id.iv_triangleHeadDrawable);
        int headHeight = getResources().getDimensionPixelOffset(R.dimen.home_item_head_height);
        iv_headTriangle.setImageDrawable(new ColorBlockDrawable(0xffffffff, headHeight));
        addHeaderView(headerLayout);

        footerView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.part_home_more_footer, this, false);
        addFooterView(footerView);

        scaleRunnable = new ScaleRunnalable();
        // Goes to super because the override below only stores the caller's listener, which keeps
        // this internal listener in place.
        super.setOnScrollListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Captured once the image has a nonzero height and never updated, so later stretching does
        // not change the base height.
        if (headerHeight == 0) {
            headerHeight = headerImage.getHeight();
        }
    }

    private OnScrollListener scrollListener;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        // Parallax: the amount of header scrolled off moves the image content down by 65% of it,
        // so with headerHeight 400 and overlap 300 the image scrolls to y -65.
        float absScale = headerHeight - getHeaderOverlap();
        if (absScale > 0 && absScale < headerHeight) {
            double scale = absScale * 0.65;
            headerImage.scrollTo(0, -(int) scale);
        } else {
            // Outside that range the image goes back to offset 0, but only if it is not there
            // already.
            if (headerImage.getScrollY() != 0) {
                headerImage.scrollTo(0, 0);
            }
        }
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_OUTSIDE:

                // A new touch cancels the spring-back so the finger takes over the current size.
                if (!(scaleRunnable.mIsFinished)) {
                    scaleRunnable.abortAnimation();
                }
                touchY = event.getY();
                pointerId = event.getPointerId(0);

                // Taken from the overlap, so a touch that lands mid-spring-back resumes from the
                // current stretch.
                pullRatio = ((float) getHeaderOverlap() / headerHeight);
                break;

            case MotionEvent.ACTION_UP:
                pointerId = -1;
                touchY = -1;
                pendingY = -1;
                pullRatio = -1;
                // Releasing with the header fully shown starts a 200 ms return to the base height.
                if (getHeaderOverlap() >= headerHeight) {
                    scaleRunnable.startAnimation(200L);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                try {
                    // Filled here when no down was seen for this gesture.
                    if (touchY == -1) {
                        touchY = event.getY();
                    }
                    // Stretching applies only while the header is fully shown; otherwise touchY
                    // just follows the finger.
                    if (getHeaderOverlap() >= headerHeight) {
                        ViewGroup.LayoutParams mLayoutParams = headerImage.getLayoutParams();
                        float mCurrentRatio = (event.getY() - touchY + getHeaderOverlap())
                                / (float) headerHeight;
                        // Finger motion is halved: headerHeight 400, overlap 400, pullRatio 1.0
                        // and an 80 px drag give current 1.2 and displayScale 1.1, so the image
                        // becomes 440 px and the event is consumed.
                        float displayScale = (mCurrentRatio - pullRatio) / 2 + pullRatio;
                        // Once stretched, every move resizes the image and never goes below the
                        // base ratio of 1.
                        if (pullRatio > 1.0) {
                            pullRatio = Math.max(displayScale, 1.0F);
                            mLayoutParams.height = (int) (headerHeight * pullRatio);
                            headerImage.setLayoutParams(mLayoutParams);
                            touchY = event.getY();
                            return true;
                        } else if (displayScale < pullRatio) {
                            // At rest size, an upward push restores the base height and lets the
                            // list scroll normally.
                            mLayoutParams.height = headerHeight;
                            headerImage.setLayoutParams(mLayoutParams);
                            return super.onTouchEvent(event);
                        } else {
                            pullRatio = Math.max(displayScale, 1.0F);
                            mLayoutParams.height = (int) (headerHeight * pullRatio);
                            headerImage.setLayoutParams(mLayoutParams);
                            touchY = event.getY();
                            return true;
                        }
                    } else {
                        touchY = event.getY();
                    }
                } catch (Exception e) {
                    // Failures in the stretch step are printed and the event falls through to the
                    // list.
                    e.printStackTrace();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Cancel only re-reads the y and id at the action index and leaves the stretch
                // state as it is.
                int index = event.getActionIndex();
                touchY = event.getY(index);
                pointerId = event.getPointerId(index);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                try {
                    int mActionIndex = event.getAction();
                    // Shifting the action right by 8 gives the index of the pointer that just went
                    // down.
                    int mActionPointerIndex = mActionIndex >> 8;
                    int mDownPointerId = event.getPointerId(mActionPointerIndex);
                    if (mDownPointerId == pointerId && mActionPointerIndex != 0) {
                        touchY = event.getY(0);
                        pointerId = event.getPointerId(0);
                    }
                    // If the tracked id is not in the event, findPointerIndex gives -1 and getY
                    // throws; the catch absorbs it.
                    touchY = event.getY(event.findPointerIndex(pointerId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;

        }

        // Except for consumed stretch steps, every event also reaches ListView's own handling.
        return super.onTouchEvent(event);

    }

    private void onSecondaryPointerUp(MotionEvent event) {
        // Decodes the pointer index as above; when the tracked pointer is not the first, tracking
        // moves to pointer 0.
        int pointerIndex = event.getAction() >> 8;
        if (event.getPointerId(pointerIndex) == pointerId && pointerIndex != 0) {
            touchY = event.getY(0);
            pointerId = event.getPointerId(0);
        }
    }

    private void endScaling() {
        // Same release rule as ACTION_UP: spring back only when the header is fully shown.
        if (getHeaderOverlap() >= headerHeight) {
            scaleRunnable.startAnimation(200L);
        }
    }

    private void resetTouchState() {
        // Returns all touch fields to their no-touch value of -1.
        pointerId = -1;
        touchY = -1;
        pendingY = -1;
        pullRatio = -1;
    }

    public final int getHeaderOverlap() {
        // The header's bottom edge less the content block's measured height; it equals
        // headerHeight when the header is exactly fully shown and grows as the image stretches.
        return headerLayout.getBottom() - contentLayout.getMeasuredHeight();
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the caller's listener for forwarding and leaves the internal registration in
        // place.
        this.scrollListener = l;
    }
}
