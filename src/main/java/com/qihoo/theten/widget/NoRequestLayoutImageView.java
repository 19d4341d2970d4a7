/*
 * An ImageView whose requestLayout does nothing, so setting new image content never asks for a
 * layout pass, and the view keeps the size its parent last measured.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 避免Bitmap setXXX时引起不断requestLayout的现象
 */
public class NoRequestLayoutImageView extends ImageView {

	public NoRequestLayoutImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoRequestLayoutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoRequestLayoutImageView(Context context) {
		super(context);
	}

	@Override
	public void requestLayout() {
	}

}
