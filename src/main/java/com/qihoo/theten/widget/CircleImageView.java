/*
 * Draws the view's picture as a circle filled by a bitmap shader, in place of ImageView's normal
 * drawing. setImageDrawable, also reached through setImageResource, keeps a shader and the
 * bitmap's size. onLayout keeps the view size. onDraw scales the canvas from image size to view
 * size and draws a circle in image coordinates.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

	private Paint paint;
	private BitmapShader shader;
	/**
	 * Intrinsic size of the current bitmap drawable. It is zero when there is none, and then
	 * onDraw draws nothing.
	 */
	private int imageWidth;
	private int imageHeight;
	/**
	 * Set in onLayout; until then both are zero and the scaled drawing has no size.
	 */
	private int viewWidth;
	private int viewHeight;

	public CircleImageView(Context context) {
		super(context);
		initPaint();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewWidth = right - left;
		viewHeight = bottom - top;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Cleared first, so a drawable that is no bitmap leaves no earlier picture to draw.
		shader = null;
		imageWidth = imageHeight = 0;
		if (drawable == null) {
			shader = null;
		} else if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			if (bd.getBitmap() != null) {
				imageWidth = drawable.getIntrinsicWidth();
				imageHeight = drawable.getIntrinsicHeight();
				shader = new BitmapShader(bd.getBitmap(), Shader.TileMode.CLAMP,
						Shader.TileMode.CLAMP);
			}
		}
	}

	@Override
	public void setImageResource(int resId) {
		// ImageView loads a resource without setImageDrawable, so its picture is taken up here.
		super.setImageResource(resId);
		setImageDrawable(getDrawable());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null || imageWidth == 0 || imageHeight == 0) {
			return;
		}

		paint.setShader(shader);
		canvas.save();
		// The circle is placed in image pixels and the scale maps it onto the view. A 200x100
		// image in a 100x100 view gives scales 0.5 and 1, centre (100, 50) and radius 50, drawn as
		// a 50x100 ellipse.
		float xScale = (float) viewWidth / imageWidth;
		float yScale = (float) viewHeight / imageHeight;
		canvas.scale(xScale, yScale);
		int x = imageWidth / 2;
		int y = imageHeight / 2;
		int r = Math.min(x, y);
		canvas.drawCircle(x, y, r, paint);
		canvas.restore();
	}

}
