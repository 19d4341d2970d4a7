package com.qihoo.frameworks.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A ScrollView whose first child can be dragged past the top or bottom edge. dispatchTouchEvent
 * records the edges on ACTION_DOWN and shifts the child on ACTION_MOVE, with the offset measured
 * from originalRect, which onLayout saves. On ACTION_UP it starts the load-more poll through
 * QScrollHandler and restores the child: a child pulled down is stepped back by the handler, and a
 * child pulled up is animated back. Both QScrollHandler and ScrollAnimationListener read the
 * package-visible fields.
 */
public class QScrollView extends ScrollView {

    public static final boolean ENABLED = true;

    /**
     * Gives the spring-back animation length in milliseconds, and divided by 60 it gives the 5 ms
     * load-more poll interval.
     */
    public static final int ANIMATION_DURATION = 300;

    private static final String TAG = "QScrollView";

    static final int MSG_LOAD_MORE = 1001;
    static final int MSG_BACK_TO_TOP = 1002;
    /**
     * Holds the scrollY seen at the last load-more poll; QScrollHandler compares each new poll
     * against it.
     */
    float lastScrollY;

    /**
     * Turns finger travel into child offset: a 200 px drag moves the child 60 px.
     */
    private static final float PULL_RATIO = 0.3f;


    private OnScrollChangedListener scrollChangedListener = null;

    /**
     * [overScrollListener] Handle Top/Bottom Over Scroll Event
     */
    public OverScrollListener overScrollListener;

    private TextView footerText;
    private TextView headerText;

