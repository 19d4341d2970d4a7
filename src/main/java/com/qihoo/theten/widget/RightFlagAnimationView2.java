/*
 * Shows a column of tag flags on a transparent surface layered above the window and picks one as
 * the current flag from scroll positions. The constructor decodes a default icon and six tag icons
 * keyed by tag string, and derives layout numbers from the topic icon's size. addFlag builds the
 * flag list in order. selectByPositions maps item positions to an index, setIndex moves the state
 * field along and posts messages to the handler, and drawFrame clears the surface and paints every
 * flag. Flags must be added before any index is chosen, since setIndex reads flags by that index.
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
import android.view.View;

import com.qihoo.frameworks.utils.ScreenUtils;
import com.qihoo.theten.R;

import java.util.ArrayList;
import java.util.HashMap;

public  class RightFlagAnimationView2 extends SurfaceView implements SurfaceHolder.Callback {
    public static final int DEFAULT_FLAG_SIZE = 100;
    public static final int MAX_FLAG_SIZE = 400;
    private static final int FLAG_GAP = 4;
    private static final int FLAG_SPACING = 10;
    private static final int HIDE_DELAY = 3000;
    private static final String TAG = "RightFlagAnimationView2";
    private static final int MAX_OFFSET_Y = 40;
    private static final int OFFSET_RANGE = 40;


    /**
     * setIndex acts only in the idle, showing and selected states, so in any other state a new
     * index is ignored until reset returns the view to idle.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_SHOWING = 1;
    private static final int STATE_SELECTED = 2;
    private static final int STATE_HIDING = 3;
    private static final int STATE_DONE = 4;
    private static final int STATE_CLOSED = 4;


    private static final int MSG_SET_INDEX = 1001;
    private static final int MSG_HIDE = 1005;
    private static final int MSG_SHOW = 1004;
    private static int DEFAULT_MARGIN = 50;
    private static final int FLAG_ROWS = 6;
    private static final int FLAG_PADDING = 20;
    private Context context;
    private int screenWidth;
    private int screenHeight;
    private SurfaceHolder holder;
    ArrayList<Flag> flags = new ArrayList<>();
    HashMap<String, Bitmap> tagBitmaps = new HashMap<String, Bitmap>();
    /**
     * Position in flags of the selected flag, or -1 when none is selected; setIndex compares
     * against it, so repeated calls with the same value do nothing.
     */
    int index = -1;
    int iconX;
    private int textX;
    int textY, offsetY;
    int margin = 20;

    private int padding = 3;

    private int flagLimit = 200;
    private int pendingState = STATE_IDLE;

    int state = STATE_IDLE;
    private int spacing = 20;
    private int itemHeight;
    int baseMargin;
    private int maxOffset;
    int startX;


    public RightFlagAnimationView2(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        holder = getHolder();
        // Drawing the surface above the window in a translucent format lets the pixels that
        // drawFrame clears show the content underneath.
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        holder.addCallback(this);
        screenWidth = ScreenUtils.getScreenWidth();
        baseMargin = DEFAULT_MARGIN;
        screenHeight = ScreenUtils.getScreenWidth();
        maxOffset = ScreenUtils.getScreenHeight(context) - DEFAULT_MARGIN;

        defaultIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ico_default);
        Bitmap topic = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_topic_s);
        tagBitmaps.put("tagtopic", topic);

        Bitmap news = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_news_s);
        tagBitmaps.put("tagnews", news);

        Bitmap image = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_image_s);
        tagBitmaps.put("tagimg", image);

        Bitmap video = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_video_s);
        tagBitmaps.put("tagvideo", video);

        Bitmap baike = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_baike_s);
        tagBitmaps.put("tagbaike", baike);

        Bitmap weibo = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_weibo_s);
        tagBitmaps.put("tagweibo", weibo);


        iconX = ScreenUtils.getScreenWidth() - margin - defaultIcon.getWidth();
        textX = ScreenUtils.getScreenWidth() - margin - topic.getWidth() + 10;
        // With a 40-pixel-high topic icon and padding 3, textY is 23 and itemHeight is 46, so
        // flagLimit is 50 + 115 + 46 = 211.
        textY = topic.getHeight() / 2 + padding;
        itemHeight = topic.getHeight() + padding * 2;

        // scroll position threshold used to pick the current flag
        flagLimit = baseMargin + textY * 5 + itemHeight;
    }


    public void addFlag(String tag) {
        // Each flag starts with the default icon and its list position as its index; setIndex
        // swaps in the tag's own icon when the flag is selected.
        Flag flag = new Flag(defaultIcon, tag, flags.size()); //tag在tagBitmaps里寻宝
        flags.add(flag);
    }


    /**
     * From idle it makes the view visible, switches to selected and sends MSG_SHOW; while showing
     * or selected it only stores the index and sends MSG_SET_INDEX.
     */
    public void setIndex(int index) {
        if (this.index != index) {
            log("setIndex " + index);
            switch (state) {
                case STATE_IDLE:
                    state = STATE_SELECTED;
                    setVisibility(View.VISIBLE);
                    this.index = index;
                    offsetY = 40;
                    startX = ScreenUtils.getScreenWidth();
                    String tag = flags.get(this.index).tag;
                    // The flag's tag must be one of the six keys put into tagBitmaps in the
                    // constructor, because that bitmap's width sets targetX.
                    targetX = ScreenUtils.getScreenWidth() - margin - tagBitmaps.get(tag).getWidth() + 10;
                    flags.get(this.index).icon = tagBitmaps.get(tag);
                    handler.sendEmptyMessage(MSG_SHOW);
                    break;
                case STATE_SHOWING:
                case STATE_SELECTED:
                    this.index = index;
                    handler.sendEmptyMessage(MSG_SET_INDEX);

                    break;
            }
        }

    }

    /**
     * Picks the first i whose position is below flagLimit while the next one is above it, e.g.
     * [100, 300, 500] with a limit of 211 gives 0. If no pair matches and the last check fails,
     * the index stays 0; an empty array also gives 0.
     */
    public void selectByPositions(int[] positions) {
        int index = 0;
        // A last position below minus flagLimit counts as scrolled past every flag and resets the
        // view.
        int scrollX_close = -flagLimit;

        for (int i = 0; i < positions.length; i++) {
            if (i < positions.length - 1) {
                if (positions[i] < flagLimit && positions[i + 1] > flagLimit) {
                    index = i;
                    break;
                }
            } else {
                // reset already sets this.index to -1, so the comparison below then skips
                // setIndex.
                if (positions[i] < scrollX_close) {
                    index = -1;
                    reset();
                    break;
                }
                if (positions[i] < flagLimit) {
                    index = i;
                    break;
                }
            }
        }

        // Equal values never reach setIndex, which keeps the state machine from re-sending
        // messages for the same flag.
        if (index != this.index) {
            setIndex(index);
        }
    }


    public void reset() {
        index = -1;
        state = STATE_IDLE;
        setVisibility(View.GONE);
    }


    Handler handler = new RightFlagHandler(this);


    private boolean animating = false;

    /**
     * Clears the whole surface to transparent, then paints each flag at its own x and y, and posts
     * the frame.
     */
    public void drawFrame() {
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            Paint paint = new Paint();
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); //给canvas填充一个透明色
            canvas.drawPaint(paint); //填充canvas

            // SRC mode copies each bitmap's pixels, alpha included, onto the cleared surface.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            for (Flag flag : flags) {
                flag.drawTo(canvas, paint);
            }
            holder.unlockCanvasAndPost(canvas);
        } else {
            // lockCanvas returns null when the surface is not available, and in that case any
            // queued MSG_SET_INDEX messages are dropped.
            handler.removeMessages(MSG_SET_INDEX);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void log(String msg) {

    }

    private int currentX;
    private int targetX;
    private int currentY;
    private int targetY;

    /**
     * One entry in the column: its tag, the bitmap currently shown, and the x and y where drawTo
     * paints it.
     */
    public class Flag {
        String tag;
        Bitmap icon; //tag对应的图标

        int width = 100;
        int height = 100;
        int x, y;
        int index;

        public Flag(Bitmap icon, String tag, int index) {
            this.tag = tag;
            this.index = index;
            this.icon = icon;
        }

        public void setIcon(Bitmap icon) { //设置Icon
            this.icon = icon;
        }


        /**
         * The default icon is drawn with its top edge at y, so the flag's anchor changes once
         * setIndex swaps in its tag icon.
         */
        public void drawTo(Canvas canvas, Paint paint) {

            if (icon != defaultIcon) { // tag icons are centered vertically on y
                canvas.drawBitmap(icon, x, y - icon.getHeight() / 2, paint);
            } else {
                canvas.drawBitmap(icon, x, y, paint);
            }

        }
    }

    Bitmap defaultIcon;
}
