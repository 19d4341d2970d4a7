/*
 * Draws a square animation of expanding center rings, a pulsing heart and up to ten colored tag
 * bubbles. setData assigns each tag a fixed slot of angle, size and distance from center, then
 * sorts the tags so those nearer the center come first. start posts run on the main looper every
 * 10 ms; run turns wall-clock time since start into the wave, heart and tag scales and calls
 * invalidate, and onDraw paints rings, tags and heart in that order. Tags stay hidden until
 * startTag; the finish listener fires once after four seconds when the last tag has fully
 * expanded.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.theten.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 水波标签云
 *
 */
public class TagWaveView extends View implements Runnable {

    // 视图的宽度
    private int mWidth;

    /**
     * Height from the last layout; it centers the drawing and scales tag y distances.
     */
    private int mHeight;

    /**
     * Main-looper handler that runs the animation loop.
     */
    private Handler mHandler;

    private Paint mPaint;

    /**
     * Cleared right after it fires, so each listener is called at most once.
     */
    public OnFinishListener mOnFinishListener;

    /**
     * Wall-clock time when start was called; the ring and heart timelines count from it.
     */
    private long mStartTime;

    /**
     * 0 until startTag; only then do the tags start to expand.
     */
    public long mTagStartTime = 0;

    // 水波持续时间
    private static final float WAVE_DURATION = 3000;

    // 半径，最大
    private int mOuterRadius;

    // 半径，最小
    private int mInnerRadius;

    // 水波状态
    private float mWavePercent;

    // 爱心半径
    private int mHeartRadius;

    // 爱心缩放比率
    private static final float HEART_SCALE = 0.05F;

    /**
     * Decoded once at creation and drawn scaled to the current heart radius.
     */
    private Bitmap mHeartBitmap;

    // 中心圈颜色alpha值
    private static final int CENTER_WAVE_START_ALPHA = 34;

    // 标签云List
    private List<WaveTag> mWaveTagList = new ArrayList<WaveTag>(0);

    /**
     * Current size factor for each tag, parallel to mWaveTagList after sorting; 0 hides a bubble.
     */
    private float mTagScale[];

    // 角度固定值
    private static final float[] DEGREE_ARRAY = {
            98, -76, 171, 33, -3, -46, -100, 60, 134, -139,
    };

    // 直径固定值
    private static final float[] RADIUS_ARRAY = {
            0.15278f, 0.13194f, 0.125f, 0.125f, 0.125f, 0.11806f, 0.10417f, 0.09722f, 0.09722f,
            0.09722f
    };

    // 距离固定值（坐标原点为视图中心点）与视图宽度比
    private static final float[] DISTANCE_ARRAY = {
            0.38194f, 0.19444f, 0.30556f, 0.24722f, 0.33333f, 0.37222f, 0.38889f, 0.36667f,
            0.18889f, 0.32917f,
    };

    /**
     * 标签对象
     */
    public static final class WaveTag implements Comparable {

        /**
         * 标签文字
         */
        public String text;

        /**
         * 色值
         */
        public int color;

        /**
         * 角度
         */
        public float degree;

        /**
         * 球体大小
         */
        public float radiusRatio;

        /**
         * 距离中心距离与视图尺寸比率
         */
        public float distanceRatio;

        /**
         * Orders by distance from center; the difference times 1000 is cut to an int, so distances
         * closer than 0.001 compare equal, while 0.38194 against 0.19444 gives 187.
         */
        @Override
        public final int compareTo(Object another) {
            WaveTag anotherWaveTag = (WaveTag) another;
            return (int) ((distanceRatio - anotherWaveTag.distanceRatio) * 1000);
        }

        /**
         * Same comparison as compareTo, typed for WaveTag.
         */
        private int compareDistance(WaveTag another) {
            return (int) ((distanceRatio - another.distanceRatio) * 1000);
        }
    }

    public TagWaveView(Context context) {
        super(context);
        init(context);
    }

