/*
 * Makes a ListView report its full height so that it fits inside a scrolling parent.
 */
package com.qihoo.frameworks.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * listview嵌套在scrollview中 修改listview高了自适应
 */
public class InScrollListView extends ListView {
	// 构造函数
	public InScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InScrollListView(Context context) {
		super(context);
	}

	public InScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * An AT_MOST spec with a huge limit lets the list measure every row and take their total
	 * height, so the outer scroll view does the scrolling. The size is shifted right by 2 because
	 * MeasureSpec keeps the mode in the top two bits.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
						MeasureSpec.AT_MOST));
	}
}
