/*
 * Draws a column of small flag icons near the right edge of a transparent surface layered over the
 * window, one per added item, with the selected item in its section icon and the rest in a default
 * icon. Callers add items by key, then pass arrays of y positions to updatePositions or
 * updateSelection, which pick selectedIndex, reassign icons and coordinates in the shared items
 * list, and post messages to the handler. drawFrame paints the current state, and clear empties
 * the list and drops queued messages.
 */
package com.qihoo.theten.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.qihoo.frameworks.util.DisplayUtil;
import com.qihoo.theten.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RightFlagAnimationView extends SurfaceView implements
		SurfaceHolder.Callback {
	/**
	 * Static and not final, so every instance shares it; it gives both the top margin baseY and
	 * the gap kept above the screen bottom for bottomY.
	 */
	private static int edgeMargin = 50;
	private SurfaceHolder holder;
	int screenWidth;
	private int bottomY;
	private HashMap<String, Bitmap> tagIcons = new HashMap<String, Bitmap>();
	private Bitmap defaultIcon;
	private static final int ITEM_PADDING = 4;
	private static final int MIN_ITEM_SIZE = 40;
	private static final int EDGE_MARGIN = 4;
	private static final int GAP = 4;

	private int padding = 3;

	private Context context;

	/**
	 * Field initializers such as rightMargin = 20, padding = 3, items and handler run before this
	 * body, so the geometry below can already use them.
	 */
	public RightFlagAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		holder = this.getHolder();
		this.setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSLUCENT);
		holder.addCallback(this);
		currentX = DisplayUtil.getScreenWidth();
		baseY = edgeMargin;
		screenWidth = DisplayUtil.getScreenWidth();
		bottomY = DisplayUtil.getScreenHeight(context) - edgeMargin;
		defaultIcon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ico_default);
		Bitmap tmp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ico_topic_s);
		tagIcons.put("tagtopic", tmp);
		tagIcons.put("tagnews", BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ico_news_s));
		tagIcons.put("tagimg", BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ico_image_s));
		tagIcons.put("tagvideo", BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ico_video_s));
		tagIcons.put("tagbaike", BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ico_baike_s));
		tagIcons.put("tagweibo", BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ico_weibo_s));
		defaultX = DisplayUtil.getScreenWidth() - rightMargin
				- defaultIcon.getWidth();
		selectedX = DisplayUtil.getScreenWidth() - rightMargin - tmp.getWidth()
				+ 10;
		defaultItemHeight = defaultIcon.getHeight() + padding * 2;
        selectedItemHeight = tmp.getHeight() + padding * 2;
		// With a 30 px default icon and a 40 px topic icon: defaultItemHeight 36,
		// selectedItemHeight 46, hideThreshold = 50 + 36 × 5 + 46 = 276.
		hideThreshold = baseY + defaultItemHeight * 5 + selectedItemHeight;
	}

	public void setFlagVisible(boolean v) {
		visible = v;
	}

	private boolean visible = false;

	/**
	 * Removing all five message kinds means none queued before the clear is delivered afterwards.
	 */
	public void clear() {
		items.clear();
		handler.removeMessages(MSG_DRAW);
		handler.removeMessages(MSG_UPDATE);
		handler.removeMessages(MSG_SCROLL_DOWN);
		handler.removeMessages(MSG_SCROLL_UP);
		handler.removeMessages(MSG_HIDE);
	}

	public void addItem(String key) {

		// The index is the list size before adding, so indexes run from zero in call order; x and
		// y stay 0 until updatePositions places the item.
		FlagItem item = new FlagItem(defaultIcon, key,
				items.size());
		this.items.add(item);
	}

	int selectedIndex = 0;

	public class FlagItem {
		public FlagItem(Bitmap icon, String key, int index) {
			this.key = key;
			this.index = index;
			this.icon = icon;
		}

		public void setIcon(Bitmap bmp) {
			this.icon = bmp;
		}

		Bitmap icon;
		String key;
		int x, y;
		int index;
		int width = 100, height = 100;

		public void draw(Canvas canvas, Paint paint) {
			// Compared by reference: any other icon is centred vertically on y, while the default
			// icon hangs with its top at y.
			if (icon != defaultIcon) {
				canvas.drawBitmap(icon, x, y - icon.getHeight() / 2, paint);
			} else {
				canvas.drawBitmap(icon, x, y, paint);
			}
		}
	}

	ArrayList<FlagItem> items = new ArrayList<FlagItem>();
	int currentX;

	/**
	 * posY must hold at least one entry, since its last entry is read first; when that entry is
	 * below −hideThreshold, nothing changes and no message is sent.
	 */
	public void updatePositions(int[] posY) {
		// the last item is out of range
		if (posY[posY.length - 1] < -hideThreshold)
		{
			return;
		}
		// Picks the first entry greater than baseY. If that entry is already past bottomY, the one
		// before it is chosen, or the first entry when there is none before it. If no entry passes
		// baseY, the old selection stays.
		for (int i = 0; i < posY.length; i++) {
			if (posY[i] > baseY) {
				if (posY[i] > bottomY) {
					selectedIndex = Math.max(i - 1, 0);
				} else {
					selectedIndex = i;
				}
				break;
			}
		}
		// If selectedIndex is not below items.size(), no item matches it and all keep the default
		// icon at plain spacing.
		for (int i = 0; i < items.size(); i++) {
			FlagItem f = items.get(i);
			if (i == selectedIndex) {
				f.setIcon(tagIcons.get(f.key));
				f.x = screenWidth;
				currentX = screenWidth;
			} else {
				f.setIcon(defaultIcon);
				f.x = defaultX;
			}

			if (i <= selectedIndex) {
				f.y = baseY + defaultItemHeight * i;
				if (i == selectedIndex) {
					activeY = f.y;
				}
			} else {
				// Later items shift down by the height difference to fit the larger icon: with
				// baseY 50, heights 36 and 46 and selectedIndex 1, y runs 50, 86, 132.
				f.y = baseY + defaultItemHeight * i
						+ (selectedItemHeight - defaultItemHeight);
			}
		}
		handler.sendEmptyMessage(MSG_UPDATE);
	}

	int activeY;
	int targetX;

	public void selectItem(int index) {
		// Skipped while an MSG_UPDATE is pending; the new item's key must be in tagIcons, or
		// getWidth is called on null.
		if (index != selectedIndex && !handler.hasMessages(MSG_UPDATE)) {
			activeY = items.get(selectedIndex).y;
			targetX = baseY + defaultItemHeight * index;
			items.get(selectedIndex).setIcon(defaultIcon);
			items.get(selectedIndex).x = defaultX;
			items.get(index).setIcon(tagIcons.get(items.get(index).key));
			items.get(index).x = DisplayUtil.getScreenWidth()
					- rightMargin
					- tagIcons.get(items.get(index).key).getWidth() + 10;

			if (index > selectedIndex)// scroll down
			{
				selectedIndex = index;
				if (!handler.hasMessages(MSG_SCROLL_DOWN)) {
					handler.sendEmptyMessage(MSG_SCROLL_DOWN);
				}
			} else// scroll up
			{
				selectedIndex = index;
				if (!scrolling) {
					handler.sendEmptyMessage(MSG_SCROLL_UP);
				}
			}
		}
	}

	/**
	 * The first i lying below hideThreshold while i + 1 lies above it is selected; only without
	 * such a pair does the last entry decide. With threshold 276, {100, 300} selects 0, {−50, 200}
	 * selects 1, {−400, −300} hides.
	 */
	public void updateSelection(int[] y)
	{
		for (int i = 0; i < y.length; i++) {
			if (i < y.length - 1) {
				if (y[i] < hideThreshold && y[i + 1] > hideThreshold) {
					selectItem(i);
					break;
				}
			} else {
				if (y[i] < -hideThreshold) {
					hide();
				} else if (y[i] < hideThreshold) {
					selectItem(i);
				}
			}
		}
	}

	public void hide() {
		handler.sendEmptyMessage(MSG_HIDE);
	}

	private static final int BASE_OFFSET = 10;
	private static final int STEP = 6;

	private int defaultX;
	int selectedX;
	int baseY;

	private static final int MSG_DRAW = 1001;
	private static final int MSG_SCROLL_DOWN = 1002;
	private static final int MSG_SCROLL_UP = 1003;
	private static final int MSG_UPDATE = 1004;
	private static final int MSG_HIDE = 1005;

	private static final int DEFAULT_MARGIN = 20;
	int defaultItemHeight;
	private int selectedItemHeight;
	int rightMargin = DEFAULT_MARGIN;
	private boolean scrolling = false;

	private int hideThreshold = 200;

	Handler handler = new FlagHandler(this);

	// used for draw
	public void drawFrame() {
		final Canvas canvas = holder.lockCanvas();
		// lockCanvas returns null without a usable surface; queued draw messages are then dropped.
		if (canvas != null) {
			final Paint paint = new Paint();
			// CLEAR wipes the canvas to transparent, since lockCanvas does not promise a blank
			// one; SRC then copies each bitmap's pixels, alpha included.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvas.drawPaint(paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

			for (FlagItem f : items) {
				f.draw(canvas, paint);
			}
			holder.unlockCanvasAndPost(canvas);
		} else {
			handler.removeMessages(MSG_DRAW);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
