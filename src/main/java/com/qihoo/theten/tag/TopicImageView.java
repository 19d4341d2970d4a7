/*
 * Image view laid out larger than its own size so that a pull stretches it. setOverScrollOffset
 * stores the offset and lays the view out again, wider by the offset split between both sides and
 * taller by the full offset, with the top edge fixed. The base size is taken from the first call
 * where it is nonzero, since it is 0 at construction. startScroll derives a step from the extra
 * height and posts MSG_SCROLL.
 */
package com.qihoo.theten.tag;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopicImageView extends ImageView{
	private static final int SCROLL_FACTOR = 40;

	static final int MSG_SCROLL = 1001;
	Handler handler  = new TopicScrollHandler(this);
	int viewWidth = this.getWidth();
	int viewHeight = this.getHeight();
	int step;
	int offset;
	int state;
	int overflow;
	public TopicImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	/**
	 * 
	 * @param offset 超出屏幕的图片尺寸的增量
	 */
	public final void layoutWithOffset(int offset){
		viewWidth= (viewWidth == 0) ? this.getWidth() : viewWidth;
		viewHeight= (viewHeight == 0) ? this.getHeight() : viewHeight;
		// With a base size of 1080x600 and offset 100, the bounds become left -50, right 1130 and
		// bottom 700.
		this.layout(-offset/2 , 0,
				viewWidth+offset/2 ,
				viewHeight+offset);
	}

	/**
	 * The scroll container's pull offset: the image stretches by it and is at rest at 0.
	 */
	public final void setOverScrollOffset(int offset) {
		setOffset(offset);
	}

	final void setOffset(int offset) {
		this.offset = offset;
		layoutWithOffset(offset);
	}

    private void startScroll(){
    	overflow = this.getHeight() - viewHeight;
        // With overflow 150, step is 150*40/300+1 = 21; the +1 keeps a small positive overflow
        // from giving a step of 0.
        step = overflow * SCROLL_FACTOR / 300 + 1;
        handler.sendEmptyMessage(MSG_SCROLL);
    }
}
