/*
 * Draws a ring of numbered circles on a SurfaceView's surface. On surface creation it takes the
 * center and ring radius from the surface size. If circle data is already set, it then lays out
 * one point per circle and sends MSG_DRAW to its handler. drawCircles paints every circle in one
 * locked-canvas pass, pairing each CircleData with the CirclePoint at the same index. circleCount
 * and circleRadius are static, so all instances share them.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public class TenCircle extends SurfaceView implements SurfaceHolder.Callback {

    private static final int MSG_DRAW = 1001;
    private static final int MSG_REFRESH = 1002;
    private static final int DEFAULT_SIZE = 40;
    
    public static int circleCount = 12;
    public int centerX = 100;
    public int centerY = 100;
    public int radius = 80;
    private static int circleRadius = 30;
    public ArrayList<CircleData> circleData;
    public ArrayList<CirclePoint> dots = new ArrayList<CirclePoint>();
    
    public Handler handler = new TenCircleHandler(this);
    public SurfaceHolder holder;
    
    public final class CircleData{
        /**
         * False draws only the outline.
         */
        boolean filled;
        int color;
        int value;

        private CircleData() {
        }
    }
    
    public final class CirclePoint{
        int x;
        int y;
        int radius;
        int color;
        int angle;
        int number;
    }
    
    public TenCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Example: a 500 x 300 surface gives center (250, 150), miniWidth 300 - 20 = 280 and
        // radius (280 - 60) / 2 = 110, so the 30-pixel circles stay 10 pixels inside the shorter
        // side.
        centerX = this.getWidth()/2;
        centerY = getHeight()/2;
        int miniWidth = this.getWidth() > this.getHeight() ? getHeight() : this.getWidth();
        miniWidth -= 20;
        radius = (miniWidth - circleRadius*2)/2;
        if(circleData != null){
            buildDots();
            handler.sendEmptyMessage(MSG_DRAW);
        }
    }
    
    /**
     * draw
     */
    public final void drawCircles(){
        // Needs a live surface and at least circleData.size() entries in dots.
        Canvas c = holder.lockCanvas(); 
        c.drawColor(Color.WHITE);
        Paint paint = new Paint();
        for (int i = 0; i < circleData.size(); ++i) {
            CirclePoint p = dots.get(i);
            CircleData data = circleData.get(i);
            paint.setColor(data.color);
            if (!data.filled) {
                paint.setStyle(Style.STROKE);
            }
            c.drawCircle(p.x, p.y, p.radius, paint);
            // The number, and the next circle, start filled again.
            paint.setStyle(Style.FILL);
            // draw number
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true); // 执行图形的抗锯齿
            paint.setFilterBitmap(true);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            // textSizeFor returns 30 for any diameter, so every number has the same size.
            paint.setTextSize(textSizeFor(DEFAULT_SIZE));
            float textWidth = getTextWidth(paint, "" + data.value);
            float textHeight = getTextHeight(paint);
            float textBaseline = getTextBaseline(paint);
            // The point's number is drawn, placed by the width measured for data.value and by the
            // font metrics.
            c.drawText(""+p.number, p.x-textWidth/2, p.y-textHeight/2+textBaseline, paint);
        }
        holder.unlockCanvasAndPost(c);
    }
    
    private static float textSizeFor(int diameter){
        return 30;
    }
    
    private static float getTextWidth(Paint paint, String text){
        return paint.measureText(text);
    }
    
    private static float getTextHeight(Paint paint){
        FontMetrics fm = paint.getFontMetrics();
        // Full line height without leading, rounded up.
        return (float) Math.ceil(fm.descent - fm.ascent); 
    }
    
    private static float getTextBaseline(Paint paint){
        FontMetrics fm = paint.getFontMetrics();
        return fm.leading - fm.ascent;
    }
    
    /**
     * Sets the shared count from the list so buildDots makes one point per entry.
     */
    private void updateCircles(ArrayList<CircleData> data, int radius){
        TenCircle.circleRadius = radius;
        TenCircle.circleCount = data.size();
        this.circleData = data;
        buildDots();
        handler.sendEmptyMessage(MSG_DRAW);
    }
    
    private void buildDots(){
        if(circleData == null){
            return;
        }
        // Rebuilt from scratch, so the points follow the current geometry.
        dots.clear();
        for(int i=0; i<circleCount; i++){
            CirclePoint point = new CirclePoint();
            point.number = i+1;
            // Integer degrees: 12 circles step by 30; 7 step by 51, leaving 54 degrees before the
            // first.
            point.angle = 360/circleCount*i;
            // Angle 0 is straight up, growing clockwise: with 12 circles, number 4 (angle 90)
            // lands at (centerX + radius, centerY).
            point.x = (int) (centerX + radius*Math.sin(point.angle*Math.PI/180));
            point.y = (int) (centerY - radius*Math.cos(point.angle*Math.PI/180));
            point.radius = circleRadius;
            point.color = Color.GREEN;
            dots.add(point);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 1001 is MSG_DRAW, so queued draw requests are dropped with the surface.
        handler.removeMessages(1001);
    }
}
