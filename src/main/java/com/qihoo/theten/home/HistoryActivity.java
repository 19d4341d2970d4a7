/*
 * Shows the ten tagged topics of one past period: the period and a day or night type arrive as
 * Intent extras, a GET request fetches the period's data, and once homeBean is set bindData fills
 * a header, ten item rows and a ring of ten circles marking which topics are read. The homeBean
 * field is the shared state that the bind methods and the adapter read, and refreshData does
 * nothing until it is set. Each resume rebinds the header and rows, re-reads read state and
 * animates the circles if they changed. When all ten are read, a surprise layer replaces the
 * circles. Taps on the header, a row, a circle or the surprise layer open TagDetailActivity with a
 * position.
 */
package com.qihoo.theten.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.data.ReadStateStore;
import com.qihoo.theten.tag.TagBean;
import com.qihoo.theten.tag.TagDetailActivity;
import com.qihoo.theten.widget.HistoryNewsHeaderView;
import com.qihoo.theten.widget.HomeNewsItemView;
import com.qihoo.theten.widget.OneScrollView;
import com.qihoo.theten.widget.TenCirclesView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.alemon.lib.HttpUtils;
import org.alemon.lib.http.RequestParams;
import org.alemon.lib.http.client.HttpRequest;

public class HistoryActivity extends BasicActivity implements View.OnClickListener,
        OneScrollView.OnScrollListener, TenCirclesView.CircleListener {
    private static final String TAG = "HistoryActivity";

    /**
     * Intent extra keys: PERIOD_EXTRA holds a long period and TYPE_EXTRA an int type, where 3
     * selects night mode.
     */
    public static final String PERIOD_EXTRA = "KEY_PERIOD";
    public static final String TYPE_EXTRA = "KEY_TYPE";

    private OneScrollView scrollView;
    private LayoutInflater inflater;

    private long period;
    private boolean isDayMode = true;

    // News List
    private LinearLayout itemsContainer;
    HistoryNewsHeaderView headerView;
    NewsAdapter adapter;

    private View loadingRoot;
    AnimationDrawable loadingAnimation;

    /**
     * Set lazily in onScrollChanged to 80% of the header height; it stays 0 until the header has a
     * nonzero height.
     */
    private int headerThreshold = 0;
    /**
     * How far itemsContainer has been moved down during overscroll above the top, so
     * updateHeaderOffset can move it back by exactly that amount.
     */
    private int pinnedOffset = 0;
    /**
     * Lets the delayed header intro run on the first resume only; later resumes call
     * headerView.refresh instead.
     */
    private boolean introShown = false;
    private Handler handler;

    FrameLayout rootView;

    TenCirclesView circlesView;

    /**
     * Loaded period data, null until the request delivers it; the bind and refresh methods and the
     * adapter all dereference it.
     */
    HomeBean homeBean;
    /**
     * One parsed color per tag, indexed like homeBean.tagList; getView reads it by row position,
     * so it must be built before rows are bound.
     */
    private int[] tagColors;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Main-looper handler for all delayed UI work: the header intro, circle animations and the
        // delayed adapter rebind.
        handler = new Handler(Looper.getMainLooper());

        initAndLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void initAndLoad() {
        // A missing period becomes -1 and is still sent; any type other than 3, including a
        // missing one (-1), means day mode.
        period = getIntent().getLongExtra(PERIOD_EXTRA, -1);
        isDayMode = getIntent().getIntExtra(TYPE_EXTRA, -1) != 3;

        // Init views
        initViews();
        // initViews must run first because it creates scrollView, rootView and loadingAnimation;
        // the content stays hidden behind the loading animation until bindData.
        scrollView.setVisibility(View.INVISIBLE);
        rootView.setBackgroundColor(isDayMode ? Color.WHITE : Color.BLACK);
        loadingAnimation.start();

        // fire load
        requestHistory(period);
    }

    private void requestHistory(long period) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        // The period and history flag go both into these params and into the URL string; the
        // response goes to a HistoryRequestCallback built with this activity.
        params.addQueryStringParameter("period", String.valueOf(period));
        params.addQueryStringParameter("history", "1");

        final String url = "http://api.example/api/home?" + TheTenApplication.commonParams + "&history=1&period=" + String.valueOf(period);
        logDebug("request history url ___ " + url);
        http.send(HttpRequest.HttpMethod.GET, url, params, new HistoryRequestCallback(this));
    }

    /**
     * Requires at least ten tags: the header uses tag 0's home image, and each of the ten rows
     * indexes tagList and tagColors by position.
     */
    protected void bindData() {
        loadingRoot.setVisibility(View.GONE);
        loadingAnimation.stop();
        scrollView.setVisibility(View.VISIBLE);

        tagColors = buildTagColors();
        headerView.bindHeader(homeBean.time, homeBean.type, homeBean.weekOfDay, homeBean.tagList.get(0).topicHomeImg);
        // Rows are built once here in order 0..9, the order NewsAdapter relies on to fill its
        // itemViews list.
        for (int i = 0; i < adapter.getCount(); i++) {
            itemsContainer.addView(adapter.getView(i, null, itemsContainer));
        }

        final int focusedCircle = -1;
        // The selected-circle border contrasts with the background: a dark value in day mode,
        // white at night.
        final int selectedCircleBorder = isDayMode ? 0xff212121 : Color.WHITE;
        final int unselectedCircleBgColor = 0xffaaaaaa;

        circlesView.setColors(tagColors, focusedCircle, selectedCircleBorder, unselectedCircleBgColor);
        circlesView.setBackgroundColor(isDayMode ? Color.WHITE : Color.BLACK);

        ReadStateStore readStateStore = ReadStateStore.getInstance();

        // Counts read topics keyed by homeBean.versionNum; for example 7 read keeps the circles,
        // and only 10 shows the surprise layer.
        int readCount = 0;
        boolean[] readState = new boolean[10];
        for (int i = 0; i < 10; i++) {
            readState[i] = readStateStore.isRead(homeBean.versionNum, i);
            if (readState[i]) {
                readCount++;
            }
        }
        circlesView.setReadNoAnim(readState);

        // The surprise text is filled before visibility is decided, so the layer is ready whether
        // it shows now or later through onAnimationEnd.
        bindCaiDan();
        boolean showSurprise = (readCount == 10);
        setSurpriseVisible(showSurprise);
    }

    /**
     * Type 1 gets the sunrise icon, 3 the moon and anything else the sun; a non-numeric type makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void bindCaiDan() {
        surpriseTitle.setText(homeBean.caiDanTitle);
        int res = R.drawable.ico_sun;
        switch (Integer.valueOf(homeBean.type)) {
            case 1:
                res = R.drawable.ico_sunrise;
                break;
            case 3:
                res = R.drawable.ico_moon;
                break;
            default:
                break;
        }
        Drawable d = getResources().getDrawable(res);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // intrinsic size first.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        surpriseTitle.setCompoundDrawables(d, null, null, null);

        surpriseText.setText(homeBean.caiDanContent);
    }

    private TextView surpriseTitle, surpriseText;
    private View surpriseLayer;

    /**
     * Inflates the layout, wires listeners and caches view references; it must run before any bind
     * or scroll callback, since those dereference these fields.
     */
    protected void initViews() {
        inflater = LayoutInflater.from(this);

        rootView = (FrameLayout) inflater.inflate(R.layout.activity_history, null);
        rootView.setBackgroundColor(isDayMode ? Color.WHITE : Color.BLACK);
        setContentView(rootView);

        scrollView = (OneScrollView) rootView.findViewById(R.id.home_scroller);
        scrollView.setOnScrollListener(this);

        // News List
        itemsContainer = (LinearLayout) findViewById(R.id.items_container);
        adapter = new NewsAdapter();
        headerView = (HistoryNewsHeaderView) findViewById(R.id.header);
        // Tag 0 plus the adapter as click listener makes a header tap open position 0 through
        // NewsAdapter.onClick.
        headerView.setTag(0);
        headerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        headerView.setClickable(true);
        headerView.setFocusable(true);
        headerView.setOnClickListener(adapter);
        // Back taps reach this activity's onClick, which finishes only for a view with id
        // R.id.back.
        headerView.setOnBackClickListener(this);

        // Circles
        circlesView = (TenCirclesView) findViewById(R.id.ten_circles);
        circlesView.setListener(this);

        loadingRoot = rootView.findViewById(R.id.loading_root);
        ImageView headerLoadingImg = (ImageView) loadingRoot.findViewById(R.id.loading_img);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        loadingAnimation = (AnimationDrawable) headerLoadingImg.getDrawable();

        surpriseLayer = rootView.findViewById(R.id.surprise_layer);
        // The drawing cache stays enabled so onResume can capture the surprise layer as a bitmap
        // for the circles view.
        surpriseLayer.setDrawingCacheEnabled(true);
        surpriseTitle = (TextView) rootView.findViewById(R.id.surprise_title);
        surpriseText = (TextView) rootView.findViewById(R.id.surprise);

        surpriseLayer.setOnClickListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // refreshData returns early while homeBean is still null, as on a resume before the
        // request has delivered data.
        refreshData();

        maybeStartCirclesAnimation(scrollView);
        MobclickAgent.onResume(this);

        if (!introShown) {
            introShown = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    headerView.showIntro();
                }
            }, 1500);
        } else {
            headerView.refresh();
        }

        if (circlesView.isChanged()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    circlesView.startAnimation();
                }
            }, 500);

            // The old cache is destroyed first so the new bitmap reflects the layer's current
            // text; a null result is skipped.
            surpriseLayer.destroyDrawingCache();
            Bitmap cache = surpriseLayer.getDrawingCache();
            if (cache != null) {
                circlesView.setSurpriseImage(cache);
            }
        }
    }

    /**
     * Rebinds colors and header at once, then after 500 ms the adapter rebinds its existing row
     * views in place and refreshes each; read marks are reapplied keyed by period.
     */
    protected void refreshData() {
        if (homeBean == null) {
            return;
        }
        tagColors = buildTagColors();
        headerView.bindHeader(homeBean.time, homeBean.type, homeBean.weekOfDay, homeBean.tagList.get(0).topicHomeImg);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                adapter.refreshItems();
            }
        }, 500);

        refreshReadState();
    }

    private void refreshReadState() {
        ReadStateStore readStateStore = ReadStateStore.getInstance();
        for (int i = 0; i < 10; i++) {
            boolean readState = readStateStore.isRead(period, i);
            circlesView.setRead(i, readState);
        }
    }

    /**
     * Parses each tag's color with Color.parseColor, so "#FF0000" becomes 0xFFFF0000; a null or
     * empty color falls back to 0xff666666, and an unparsable string throws
     * IllegalArgumentException.
     */
    public int[] buildTagColors() {
        int[] tagColors = new int[homeBean.tagList.size()];
        for (int i = 0; i < tagColors.length; i++) {
            String color = homeBean.tagList.get(i).tagColor;
            tagColors[i] = TextUtils.isEmpty(color) ? 0xff666666 : Color.parseColor(color);
        }
        return tagColors;
    }

    @Override
    public void onScrollChanged(OneScrollView scrollView, int y, int oldY) {
        updateHeaderOffset(y, oldY);

        // Computed on the first scroll where the header has height; a 500 px header gives 400, and
        // while the height is 0 it is retried on the next scroll.
        if (headerThreshold == 0) {
            headerThreshold = (int) (headerView.getHeight() * 0.8);
        }

        maybeStartCirclesAnimation(scrollView);
    }

    /**
     * Tracks overscroll above the top (negative y) by moving the rows down. With y and oldY both
     * negative only the change applies: oldY -10 to y -30 gives y -20, moving the rows down 20 and
     * adding 20 to pinnedOffset. The first negative y applies in full, so 0 to -10 moves 10. Any y
     * >= 0 moves the rows back by pinnedOffset and clears it.
     */
    private void updateHeaderOffset(int y, int oldY) {
        headerView.onScrollY(y);
        if (y < 0) {
            if (y * oldY > 0) {
                y -= oldY;
            }
            itemsContainer.offsetTopAndBottom(-y);
            pinnedOffset -= y;
        } else {
            itemsContainer.offsetTopAndBottom(-pinnedOffset);
            pinnedOffset = 0;
        }
    }

    /**
     * Animates only when the circles' top is above the bottom edge of the visible area (scroll
     * offset plus viewport height) and their state has changed.
     */
    private void maybeStartCirclesAnimation(OneScrollView scrollView) {
        if (circlesView.getTop() < scrollView.getScrollOffsetY() + scrollView.getHeight()
                && circlesView.isChanged()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    circlesView.startAnimation();
                }
            }, 500);
        }
    }

    public void logEvent(String event, String label) {
    }

    public void logDebug(String message) {
    }

    /**
     * homeBean travels through the application's pending-data slot, not the Intent; rows and the
     * header give positions 0-9, and the surprise layer gives 10.
     */
    private void openTagDetail(int position) {
        TheTenApplication.getInstance().setPendingData(homeBean);
        Intent intent = new Intent(this, TagDetailActivity.class);
        intent.putExtra("tag_position", position);
        intent.putExtra("tag_period", period);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.zoom_exit);
    }

    @Override
    public void onClick(View v) {
        Integer tag;
        switch (v.getId()) {
            case R.id.surprise_layer:
                tag = 10;
                openTagDetail(tag);
                break;
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    // Show surprise image instead of all circles
    private void setSurpriseVisible(boolean showSurprise) {
        // INVISIBLE rather than GONE keeps both views' space in the layout while they are swapped.
        if (showSurprise) {
            surpriseLayer.setVisibility(View.VISIBLE);
            circlesView.setVisibility(View.INVISIBLE);
        } else {
            surpriseLayer.setVisibility(View.INVISIBLE);
            circlesView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd() {
        // Re-reads the read count after the circles' animation callback, so the surprise appears
        // once all ten are read.
        int readCount = circlesView.getReadCount();
        boolean allRead = (readCount == 10);
        setSurpriseVisible(allRead);
    }

    @Override
    public void onCircleTapped(int position) {
        openTagDetail(position);
    }

    class NewsAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * getCount returns this fixed count whenever homeBean is set, whatever the tagList size.
         */
        private final int itemLimit = 10; // SUPPRESS CHECKSTYLE
        /**
         * Bound row views in position order, kept so refreshItems and notifyDataSetChanged can
         * update them without creating new views.
         */
        private List<HomeNewsItemView> itemViews;

        NewsAdapter() {
            itemViews = new ArrayList<HomeNewsItemView>(itemLimit);
        }

        public void refreshItems() {
            for (HomeNewsItemView item : itemViews) {
                item.refresh();
            }
        }

        /**
         * 目前的设计是先拿到全部的数据然后再展示相应数额的列表
         */
        @Override
        public int getCount() {
            return homeBean == null ? 0 : itemLimit;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // notifyDataSetChanged passes stored views back here as convertView so they are
            // rebound in place.
            HomeNewsItemView historyView = (HomeNewsItemView) convertView;
            if (historyView == null) {
                historyView = new HomeNewsItemView(getApplicationContext());
            }

            final TagBean bean = homeBean.tagList.get(position);
            int color = tagColors[position];

            historyView.setDayMode(isDayMode);
            historyView.setFirstItem((position == 0), color);
            // Row numbers show 1-based; read state is keyed by the activity's period.
            historyView.setTagInfo((position + 1), color, ReadStateStore.getInstance().isRead(HistoryActivity.this.period, position),
                    bean.tagName);
            historyView.setTopicTitle(bean.topicTitle);

            /** Tag List Begin */

            List<String> newsTagList = new ArrayList<String>();
            if (bean.tagNews != null) {
                for (TagBean.AboutNews tagTitle : bean.tagNews) {
                    newsTagList.add(tagTitle.title);
                }
                historyView.setNewsTitles(newsTagList);
            }

            // Five slots for news, images, videos, baike and weibos, each holding its index 0-4
            // when that list is non-null and -1 otherwise; news and images alone give [0, 1, -1,
            // -1, -1].
            historyView.setTagTypes(new ArrayList<Integer>() {
                {
                    add(bean.tagNews == null ? -1 : 0);
                    add(bean.tagImgs == null ? -1 : 1);
                    add(bean.tagVideos == null ? -1 : 2);
                    add(bean.tagBaike == null ? -1 : 3);
                    add(bean.tagWeibos == null ? -1 : 4);
                }
            });

            historyView.setSayGoodNum(Integer.valueOf(bean.sayGoodNum));
            /* Tag List End */

            historyView.setOnClickListener(this);
            historyView.setTag(position);

            // The first ten calls append, which assumes positions arrive 0..9 in order as bindData
            // sends them; later calls replace the view at that position, so the list stays at ten.
            if (itemViews.size() < itemLimit) {
                itemViews.add(historyView);
            } else {
                itemViews.set(position, historyView);
            }

            return historyView;
        }

        @Override
        public void onClick(View v) {
            // Row tags are the positions set in getView, and the header's tag is 0, so a header
            // tap opens the first tag.
            Integer tag = (Integer) v.getTag();
            openTagDetail(tag);
        }

        @Override
        public void notifyDataSetChanged() {
            // Each stored row goes back through getView as convertView; the null parent is never
            // read there, and the rows stay in itemsContainer because they are the same view
            // objects.
            for (int i = 0; i < itemViews.size(); i++) {
                getView(i, itemViews.get(i), null);
            }
            super.notifyDataSetChanged();
        }
    }
}
