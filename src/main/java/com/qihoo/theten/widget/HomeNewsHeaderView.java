/*
 * Home screen header that shows today's date, a remote image cropped to a 4:5 portrait, a menu
 * popup, and loading or read indicators, and applies parallax and pull-to-zoom from scroll
 * offsets. showHeader fills the texts and asks the image library to load the picture with this
 * view as listener, so onLoadingComplete crops and sets it. The menu button opens a popup that is
 * built on first use. A menu choice records an action code and dismisses the popup, and onDismiss
 * posts that code to the event bus; refresh also calls the registered MenuListener.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.theten.R;
import com.qihoo.theten.settings.SettingsActivity;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.task.MenuClickEvent;
import com.umeng.fb.ConversationActivity;

import java.util.Calendar;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.ImageLoadingListener;

public class HomeNewsHeaderView extends RelativeLayout implements
		View.OnClickListener, PopupWindow.OnDismissListener, ImageLoadingListener {

	private TextView titleView;
	private TextView descriptionView;
	private ImageView headImage;
	private ImageButton menuButton;

	private int headerWidth;
	private int headerHeight;
	/**
	 * Marks the head image as stretched by a pull; it is cleared on layout and when upward
	 * scrolling restores the image.
	 */
	private int headerOffset = 0;

	/**
	 * Indexed by Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday, so slot 0
	 * is never read.
	 */
	private final String[] WEEKDAY_NAMES = { "", "日", "一", "二", "三", "四", "五",
			"六" };

	private TextView loadingText;
	private ProgressBar loadingProgress;

	private MenuListener menuListener;

	public HomeNewsHeaderView(Context context) {
		super(context);
		initViews(context);
	}

	public HomeNewsHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public HomeNewsHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	private void initViews(Context context) {
		getTag();
		LayoutInflater.from(context).inflate(R.layout.part_home_header, this);
		titleView = (TextView) findViewById(R.id.title);
		Typeface roboto = Typeface.create("sans-serif-light", Typeface.NORMAL);
		titleView.setTypeface(roboto);
		descriptionView = (TextView) findViewById(R.id.description);
		headImage = (ImageView) findViewById(R.id.headImage);
		menuButton = (ImageButton) findViewById(R.id.menuBtn);
		menuButton.setOnClickListener(this);
		loadingText = (TextView) findViewById(R.id.loadingText);
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		headerHeight = b - t;
		headerWidth = r - l;
		headerOffset = 0;
		super.onLayout(changed, l, t, r, b);
	}

	public final void showHeader(String imageUrl) {
		titleView.setText("TODAY");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// Calendar months are zero-based, hence the +1. A Thursday gives DAY_OF_WEEK 5 and so 四.
		String desc = String.format("%d月%d日 周%s",
				calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH),
				WEEKDAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK)]);
		descriptionView.setText(desc);
		FinalBitmap finalBitmap = FinalBitmap.getInstance();
		// Passes this view as listener, so the bitmap arrives in onLoadingComplete for cropping
		// before it reaches headImage.
		finalBitmap.loadImage(imageUrl, this);
	}

	public final void applyScroll(int offset) {
		int maxScrollY = getHeight();
		// Positive offsets, capped at the header height, shift the content down by half the
		// offset. Zero or negative offsets stretch the image: -40 lays it out at (-20, 0, width +
		// 20, height + 40).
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
			headImage.layout(actualOffset / 2, 0,
					headerWidth - actualOffset / 2, headerHeight - actualOffset);
			headerOffset -= actualOffset;
		}
	}

	/**
	 * Built on the first menu-button click and reused after that. The item clicks use it, and
	 * those items exist only inside it.
	 */
	private PopupWindow menuPopup = null;
	private int menuWidth;

	/**
	 * Code carried by the MenuClickEvent on dismissal: 0 when dismissed without a choice, 1 for
	 * refresh, 2 for settings, 3 for feedback.
	 */
	private int menuAction = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBtn:
			if (menuPopup == null) {
				View menuView = View.inflate(getContext(),
						R.layout.part_home_menu, null);
				menuView.findViewById(R.id.menu_refresh).setOnClickListener(
						this);
				menuView.findViewById(R.id.menu_settings).setOnClickListener(
						this);
				menuView.findViewById(R.id.menu_feedback).setOnClickListener(
						this);
				menuPopup = new PopupWindow(menuView,
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				menuPopup.setBackgroundDrawable(new BitmapDrawable());

				menuPopup.setOutsideTouchable(true);
				menuPopup.setFocusable(true);
				menuPopup.setTouchable(true);
				menuPopup.update();

				int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
						MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
						MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				// Measured unconstrained once, since the popup has not been shown yet and has no
				// width of its own to read.
				menuView.measure(widthMeasureSpec, heightMeasureSpec);
				menuWidth = menuView.getMeasuredWidth();

			}
			// The x offset moves the popup left of the button by half its width plus a margin, and
			// the y offset adds a top margin below the button.
			menuPopup
					.showAsDropDown(
							menuButton,
							-menuWidth
									/ 2
									- getResources()
											.getDimensionPixelOffset(
													R.dimen.home_menu_bg_margin_right),
							getResources().getDimensionPixelSize(
									R.dimen.home_menu_bg_margin_top));
			menuPopup.setOnDismissListener(this);
			// Reset on every showing, so a dismissal by an outside touch or back reports no
			// choice.
			menuAction = 0;

			break;
		case R.id.menu_refresh:
			// Set before dismiss(), because dismissing fires onDismiss, which posts whatever code
			// is stored at that moment.
			menuAction = 1;
			if (menuListener != null) {
				menuListener.onRefresh();
			}
			menuPopup.dismiss();

			break;
		case R.id.menu_settings:
			menuAction = 2;
			getContext()
					.startActivity(
							new Intent(getContext(), SettingsActivity.class));
			menuPopup.dismiss();
			break;
		case R.id.menu_feedback:
			menuAction = 3;
			getContext().startActivity(
					new Intent(getContext(), ConversationActivity.class));
			menuPopup.dismiss();
			break;
		}
	}

	/**
	 * Same lazy build and drop-down placement as the menu button click, without going through
	 * onClick.
	 */
	private void showMenu() {
		if (menuPopup == null) {
			View menuView = View.inflate(getContext(),
					R.layout.part_home_menu, null);
			menuView.findViewById(R.id.menu_refresh).setOnClickListener(this);
			menuView.findViewById(R.id.menu_settings).setOnClickListener(this);
			menuView.findViewById(R.id.menu_feedback).setOnClickListener(this);
			menuPopup = new PopupWindow(menuView,
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			menuPopup.setBackgroundDrawable(new BitmapDrawable());

			menuPopup.setOutsideTouchable(true);
			menuPopup.setFocusable(true);
			menuPopup.setTouchable(true);
			menuPopup.update();

			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
					MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			menuView.measure(widthMeasureSpec, heightMeasureSpec);
			menuWidth = menuView.getMeasuredWidth();
		}
		menuPopup
				.showAsDropDown(
						menuButton,
						-menuWidth
								/ 2
								- getResources().getDimensionPixelOffset(
										R.dimen.home_menu_bg_margin_right),
						getResources().getDimensionPixelSize(
								R.dimen.home_menu_bg_margin_top));
		menuPopup.setOnDismissListener(this);
		menuAction = 0;
	}

	@Override
	public void onDismiss() {
		// Runs on every dismissal, whether or not a menu item closed the popup.
		EventBus.getInstance().enqueue(new MenuClickEvent(menuAction));
	}

	public final void setMenuListener(MenuListener listener) {
		menuListener = listener;
	}

	public static interface MenuListener {
		void onRefresh();
	}

	public final void showLoading() {
		// Swaps the menu button for the loading text and spinner; INVISIBLE keeps each view's
		// space, so the layout does not shift.
		menuButton.setVisibility(INVISIBLE);
		loadingText.setVisibility(VISIBLE);
		loadingProgress.setVisibility(VISIBLE);
	}

	/**
	 * Hides the read marker at once.
	 */
	public final void dismissRead() {
		findViewById(R.id.readnum).setVisibility(GONE);
	}

	/**
	 * Fades the read marker out.
	 */
	public final void startReadDismissAnim() {
		View readView = findViewById(R.id.readnum);
		readView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_hide));
		readView.setVisibility(GONE);
	}

	public final void hideLoading() {
		loadingText.setVisibility(INVISIBLE);
		loadingProgress.setVisibility(INVISIBLE);
		menuButton.setVisibility(VISIBLE);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		ImageView ivLoaded = headImage;
		Bitmap newBmp = null;
		// A null or zero-area bitmap leaves newBmp null, which clears headImage.
		if (bitmap != null && bitmap.getWidth() * bitmap.getHeight() != 0) {
			int x = 0, y = 0, width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Crops the centre to width:height 4:5. A 1000x1000 bitmap keeps 800x1000 from x =
			// 100, and a 600x1000 bitmap keeps 600x750 from y = 125.
			if (height * 0.8f > width) {
				height = (int) (width / 0.8f);
				y = (bitmap.getHeight() - height) / 2;
			} else {
				width = (int) (height * 0.8f);
				x = (bitmap.getWidth() - width) / 2;
			}
			newBmp = Bitmap.createBitmap(bitmap, x, y, width, height);
		}
		ivLoaded.setImageBitmap(newBmp);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

}