    public TagWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagWaveView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // One anti-aliased paint is shared by all drawing; each draw step sets its own style and
        // color first.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandler = new Handler(Looper.getMainLooper());
        mHeartBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ico_loading_heart);
    }

    public void setData(List<WaveTag> waveTags) {
        // A null list is treated as no tags.
        if (waveTags == null) {
            waveTags = new ArrayList<WaveTag>(0);
        }
        // Keeps at most as many tags as there are fixed slots (ten).
        if (waveTags.size() > DEGREE_ARRAY.length) {
            waveTags.removeAll(waveTags.subList(DEGREE_ARRAY.length, waveTags.size()));
        }
        // The caller's list itself is kept, trimmed and edited in place.
        mWaveTagList = waveTags;

        mTagScale = new float[mWaveTagList.size()];
        for (int i = 0; i < mTagScale.length; i++) {
            // 根据标签云个数分配角度、半径系数、距离系数。
            WaveTag waveTag = mWaveTagList.get(i);
            // Slot i takes the i-th entry of each fixed array; text is cut to four characters.
            waveTag.text = proceed(waveTag.text);
            waveTag.degree = DEGREE_ARRAY[i];
            waveTag.radiusRatio = RADIUS_ARRAY[i];
            waveTag.distanceRatio = DISTANCE_ARRAY[i];
            mTagScale[i] = 0;
        }
        // Sorting after the slots are assigned means the staggered expansion follows distance: the
        // tag nearest the center grows first.
        Collections.sort(mWaveTagList);
    }

    private String proceed(String tag) {
        String ret;
        // Texts longer than four characters keep their first four; shorter ones are returned as
        // they are.
        int count = tag.length();
        if (count > 4) {
            ret = tag.substring(0, 4);
        } else {
            ret = tag;
        }
        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the measured width for both sides, so the view is square.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 宽度设定为整个view的宽度
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Ring and heart sizes follow the width: at 700 px the rings span 87 to 200 px and the
        // heart radius is 35.
        mWidth = right - left;
        mHeight = bottom - top;
        mOuterRadius = (int) (mWidth / 3.5);
        mInnerRadius = (mWidth / 8);
        mHeartRadius = (int) (mWidth * HEART_SCALE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order gives layering: rings at the back, tags over them, the heart disk on top.
        drawWave(canvas);
        drawTag(canvas);
        drawHeart(canvas);
    }

    private void drawWave(Canvas canvas) {
        // 中心水波扩散
        float wavePercent = 0F;
        for (int i = 0; i < 3; i++) {
            // Three rings a third of a cycle apart: at mWavePercent 0.5 their phases are 0.5, 0.17
            // and 0, so the third starts only after the first second.
            wavePercent = Math.max(0, mWavePercent - (float) i / 3) % 1;
            drawCenterCircle(canvas, wavePercent);
        }
    }

    private void drawTag(Canvas canvas) {
        int index = 0;
        for (WaveTag waveTag : mWaveTagList) {
            // Each bubble's size ratio is multiplied by its current expansion factor.
            drawTag(canvas, waveTag.text, waveTag.color, waveTag.degree, waveTag.distanceRatio,
                    waveTag.radiusRatio * mTagScale[index]);
            index++;
        }
    }

    private void drawHeart(Canvas canvas) {
        // A translucent white disk of the inner radius behind the heart.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x66FFFFFF);
        canvas.drawCircle(mWidth / 2, mHeight / 2, mInnerRadius, mPaint);
        // 爱心
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        int heartWidth = mHeartBitmap.getWidth();
        // Scales the bitmap so its width becomes twice mHeartRadius, which the heart timeline
        // changes every frame.
        float heartScale = mHeartRadius * 2.0F / (heartWidth);
        canvas.scale(heartScale, heartScale);
        // Centered horizontally; the height is divided by 2.3 rather than 2, which sets the bitmap
        // a little lower than exact centering.
        canvas.drawBitmap(mHeartBitmap, -heartWidth / 2,
                -mHeartBitmap.getHeight() / (float) (2.3), mPaint);
        canvas.restore();
    }

    private void drawCenterCircle(Canvas canvas, float percent) {
        // The radius runs from inner to outer as percent goes from 0 to 1.
        float currentRadius = mInnerRadius + (mOuterRadius - mInnerRadius)
                * percent;
        // Alpha holds at 34 until percent passes two-thirds, then fades to 0 at 1.
        final int alpha = (int) (CENTER_WAVE_START_ALPHA
                * Math.min(1.0F, 3 * (1 - percent)));
        // White with the computed alpha in the top byte.
        int centerCircleColor = 0xFFFFFF | (alpha << 24);
        mPaint.setColor(centerCircleColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // A stroke twice the growth centered on the radius always starts at the inner circle; at
        // 700 px and percent 0.5 the band spans 87 to 200 px.
        mPaint.setStrokeWidth((currentRadius - mInnerRadius) * 2.0F);
        canvas.drawCircle(mWidth / 2, mHeight / 2, currentRadius, mPaint);
    }

    private void drawTag(Canvas canvas, String tag, int color, float degree, float distance,
            float radius) {
        // Tags that have not started expanding are skipped.
        if (radius == 0) {
            return;
        }
        float angle = (float) Math.toRadians(degree);
        // Angles are in degrees on screen axes, so positive angles turn clockwise; the distance
        // ratio scales with width for x and height for y.
        float x = (float) (mWidth / 2 + mWidth * distance * Math.cos(angle));
        float y = (float) (mHeight / 2 + mHeight * distance * Math.sin(angle));
        // The ratio is a share of half the width: 0.125 at 700 px gives a 43.75 px radius.
        radius = radius * mWidth / 2;
        mPaint.setStyle(Paint.Style.FILL);
        // The tag color is forced opaque.
        mPaint.setColor(0xFF000000 | color);
        canvas.drawCircle(x, y, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // Font size shrinks with text length; a four-character tag goes on two lines, and an empty
        // tag draws only its circle.
        switch (tag.length()) {
            case 1:
            case 2:
                int size = (int) (radius / 1.5F);
                mPaint.setTextSize(size);
                canvas.drawText(tag, x - mPaint.measureText(tag)
                        / 2.0F, y + size / 2.8F, mPaint);
                break;
            case 3:
                size = (int) (radius / 2F);
                mPaint.setTextSize(size);
                canvas.drawText(tag, x - mPaint.measureText(tag)
                        / 2.0F, y + size / 2.8F, mPaint);
                break;
            case 4:
                // Both lines start at the first line's left edge, so the second line lines up with
                // it rather than being centered.
                String text1 = tag.substring(0, 2);
                String text2 = tag.substring(2, 4);
                size = (int) (radius / 1.7F);
                mPaint.setTextSize(size);
                float widthF = mPaint.measureText(text1);
                canvas.drawText(text1, x - widthF / (2.0F), y - size
                        * (0.2F), mPaint);
                canvas.drawText(text2, x - widthF / (2.0F), y + size
                        * (1.0F), mPaint);
                break;
            default:
                break;
        }
    }

    // 没有以任何frame数为基准，估计动画可能存在丢帧的情况。
    @Override
    public void run() {
        // Time comes from the wall clock on every step, so a late step jumps ahead instead of
        // slowing the animation.
        int runTime = (int) (System.currentTimeMillis() - mStartTime);
        makeWaveTimeLine(runTime);
        makeHeartTimeLine(runTime);

        // Tags expand only after startTag has set a start time.
        if (mTagStartTime > 0) {
            long tagRunTime = System.currentTimeMillis() - mTagStartTime;
            makeTagTimeLine((int) tagRunTime);
        }

        invalidate();
        // Reposts every 10 ms until stop.
        mHandler.postDelayed(this, 10);

        // 当动画时间大于4秒，所有标签云已展开完成，且回调已存在时进行回调
        if (runTime > 4000 && isAnimationFinished() && mOnFinishListener != null) {
            // The listener is dropped after firing so the loop does not call it again.
            mOnFinishListener.onWaveFinished();
            mOnFinishListener = null;
        }
    }

    /**
     * True only after setData and once the last tag's factor is exactly 1, which getTagScale
     * returns at or after its full 500 ms; without startTag a non-empty list never finishes.
     */
    private boolean isAnimationFinished() {
        // With no tags there is nothing left to expand.
        return mTagScale != null && (mTagScale.length == 0
                || mTagScale[mTagScale.length - 1] == 1.0f);
    }

    // 中心水波扩张的时间轴
    private void makeWaveTimeLine(int runTime) {
        // After the first 3000 ms the value cycles through 1 to 2 so all three rings stay active:
        // 4500 ms gives 1.5.
        if (runTime > WAVE_DURATION) {
            mWavePercent = 1 + (runTime % WAVE_DURATION) / (WAVE_DURATION);
        } else {
            // 0-1
            mWavePercent = (runTime) / (WAVE_DURATION);
        }
    }

    // 爱心跳动
    private void makeHeartTimeLine(int runTime) {
        float maxRaidus = mWidth * HEART_SCALE;
        // Java's remainder keeps the sign, so in the first second the value is negative and the
        // heart stays at full size; after that each 1000 ms cycle pulses.
        runTime = (runTime - 1000) % 1000;
        float iconTime = (float) runTime;
        float iconDuration = 1000F;
        mHeartRadius = (int) (maxRaidus * getHeartScale(iconTime / iconDuration));
    }

    // 跳动的爱心缩放值
    private float getHeartScale(float percent) {
        float scale = 1;
        // The pulse dips from 1 to 0.82, rises to 1.16, drops to 0.92 and settles back at 1 by
        // mid-cycle; each piece meets the next, and the second half stays at 1.
        if (percent >= 0 && percent < 0.2) {
            scale = 1 + -0.9F * percent;
        } else if (percent >= 0.2 && percent < 0.3) {
            scale = 3.4F * percent + 0.14F;
        } else if (percent >= 0.3 && percent < 0.4) {
            scale = -2.4F * percent + 1.88F;
        } else if (percent >= 0.4 && percent < 0.5) {
            scale = 0.8F * percent + 0.6F;
        }
        return scale;
    }

    // 标签云展开的时间轴
    private void makeTagTimeLine(int runTime) {
        // Tag i starts 200 ms after tag i-1 and takes 500 ms to grow: 600 ms after startTag, tag 0
        // is at 1, tag 1 at 1.017, tag 2 at 0.4 and the rest at 0.
        for (int i = 0; i < mTagScale.length; i++) {
            mTagScale[i] = getTagScale((float) (runTime - i * 200) / 500);
        }
    }

    // 标签云直径缩放值
    private float getTagScale(float percent) {
        // Clamped to 0 before the start and 1 after the end; in between the curve overshoots, with
        // 0.5 giving 0.924 and 0.8 giving 1.017.
        if (percent < 0) {
            return 0;
        } else if (percent > 1) {
            return 1;
        } else {
            // Y = X + 1.2 * (1 - X) * Sin(π * X * X)

            double G = Math.sin(Math.PI * percent * percent);
            float Y = (float) ((1 - percent) * 1.2 * G + percent);
            return Y;
        }
    }

    /**
     * enter tag expanding process
     */
    public void startTag() {
        // Records when tag expansion begins.
        mTagStartTime = System.currentTimeMillis();
    }

    public void start() {
        // The start time is set after the post; run only sees it when the looper runs the posted
        // step.
        mHandler.post(this);
        mStartTime = System.currentTimeMillis();
    }

    public void stop() {
        // Removes the pending step, which stops the animation loop.
        mHandler.removeCallbacks(this);
    }

    /**
     * 动画结束监听（接口）
     * 
     * @see #setOnFinishListener(OnFinishListener)
     *
     */
    public interface OnFinishListener {

        /**
         * 动画结束时回调
         */
        void onWaveFinished();
    }

    /**
     * 设置动画结束监听
     * 
     * @param listener
     *            动画结束监听
     */
    public void setOnFinishListener(OnFinishListener listener) {
        // The listener is called once, on the step where the animation first counts as finished.
        mOnFinishListener = listener;
    }
}
