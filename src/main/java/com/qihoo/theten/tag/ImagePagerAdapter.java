/*
 * Pager adapter that serves the image viewer's pre-built views directly. The activity's imageViews
 * list supplies the page count, and the view itself serves as each page's key object.
 */
package com.qihoo.theten.tag;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class ImagePagerAdapter extends PagerAdapter {

	final ImageViewerActivity activity;

	ImagePagerAdapter(ImageViewerActivity imageViewerActivity) {
		activity = imageViewerActivity;
	}

	@Override
	public final int getCount() {
		return this.activity.imageViews.size();
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// This holds because instantiateItem returns the view it added as the page key.
		return view == object;
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view by position rather than through the passed object; both refer to the
		// same view while the list is unchanged.
		container.removeView(this.activity.imageViews.get(position));
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		container.addView(this.activity.imageViews.get(position));
		return this.activity.imageViews.get(position);
	}
}
