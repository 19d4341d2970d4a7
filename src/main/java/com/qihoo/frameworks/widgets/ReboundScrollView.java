/*
 * Makes a ScrollView's single child follow vertical drags past either end and spring back on
 * release. dispatchTouchEvent keeps state across one gesture: ACTION_DOWN records which edges are
 * reached and the start y, ACTION_MOVE shifts the child from the rect saved by onLayout by half
 * the drag, and ACTION_UP animates the child and lays it back. Every event is still passed on to
 * ScrollView.
 */
package com.qihoo.frameworks.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * 可上下拉动回弹的ScrollView
 */
public class ReboundScrollView extends ScrollView {

    private static final String TAG = "ElasticScrollView";
    /**
     * A 100 px drag moves the child 50 px.
     */
    private static final float PULL_RATIO = 0.5f;
    private static final int ANIMATION_DURATION = 300;

    private View contentView;
    private float downY;
    private Rect originalRect = new Rect();

    private boolean atTop = false;
    private boolean atBottom = false;
    private boolean pulled = false;

    /**
     * Only the attribute constructor is public, so instances come from inflation, which is what
     * sets contentView through onFinishInflate.
     */
    private ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Records the child's resting bounds after super lays it out. Pull offsets and the restore
        // both use this rect.
        if (contentView != null) {
            originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If contentView is null, do nothing.
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }
        // Pull the scroll view dependent on different events
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                atTop = isAtTop();
                atBottom = isAtBottom();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Only pull when the content is at the top or the bottom.
                if (atTop || atBottom) {
                    // Measured from the point where an edge was first reached, not from the
                    // original touch-down.
                    int deltaY = (int) (ev.getY() - downY);
                    // Pull down at the top, pull up at the bottom, or either
                    // way when both apply.
                    boolean condition = ((atTop && deltaY > 0)
                            || (atBottom && deltaY < 0) || (atBottom && atTop));
                    if (condition) {
                        int offset = (int) (deltaY * PULL_RATIO);
                        // Only the child is moved, with its height unchanged; ScrollView's own
                        // scroll position is not touched.
                        contentView.layout(originalRect.left, originalRect.top + offset,
                                originalRect.right, originalRect.bottom + offset);
                        pulled = true;
                    }
                } else {
                    // Until an edge is reached, the start point follows the finger, so a pull
                    // begins with an offset of 0.
                    downY = ev.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The flags are reset only after a pull. A tap or plain scroll leaves them set,
                // but the next ACTION_DOWN recomputes them.
                if (pulled) {
                    // animation for scroll back
                    TranslateAnimation ta = new TranslateAnimation(0, 0,
                            contentView.getTop(), originalRect.top);
                    ta.setDuration(ANIMATION_DURATION);
                    contentView.startAnimation(ta);
                    // layout to original
                    contentView.layout(originalRect.left, originalRect.top,
                            originalRect.right, originalRect.bottom);
                    // reset the flag
                    atTop = false;
                    atBottom = false;
                    pulled = false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);

    }

    private boolean isAtTop() {
        // This is also true when the content does not fill the viewport, so short content counts
        // as at the top.
        return getScrollY() == 0
                || contentView.getHeight() < getHeight() + getScrollY();
    }

    private boolean isAtBottom() {
        // With 1500 px of content, a 600 px view and scrollY 900, the test is 1500 <= 1500, so the
        // view is at the bottom.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }
}
