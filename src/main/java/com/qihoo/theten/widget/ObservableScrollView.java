/*
 * A ScrollView holding an optional OnScrollListener; onScrollChanged passes the new and previous
 * offsets to ScrollView, then checks the listener for null.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 为向滚动事件提供监听接口
 * 
 */
public class ObservableScrollView extends ScrollView {

	// 滚动事件监听器
	private OnScrollListener listener = null;

	// 滚动事件监听器需要实现的方法
	public interface OnScrollListener {
		void onScroll();
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This constructor and setListener are private, so only code inside this class can call them.
	 */
	private ObservableScrollView(Context context) {
		super(context);
	}

	// 注册滚动监听器
	private void setListener(OnScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * Touch handling goes to ScrollView unchanged.
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	/**
	 * 
	 * 滚动位置改变了
	 * 
	 * @param l
	 *            current X
	 * @param t
	 *            current Y
	 * @param oldl
	 *            prev X
	 * @param oldt
	 *            prev Y
	 */
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			OnScrollListener current = listener;
		}
	}

}
