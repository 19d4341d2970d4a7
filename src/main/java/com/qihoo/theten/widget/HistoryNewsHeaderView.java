/*
 * Header for a past news edition that shows a date, an edition label and a remote image, and
 * reacts to list scrolling with parallax and pull-to-zoom. bindHeader sets the texts, loads the
 * image and stores the edition period. showIntro and refresh later pick their animation or icon
 * from that stored period, so bindHeader has to run first. onLayout records the size that
 * onScrollY uses to restore or stretch the image.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.theten.R;

import net.tsz.afinal.FinalBitmap;

public class HistoryNewsHeaderView extends RelativeLayout {

	private TextView timeView;
	private TextView newsTimeView;
	private ImageView headImage;
	private Button menuButton;

	private OnClickListener backClickListener;
	private OnClickListener menuClickListener;

	private int scrollOffset = 0;
	/** Header图片的位移 */
	private int headerOffset = 0;

	private ImageView animImage;
	/**
	 * Edition of the day, 1 to 3 in the switches below; any other value keeps the default label
	 * and the morning visuals.
	 */
	private int period = 1;
	private int headerWidth;
	private int headerHeight;

	public HistoryNewsHeaderView(Context context) {
		super(context);
		initViews(context);
	}

	public HistoryNewsHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HistoryNewsHeaderView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		getTag();
		LayoutInflater.from(context).inflate(R.layout.part_history_header, this);
		timeView = (TextView) findViewById(R.id.time);
		newsTimeView = (TextView) findViewById(R.id.newsTime);
		headImage = (ImageView) findViewById(R.id.headImage);
		animImage = (ImageView) findViewById(R.id.img);
		menuButton = (Button) findViewById(R.id.menuBtn);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		headerHeight = b - t;
		headerWidth = r - l;
		headerOffset = 0;
		super.onLayout(changed, l, t, r, b);
	}

	public void bindHeader(String time, String timePeriod, String newsTime,
			String imageUrl) {
		timeView.setText(time);
		String newsTimeText = "...";
		// Integer.valueOf throws NumberFormatException for a non-numeric period, before any text
		// other than the date is set.
		period = Integer.valueOf(timePeriod);
		switch (period) {
		case 1:
			newsTimeText = "早间新闻 - " + newsTime;
			break;
		case 2:
			newsTimeText = "午间新闻 - " + newsTime;
			break;
		case 3:
			newsTimeText = "晚间新闻 - " + newsTime;
			break;
		}
		// The icon stays hidden and the label has no compound drawables until showIntro or refresh
		// shows them.
		animImage.setVisibility(INVISIBLE);
		newsTimeView.setCompoundDrawables(null, null, null, null);
		newsTimeView.setText(newsTimeText);
		FinalBitmap finalBitmap = FinalBitmap.getInstance();
		finalBitmap.display(headImage, imageUrl);
	}

	public void onScrollY(int offset) {
		int maxScrollY = getHeight();
		// Upward scrolling counts only up to the header's own height, and half of it becomes the
		// content shift.
		int actualOffset = Math.min(offset, maxScrollY);
		if (actualOffset > 0) {
			// 视差效果使滚动列表的滚动距离等于header偏移的距离的一半
			scrollTo(0, -actualOffset / 2);
			// 还原Header图片
			if (headerOffset != 0) {
				headImage.layout(0, 0, headerWidth, headerHeight);
				headerOffset = 0;
			}
		} else {
			scrollTo(0, 0);
			// 下拉内容放大效果
			headImage.layout(actualOffset / 2, 0, headerWidth - actualOffset
					/ 2, headerHeight - actualOffset);
			// Marks the image as stretched, so the next upward scroll restores its laid-out size;
			// onLayout clears the mark.
			headerOffset -= actualOffset;
		}
	}

	public void showIntro() {
		newsTimeView.setVisibility(VISIBLE);
		// 新闻时间滑入动画
		Animation inAnim = AnimationUtils.loadAnimation(getContext(),
				R.anim.slide_left_in);
		newsTimeView.startAnimation(inAnim);
		// 动画图标
		animImage.setVisibility(VISIBLE);

		int animId = R.anim.header_morning;
		switch (period) {
		case 1:
			animId = R.anim.header_morning;
			break;
		case 2:
			animId = R.anim.header_afternoon;
			break;
		case 3:
			animId = R.anim.header_evening;
			break;
		default:
			break;
		}
		// The resource has to be a frame animation, or the cast throws ClassCastException.
		AnimationDrawable animDrawable = (AnimationDrawable) getResources()
				.getDrawable(animId);
		animImage.setImageDrawable(animDrawable);
		animDrawable.start();
	}

	public void refresh() {
		int iconId = R.drawable.ico_sunrise;
		switch (period) {
		case 1:
			iconId = R.drawable.ico_sunrise;
			break;
		case 2:
			iconId = R.drawable.ico_sun;
			break;
		case 3:
			iconId = R.drawable.ico_moon;
			break;
		default:
			break;
		}
		animImage.setImageResource(iconId);
		animImage.setVisibility(VISIBLE);
	}

	public void setOnBackClickListener(OnClickListener listener) {
		// Looks up the back view on each call and sets the listener on it directly.
		findViewById(R.id.back).setOnClickListener(listener);
	}

}
