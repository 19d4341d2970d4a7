/*
 * Receives the end of QScrollView's spring-back animation after an upward pull, keeping the
 * release event so it can work out the drag direction.
 */
package com.qihoo.frameworks.widgets;

import android.view.MotionEvent;
import android.view.animation.Animation;

final class ScrollAnimationListener implements Animation.AnimationListener {

	final QScrollView scrollView;
	private final MotionEvent event;

	ScrollAnimationListener(final QScrollView scrollView, final MotionEvent event) {
		this.scrollView = scrollView;
		this.event = event;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// Compares the stored release y with the view's downY. With downY 400 and a release at
		// 250, deltaY is -150, an upward drag.
		int deltaY = (int) (event.getY() - scrollView.downY);
		if (deltaY < 0 && scrollView.overScrollListener != null) {
			// Released after pulling up; nothing is notified.
		}
	}

}
