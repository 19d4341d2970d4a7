/*
 * Click handler that closes the image viewer it was built with. It finishes that activity and
 * swaps in a slide-left-in and zoom-exit transition.
 */
package com.qihoo.theten.tag;

import android.view.View;

import com.qihoo.theten.R;

final class CloseClickListener implements View.OnClickListener {

	final ImageViewerActivity activity;

	CloseClickListener(ImageViewerActivity imageViewerActivity) {
		activity = imageViewerActivity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.finish();
		// This is called right after finish, so the override applies to the closing transition.
		this.activity.overridePendingTransition(R.anim.slide_left_in,
				R.anim.zoom_exit);
	}
}
