/*
 * Lays calendar items out in a fixed grid of six columns by four rows and draws them. The view
 * size comes from two dimension resources. setItems gives each item its cell size and position in
 * row-major order and calls its layout, after which onDraw hands drawing to each item.
 */
package com.qihoo.theten.zone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.qihoo.theten.R;
import com.qihoo.theten.zone.calender.CalendarItem;

import java.util.ArrayList;

public class ReadCalendarView extends View {
    public static final int ROWS = 4;
    public static final int COLUMNS = 6;
    public static int[] COLORS = {Color.parseColor("#49bf67"), Color.parseColor("#00acec"), Color.parseColor("#caa062"),
            Color.parseColor("#74aff3"), Color.parseColor("#f65b53"), Color.parseColor("#30bea1"),
            Color.parseColor("#fcbc2a"), Color.parseColor("#e77fd5"), Color.parseColor("#956412"), Color.parseColor("#f9ab38")};

    public ArrayList<CalendarItem> items = new ArrayList<>();
    private int width;
    private int height;
    private int cellWidth;
    private int cellHeight;

    public ReadCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        width = context.getResources().getDimensionPixelSize(R.dimen.calendar_w);
        height = context.getResources().getDimensionPixelSize(R.dimen.calendar_h);
        // Integer division drops any remainder, so a width that is not a multiple of 6 leaves a
        // few pixels unused at the right.
        cellWidth = width / 6;
        cellHeight = height / 4;
        Log.d("lena", "wstep " + cellWidth + "_hstep " + cellHeight);

    }

    public void setItems(ArrayList<CalendarItem> items) {
        // The given list itself is kept, and its items are changed in place.
        this.items = items;

        for (int i = 0; i < this.items.size(); i++) {
            CalendarItem item = this.items.get(i);
            item.width = cellWidth;
            item.height = cellHeight;
            // In row-major placement item 7 lands at column 1, row 1, so x is cellWidth and y is
            // cellHeight; items after the 24th get rows beyond the fourth.
            item.x = (i % COLUMNS) * cellWidth;
            item.y = (i / COLUMNS) * cellHeight;
            item.layout();
        }


        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Each item draws itself at the x, y and size assigned in setItems.
        if (items.size() > 0) {
            for (CalendarItem item : items) {
                item.draw(canvas);
            }

        }

    }


}
