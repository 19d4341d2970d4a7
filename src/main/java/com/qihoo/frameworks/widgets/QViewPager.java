/*
 * A ViewPager that leaves horizontal swipes to embedded horizontal scrollers.
 */
package com.qihoo.frameworks.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.qihoo.frameworks.widgets.horizontallistview.HorizontalListView;

public class QViewPager extends ViewPager {

	private static final String TAG = "QViewPager";

	private static void log(String msg) {
	}

	public QViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// ViewPager asks canScroll before taking a drag. Answering true for these two view types
		// hands them the swipe whatever the direction or their scroll position, and the view also
		// takes focus.
		if (v instanceof HorizontalScrollView || v instanceof HorizontalListView) {
			v.requestFocus();
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}


}