    public QScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Remove Native Scroll Shadow.
        setFadingEdgeLength(0);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * 设置ScrollView滚动监听
     *
     * @param scrollChangedListener
     */
    public final void setOnScrollChangedListener(
            OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the vertical position t reaches the listener; horizontal values are dropped.
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(this, t);
        }
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    /**
     * Returning 0 stops ScrollView from scrolling by itself to bring a focused child's rectangle
     * on screen.
     */
    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        return 0;
    }

    /**
     * Built with the default Handler constructor, so it is tied to the looper of the thread that
     * creates the view.
     */
    Handler handler = new QScrollHandler(this);

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        switch (action) {

            case MotionEvent.ACTION_MOVE:


                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        return super.onTouchEvent(ev);
    }


    private void setHeaderText(TextView header) {
        headerText = header;
    }

    private void setFooterText(TextView footer) {
        footerText = footer;
    }

    /**
     * Holds the first child, set only when inflation finishes. If it stays null,
     * dispatchTouchEvent passes every event straight to ScrollView.
     */
    View contentView;

    /**
     * Records where the child rests after the last layout pass; every drag and restore is placed
     * relative to this rect.
     */
    Rect originalRect = new Rect();

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (contentView != null) {
            // Taken after super.onLayout, so it records the resting position. Drags call
            // contentView.layout directly, which does not run this method.
            originalRect.set(contentView.getLeft(), contentView.getTop(),
                    contentView.getRight(), contentView.getBottom());
        }
    }

    private boolean atTop = false;
    private boolean atBottom = false;
    /**
     * Set when a drag has actually moved the child; ACTION_UP restores the child only when it is
     * true.
     */
    private boolean moving = false;
    /**
     * downY and downX are package-visible so ScrollAnimationListener can read downY after the
     * gesture.
     */
    float downY;
    float downX;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (contentView == null) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                atTop = isAtTop();
                atBottom = isAtBottom();
                downY = event.getY();
                downX = event.getX();
                break;

            case MotionEvent.ACTION_UP:
                // ANIMATION_DURATION / 60 is 5 ms in integer math, so polling starts 5 ms after
                // every release. A poll still running from an earlier release is dropped first.
                handler.removeMessages(MSG_LOAD_MORE);
                handler.sendMessageDelayed(handler.obtainMessage(MSG_LOAD_MORE, this), ANIMATION_DURATION / 60);
                if (moving) {
                    String x = "originaltop " + originalRect.top + " nowtop" + contentView.getTop();
                    // A larger top means the child was pulled down. That case is stepped back by
                    // the handler so the listener sees each position; a pull up is animated
                    // instead.
                    if (originalRect.top < contentView.getTop()) {
                        handler.sendEmptyMessage(MSG_BACK_TO_TOP);
                    } else {
                        // The deltas match the drag when originalRect.top is 0. If the child was
                        // pulled to -60, it is laid out at 0 and drawn 60 px higher, then slides
                        // into place.
                        TranslateAnimation animation = new TranslateAnimation(
                                0, 0, contentView.getTop(), originalRect.top);
                        animation.setDuration(ANIMATION_DURATION);
                        contentView.startAnimation(animation);
                        animation
                                .setAnimationListener(new ScrollAnimationListener(this, event));
                        // The child is placed back immediately, and the animation only changes how
                        // it is drawn on the way back.
                        contentView.layout(originalRect.left, originalRect.top,
                                originalRect.right, originalRect.bottom);
                    }
                    // Clearing the flags makes the next gesture test the edges again.
                    atTop = false;
                    atBottom = false;
                    moving = false;
                }

                break;

            case MotionEvent.ACTION_MOVE:

                // Until an edge is reached, the start point and edge flags are refreshed on every
                // move. The pull is then measured from the point where the edge was reached, not
                // from where the finger went down.
                if (!atTop && !atBottom) {
                    downY = event.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                    break;
                }

                int deltaY = (int) (event.getY() - downY);

                // && binds tighter than ||, so the last term is (atBottom && atTop). When the
                // content is shorter than the view, both flags are true and a drag in either
                // direction pulls.
                boolean condition = ((atTop && deltaY > 0)
                        || (atBottom && deltaY < 0) || atBottom
                        && atTop);

                // Only follow mostly vertical drags.
                if (condition && Math.abs(deltaY) > Math.abs(event.getX() - downX)) {
                    int offset = (int) (deltaY * PULL_RATIO);

                    // Only downward pulls, where the offset is positive, are reported to the
                    // listener.
                    if (offset > 0 && overScrollListener != null) {
                        overScrollListener.onOverScrollOffset(offset);
                    }

                    contentView.layout(originalRect.left,
                            originalRect.top + offset, originalRect.right,
                            originalRect.bottom + offset);
                    moving = true;
                }
                break;
        }
        // Every event still goes to ScrollView, so normal scrolling runs alongside the shift.
        return super.dispatchTouchEvent(event);

    }

    private boolean isAtTop() {
        // This is also true whenever the content does not fill the viewport. For example, 500 px
        // of content in an 800 px view is always at the top.
        return getScrollY() == 0
                || contentView.getHeight() < getHeight() + getScrollY();
    }

    private boolean isAtBottom() {
        // With 2000 px of content, an 800 px view and scrollY 1200, the test is 2000 <= 2000,
        // which is true.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }

    /**
     * 设置监听ScrollView的回调接口
     *
     * @param overScrollListener
     */
    public final void setOverScrollListener(OverScrollListener overScrollListener) {
        this.overScrollListener = overScrollListener;
    }

    /**
     * In this code, only onOverScrollOffset and onLoadMore are called on this listener.
     */
    public interface OverScrollListener {

        void onBackToTop();

        void onOverScrollTop();

        void onPullRelease();

        /**
         * @param deltadY current offset of the content view
         */
        void onOverScrollOffset(int deltadY);

        void onOverScrollBottom();

        /**
         * Called by QScrollHandler once scrolling has settled after a release.
         */
        void onLoadMore();
    }


    /**
     * 重写OnScrollChangedListener接口，使外界可以监听到ScrollView滚动
     */
    public interface OnScrollChangedListener {
        public void onScrollChanged(QScrollView scrollView, int scrollY);
    }

    /**
     * The body is empty, so log calls do nothing.
     */
    static void log(String str) {
    }
}
