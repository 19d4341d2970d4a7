/*
 * Draws with a single Paint, which carries the colour, alpha and colour filter used by draw. Both
 * setters invalidate the drawable so the host view repaints.
 */
package com.qihoo.theten.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Fills the bounds with the colour below a head band of headHeight pixels; the band stays clear
 * but for a small triangle of the colour pointing up from its bottom edge.
 */
public final class ColorBlockDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int headHeight;

    public ColorBlockDrawable(int color, int headHeight) {
        this.headHeight = headHeight;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int top = bounds.top + headHeight;
        canvas.drawRect(bounds.left, top, bounds.right, bounds.bottom, paint);
        // The triangle is headHeight/2 wide and headHeight/4 tall, with its apex headHeight from
        // the left edge. For example, headHeight 40 with bounds at (0,0) gives corners (30,40),
        // (40,30) and (50,40). Below 4 the triangle collapses to nothing.
        int half = headHeight / 4;
        Path triangle = new Path();
        triangle.moveTo(bounds.left + headHeight - half, top);
        triangle.lineTo(bounds.left + headHeight, top - half);
        triangle.lineTo(bounds.left + headHeight + half, top);
        triangle.close();
        canvas.drawPath(triangle, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the head band is left unpainted.
        return PixelFormat.TRANSLUCENT;
    }
}
