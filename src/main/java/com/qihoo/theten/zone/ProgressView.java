/*
 * Draws a circular progress ring made of a faint filled disc, a gray outline and a red arc whose
 * sweep in degrees is the progress value. The attribute constructor sizes the ring from a
 * dimension resource. setProgress stores a value and redraws, while animateTo records a target and
 * posts a delayed update message to the handler.
 */
package com.qihoo.theten.zone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo.theten.R;

public class ProgressView extends View {
    private int centerX;
    private int centerY;
    private Context context;
    private int radius;
    private int ringPadding = 5;
    Paint paint;
    private int strokeWidth = 4;
    private int startAngle = 270;
	int unused = 20;

    public static final int DEFAULT_SIZE = 40;

    /**
     * Leaves centerX, centerY and radius at zero, since only the attribute constructor reads the
     * size dimension.
     */
    public ProgressView(Context context) {
        super(context);
        this.context = context;
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 40-pixel dimension gives a center at 20, 20 and a radius of 15 after the 5-pixel
        // padding.
        centerX = (int) context.getResources().getDimension(R.dimen.progress_cicrle) / 2;
        centerY = (int) context.getResources().getDimension(R.dimen.progress_cicrle) / 2;
        radius = centerX - ringPadding;
        this.context = context;
    }

    int targetProgress = 0;

    public void animateTo(int target) {
        targetProgress = target;
        // The update is posted 100 ms later; each call overwrites targetProgress, so only the
        // latest target is kept.
        handler.sendEmptyMessageDelayed(MSG_UPDATE, 100);
    }

    Handler handler = new ProgressHandler(this);

    int progress = 0;

    public static final  int MSG_UPDATE=1001;

    public void setProgress( int progress) {
        this.progress = progress;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // A new Paint is made every frame; the STROKE style set for the outline carries over to
        // the arc.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#22ffffff"));
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(centerX, centerY, radius + 1, paint);

        int sx = (int) (centerX + radius * Math.sin(progress * Math.PI / 180));
        int sy = (int) (centerY - radius * Math.cos(progress * Math.PI / 180));
        // With center 20, radius 15 and stroke 4, the arc's oval runs from 3 to 37 on both axes.
        RectF rectF = new RectF(ringPadding - strokeWidth / 2, ringPadding - strokeWidth / 2, centerX + radius + strokeWidth / 2, centerY + radius + strokeWidth / 2);

        paint.setColor(Color.RED);
        paint.setStrokeWidth(strokeWidth);
        // Start angle 270 is the top of the circle and the sweep runs clockwise, so progress 90
        // paints the top-right quarter; useCenter false draws only the arc stroke.
        canvas.drawArc(rectF, startAngle, progress, false, paint);

    }

}
