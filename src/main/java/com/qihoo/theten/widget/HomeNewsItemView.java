/*
 * Binds one home-list row. init inflates the item layout into this RelativeLayout and caches its
 * children, and the setters then fill the circle image, the title, the content, the reference
 * lines, the feature icons and the view count. lightTheme is read when setFirstItem and
 * setTopicTitle run, so setDayMode must be called before them. A later theme change repaints
 * nothing until those setters run again.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.utils.MiscUtils;

import java.util.List;

/**
 * Home list item: a circle title image, title, content, reference lines, feature icons and a view
 * count.
 */
public class HomeNewsItemView extends RelativeLayout {
	/**
	 * Feature ids for setTagTypes; each maps to one icon, and TYPE_NONE or any other value adds
	 * nothing.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_PLAY = 2;
	public static final int TYPE_BAIKE = 3;
	public static final int TYPE_WEIBO = 4;

	private FillableCircleView titleImage;
	private TextView titleText;
	private TextView contentText;
	private LinearLayout referenceLayout;
	private LinearLayout featureLayout;
	private TextView favorText;

	/**
	 * True gives white backgrounds and dark content text; false gives black backgrounds and white
	 * text.
	 */
	private boolean lightTheme = true;

	private LayoutInflater inflater;

	public HomeNewsItemView(Context context) {
		super(context);
		init(context);
	}

	public HomeNewsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public HomeNewsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.item_home_news, this);

		titleImage = (FillableCircleView) findViewById(R.id.titleImage);
		titleText = (TextView) findViewById(R.id.titleText);
		contentText = (TextView) findViewById(R.id.contentText);
		referenceLayout = (LinearLayout) findViewById(R.id.referenceLayout);
		featureLayout = (LinearLayout) findViewById(R.id.featureLayout);
		favorText = (TextView) findViewById(R.id.favorText);

		// Being clickable lets a touch set the pressed state that the background chosen in
		// setFirstItem reacts to.
		this.setClickable(true);
	}

	/**
	 * 根据是否显示图片设置背景
	 * 
	 * @param hasImage
	 *            是否显示图片
	 * @param currentColor
	 *            按下时混入的颜色
	 */
	public void setFirstItem(boolean hasImage, int currentColor) {
		Drawable normal = null;
		Drawable pressed = null;

		// With an image the background is a ColorBlockDrawable sized by home_item_head_height,
		// with head top padding; without one it is a plain ColorDrawable with the regular padding.
		if (hasImage) {
			int height = getResources().getDimensionPixelOffset(
					R.dimen.home_item_head_height);
			int solid = lightTheme ? 0xffffffff : 0xff000000;
			normal = new ColorBlockDrawable(solid, height);
			
			// The unpressed block drawable is also kept in a static field on the application
			// class, which holds it until that field is next assigned.
			TheTenApplication.widgetDialog = (ColorBlockDrawable) normal;
			
			pressed = new ColorBlockDrawable(MiscUtils.mixColors(solid,
					currentColor, 0x44), height);

			StateListDrawable states = new StateListDrawable();
			// Only one entry matches at a time: the first when not pressed, the second while
			// pressed. The pressed colour comes from MiscUtils.mixColors applied to the base
			// colour and currentColor, with 0x44 as the third argument.
			states.addState(new int[] { -android.R.attr.state_pressed }, normal);
			states.addState(new int[] { android.R.attr.state_pressed }, pressed);

			setBackgroundDrawable(states);
			setPadding(
					0,
					getResources().getDimensionPixelOffset(
							R.dimen.home_item_head_padding_top), 0, 0);
		} else {
			int solid = lightTheme ? 0xffffffff : 0xff000000;
			normal = new ColorDrawable(solid);

			pressed = new ColorDrawable(MiscUtils.mixColors(solid, currentColor,
					0x44));

			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { -android.R.attr.state_pressed }, normal);
			states.addState(new int[] { android.R.attr.state_pressed }, pressed);

			setBackgroundDrawable(states);
			setPadding(0,
					getResources()
							.getDimensionPixelOffset(R.dimen.home_item_padding_top), 0, 0);
		}
	}

	/** 播放标题图片的圆点动画 */
	public void refresh() {
		titleImage.animateDot();
	}

	/**
	 * 设置标题
	 * 
	 * @param animation
	 *            是否播放动画
	 */
	public void setTagInfo(int percent, int mainColor, boolean animation,
			String title) {
		titleImage.setContent(percent, mainColor, 0xffffffff, animation);
		titleText.setTextColor(mainColor);
		titleText.setText(stripLineBreaks(title));
	}

	public void setTopicTitle(String content) {
		contentText.setText(stripLineBreaks(content));
		contentText.setTextColor(lightTheme ? 0xff3d3545 : 0xffffffff);
	}

	public void setNewsTitles(List<String> list) {
		// Clearing first makes a rebind replace the references instead of appending to them. A
		// null list throws when iterated; an empty list leaves the area blank.
		referenceLayout.removeAllViews();
		for (String reference : list) {
			// Inflated without a parent, so layout_ attributes on the row's root are not applied
			// and addView supplies default parameters.
			TextView text = (TextView) inflater.inflate(
					R.layout.item_home_news_reference, null);
			text.setText(stripLineBreaks(reference));
			referenceLayout.addView(text);
		}
	}

	/**
	 * Returns null for null, and otherwise drops every CR and LF with no space in their place, so
	 * "first\nsecond" becomes "firstsecond".
	 */
	private static String stripLineBreaks(String string) {
		if (string == null) {
			return null;
		} else {
			return string.replace("\r", "").replace("\n", "");
		}
	}

	/**
	 * 添加功能图标
	 * 
	 * @param list
	 *            包含功能id的数组, 如{@link #TYPE_IMAGE}, {@link #TYPE_PLAY}
	 */
	public void setTagTypes(List<Integer> list) {
		featureLayout.removeAllViews();
		Resources res = getResources();
		int size = res.getDimensionPixelOffset(R.dimen.home_item_feature_size);
		int margin = res
				.getDimensionPixelOffset(R.dimen.home_item_feature_margin);
		for (int feature : list) {
			ImageView imageview = new ImageView(getContext());
			int drawableId = -1;
			switch (feature) {
			case TYPE_IMAGE:
				drawableId = R.drawable.ico_home_image;
				break;
			case TYPE_PLAY:
				drawableId = R.drawable.ico_home_play;
				break;
			case TYPE_BAIKE:
				drawableId = R.drawable.ico_home_baike;
				break;
			case TYPE_WEIBO:
				drawableId = R.drawable.ico_home_weibo;
				break;
			}
			// Ids with no icon keep -1 and are skipped. Duplicate ids give duplicate icons, each a
			// size-by-size square stretched with FIT_XY and followed by a right margin.
			if (drawableId != -1) {
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				imageview.setImageResource(drawableId);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						size, size);
				params.rightMargin = margin;
				imageview.setLayoutParams(params);
				featureLayout.addView(imageview);
			}
		}
	}

	public void setSayGoodNum(int count) {
		String text;
		// Above 9999 the count is shown in units of ten thousand using integer division, so 25000
		// gives "2万人看过" while 9999 stays "9999人看过".
		if (count > 9999) {
			text = (count / 10000) + "万人看过";
		} else {
			text = count + "人看过";
		}
		favorText.setText(text);
	}

	public void setDayMode(boolean flag) {
		lightTheme = flag;
	}
}
