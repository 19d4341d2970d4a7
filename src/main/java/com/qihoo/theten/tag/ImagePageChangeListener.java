/*
 * Keeps the image viewer's counter and caption in step with the pager. Each selected page shows
 * its one-based number and the caption of the image at the same index in imgList.
 */
package com.qihoo.theten.tag;

import android.support.v4.view.ViewPager;

import com.qihoo.theten.tag.TagBean.AboutImg;

import java.util.ArrayList;

final class ImagePageChangeListener implements ViewPager.OnPageChangeListener {

	final ImageViewerActivity activity;

	ImagePageChangeListener(ImageViewerActivity imageViewerActivity,
			ArrayList<AboutImg> imgList) {
		this.activity = imageViewerActivity;
		this.imgList = imgList;
	}

	private final ArrayList<AboutImg> imgList;

	@Override
	public final void onPageSelected(int position) {
		// Positions are zero-based, so page 0 shows "1". imgList must be indexed in the same order
		// as the pager's pages.
		this.activity.indexText.setText("" + (position + 1));
		this.activity.imgTxtView.setText(this.imgList.get(position).imgTxt);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

}
