/*
 * Slides every visible row of the list up from below its bottom edge and blocks all touch input
 * until each slide has ended. animateItems starts one animation per child with this view as the
 * listener and counts them. onAnimationEnd counts down and turns touch back on once the count
 * reaches zero.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class AnimationListView extends ListView implements Animation.AnimationListener {

	private int animatingCount = 0;
	private boolean touchEnabled = true;

	public AnimationListView(Context context) {
		super(context);
	}

	public AnimationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final void animateItems() {
		final int childCount = getChildCount();
		// With no children nothing starts, so touch stays enabled.
		if (childCount == 0) {
			return;
		}

		touchEnabled = false;
		animatingCount = 0;
		for (int i = 0; i < childCount; i++) {
			View v = getChildAt(i);
			// Each row starts its own top plus the list height below its place, so it begins
			// off-screen. Row 2, with top 200 in an 800 px list, starts 1000 px down and takes 600
			// ms.
			TranslateAnimation anim = new TranslateAnimation(0, 0, v.getTop()
					+ getHeight(), 0);
			anim.setDuration(500 + 50 * i);
			anim.setAnimationListener(this);
			v.startAnimation(anim);
			animatingCount++;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false drops the whole gesture while rows are still moving.
		return touchEnabled ? super.dispatchTouchEvent(ev) : false;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		animatingCount--;
		if (animatingCount <= 0) {
			touchEnabled = true;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
