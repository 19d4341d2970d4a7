/*
 * Drives a home screen that shows ten tag blocks, a ring of ten read-state circles and a slide-up
 * list of further news. loadHomeData takes the shared HomeBean from TheTenApplication and accepts
 * it only with exactly ten tags that each hold news. It then builds rows through TagAdapter,
 * colors the circles and shows the surprise layer once all ten are read; otherwise it opens
 * LoadingFailActivity and finishes the activity. Pull-to-refresh goes through HomeDataCallback,
 * whose onLoaded, onServerError and onLoadFailed callbacks land back here. MoreNewsAdapter feeds
 * the slide-up list from MoreNewsLoader and drives the footer's loading and no-more states, while
 * scroll callbacks shift the rows during overscroll and turn the activity's paging off while the
 * circles are on screen.
 */
package com.qihoo.theten.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.qihoo.theten.R;
import com.qihoo.theten.SurpriseActivity;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.db.ReadRecordCache;
import com.qihoo.theten.enter.LoadingFailActivity;
import com.qihoo.theten.log.ErrorReporter;
import com.qihoo.theten.tag.TagDetailActivity;
import com.qihoo.theten.task.ValuePairEvent;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.web.WebViewActivity;
import com.qihoo.theten.widget.AnimationListView;
import com.qihoo.theten.widget.HomeNewsHeaderView;
import com.qihoo.theten.widget.HomeSlideContainer;
import com.qihoo.theten.widget.OneScrollView;
import com.qihoo.theten.widget.TenCirclesView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public final class HomeFragment extends Fragment implements View.OnClickListener,
		HomeDataCallback.HomeDataListener, HomeNewsHeaderView.MenuListener,
		HomeSlideContainer.OnSlideListener, OneScrollView.OnScrollListener,
		TenCirclesView.CircleListener {
	private HomeSlideContainer slideContainer;
	private TextView moreFooterText;
	private View loadingLayer;
	private View noMoreLayer;
	/**
	 * One color per tag in list order, filled by parseTagColors and handed to the circles view;
	 * gray for an empty color string and black for one that fails to parse.
	 */
	private int[] tagColors;
	private LinearLayout itemsContainer;
	ImageView loadingImage;
	/**
	 * Bound to the main looper, so the delayed rebinding, snapshot and list-reveal tasks all run
	 * on the UI thread.
	 */
	private Handler handler;
	private ImageView footerLoadingImage;
	AnimationDrawable loadingAnimation;
	private AnimationDrawable footerLoadingAnimation;
	private HomeFragmentActivity homeActivity;
	private TextView surpriseText;
	private TextView surpriseTitle;
	private View surpriseLayer;
	/**
	 * The HomeBean last accepted by loadHomeData; null before that and after invalid data, which
	 * makes TagAdapter report zero rows and onResume skip its refresh.
	 */
	private HomeBean homeData;
	private long timestamp;
	/**
	 * Built once on the first onCreateView and then reused, so data and view state survive the
	 * fragment's view being recreated.
	 */
	private FrameLayout rootView;
	AnimationListView moreListView;
	private HomeNewsHeaderView headerView;
	TagAdapter tagAdapter;
	private MoreNewsAdapter moreAdapter;
	TenCirclesView circlesView;
	private LayoutInflater inflater;
	private OneScrollView scrollView;
	private ToggleButton footerToggle;
	/**
	 * True selects a white background with dark text, false a black background with white text; it
	 * is read when views are bound, so a change shows only on views bound afterwards.
	 */
	private boolean isDayMode = true;
	/**
	 * Set lazily to 80 percent of the header height on the first scroll after the header has been
	 * measured; a 500 px header gives 400.
	 */
	private int headerThreshold = 0;
	/**
	 * Mirrors the last value passed to the activity's setPagingEnabled, so that call is made only
	 * when the state flips.
	 */
	private boolean pagingEnabled = true;
	/**
	 * Pixels the items container has been pushed down during an overscroll; tag clicks are ignored
	 * while it is not zero.
	 */
	private int itemsOffset = 0;
	/**
	 * Counts consecutive server errors so the refresh toast text alternates; reset to zero after a
	 * successful load or a network failure.
	 */
	private int refreshCount = 0;
	private String logTag = "HomeFragment";

	@Override
	public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates and wires the tree; later calls hand back the same root.
		if (rootView == null) {
			homeActivity = (HomeFragmentActivity) getActivity();
			handler = new Handler(Looper.getMainLooper());
			inflater = LayoutInflater.from(getActivity());
			// Inflated with no parent, so the returned root can be attached by the fragment
			// manager.
			rootView = (FrameLayout) inflater.inflate(R.layout.fragment_home, null);
			slideContainer = (HomeSlideContainer) rootView.findViewById(R.id.container);
			rootView.setBackgroundColor(isDayMode ? Color.WHITE : Color.BLACK);
			slideContainer.setOnSlideListener(this);
			scrollView = (OneScrollView) rootView.findViewById(R.id.home_scroller);
			scrollView.setOnScrollListener(this);
			itemsContainer = (LinearLayout) rootView.findViewById(R.id.items_container);
			tagAdapter = new TagAdapter();
			headerView = (HomeNewsHeaderView) rootView.findViewById(R.id.header);
			// Tag 0 decodes in TagAdapter.onClick as tag 0, news 0, so tapping the header opens
			// the first tag at its first item.
			headerView.setTag(Integer.valueOf(0));
			// The header itself takes focus and clicks instead of its children.
			headerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			headerView.setClickable(true);
			headerView.setFocusable(true);
			headerView.setOnClickListener(tagAdapter);
			headerView.setMenuListener(this);
			circlesView = (TenCirclesView) rootView.findViewById(R.id.ten_circles);
			circlesView.setListener(this);
			circlesView.setBackgroundColor(0xFFEDEDED);
			footerToggle = (ToggleButton) rootView.findViewById(R.id.home_footer);
			footerToggle.setOnClickListener(this);
			slideContainer.setSlideHeight(footerToggle);
			moreListView = (AnimationListView) rootView.findViewById(R.id.listView);
			moreAdapter = new MoreNewsAdapter();
			// The footer carries the loading spinner and the no-more text; it is added before
			// setAdapter, which older ListView versions require for footer views.
			View footer = inflater.inflate(R.layout.part_home_more_footer, null);
			moreFooterText = (TextView) footer.findViewById(R.id.more_footer);
			footerLoadingImage = (ImageView) footer.findViewById(R.id.footer_loading);
			// The cast needs the layout to give this ImageView an AnimationDrawable; any other
			// drawable type throws ClassCastException here.
			footerLoadingAnimation = (AnimationDrawable) footerLoadingImage.getDrawable();
			loadingLayer = footer.findViewById(R.id.loading_layer);
			noMoreLayer = footer.findViewById(R.id.no_more_layer);
			footer.setOnClickListener(this);
			moreFooterText.setOnClickListener(this);
			moreListView.addFooterView(footer);
			// The adapter is also the list's scroll and item-click listener, so paging and opening
			// items both live in MoreNewsAdapter.
			moreListView.setAdapter(moreAdapter);
			moreListView.setOnScrollListener(moreAdapter);
			moreListView.setOnItemClickListener(moreAdapter);
			loadingImage = (ImageView) rootView.findViewById(R.id.loading_img);
			loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
			surpriseLayer = rootView.findViewById(R.id.surprise_layer);
			// Keeping a drawing cache lets checkCirclesVisible take a bitmap of the surprise layer
			// and hand it to the circles view.
			surpriseLayer.setDrawingCacheEnabled(true);
			surpriseTitle = (TextView) rootView.findViewById(R.id.surprise_title);
			surpriseText = (TextView) rootView.findViewById(R.id.surprise);
			surpriseLayer.setOnClickListener(this);
			// Runs after every view reference is set, since it writes into the header, rows and
			// circles; with bad data it finishes the activity instead.
			loadHomeData();
		} else {
			// A view can have only one parent, so the reused root is detached from its old
			// container before the fragment manager adds it again.
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(rootView);
			}
		}
		return rootView;
	}

	/**
	 * This builds the same view tree as the first call of onCreateView and then loads data.
	 */
	private void setupViews() {
		// The activity reference, main-thread handler and rootView are all replaced, so any
		// earlier tree is dropped rather than reused.
		homeActivity = (HomeFragmentActivity) getActivity();
		handler = new Handler(Looper.getMainLooper());
		inflater = LayoutInflater.from(getActivity());
		rootView = (FrameLayout) inflater.inflate(R.layout.fragment_home, null);
		slideContainer = (HomeSlideContainer) rootView.findViewById(R.id.container);
		rootView.setBackgroundColor(isDayMode ? Color.WHITE : Color.BLACK);
		slideContainer.setOnSlideListener(this);
		scrollView = (OneScrollView) rootView.findViewById(R.id.home_scroller);
		scrollView.setOnScrollListener(this);
		itemsContainer = (LinearLayout) rootView.findViewById(R.id.items_container);
		tagAdapter = new TagAdapter();
		headerView = (HomeNewsHeaderView) rootView.findViewById(R.id.header);
		headerView.setTag(Integer.valueOf(0));
		headerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		headerView.setClickable(true);
		headerView.setFocusable(true);
		headerView.setOnClickListener(tagAdapter);
		headerView.setMenuListener(this);
		circlesView = (TenCirclesView) rootView.findViewById(R.id.ten_circles);
		circlesView.setListener(this);
		circlesView.setBackgroundColor(0xFFEDEDED);
		footerToggle = (ToggleButton) rootView.findViewById(R.id.home_footer);
		footerToggle.setOnClickListener(this);
		slideContainer.setSlideHeight(footerToggle);
		moreListView = (AnimationListView) rootView.findViewById(R.id.listView);
		moreAdapter = new MoreNewsAdapter();
		View footer = inflater.inflate(R.layout.part_home_more_footer, null);
		moreFooterText = (TextView) footer.findViewById(R.id.more_footer);
		footerLoadingImage = (ImageView) footer.findViewById(R.id.footer_loading);
		footerLoadingAnimation = (AnimationDrawable) footerLoadingImage.getDrawable();
		loadingLayer = footer.findViewById(R.id.loading_layer);
		noMoreLayer = footer.findViewById(R.id.no_more_layer);
		footer.setOnClickListener(this);
		moreListView.addFooterView(footer);
		moreListView.setAdapter(moreAdapter);
		moreListView.setOnScrollListener(moreAdapter);
		moreListView.setOnItemClickListener(moreAdapter);
		loadingImage = (ImageView) rootView.findViewById(R.id.loading_img);
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		surpriseLayer = rootView.findViewById(R.id.surprise_layer);
		surpriseLayer.setDrawingCacheEnabled(true);
		surpriseTitle = (TextView) rootView.findViewById(R.id.surprise_title);
		surpriseText = (TextView) rootView.findViewById(R.id.surprise);
		surpriseLayer.setOnClickListener(this);
		// Data is loaded last because loadHomeData writes into the header, rows and circles just
		// looked up.
		loadHomeData();
	}

	/**
	 * Reads the shared home data, checks it, and either renders it or leaves for the failure
	 * screen.
	 */
	private void loadHomeData() {
		this.homeData = TheTenApplication.getInstance().getHomeData();
		HomeBean data = this.homeData;
		boolean valid;
		// The labeled block sets valid to true only when the data and its list exist, the list
		// holds exactly 10 tags, and every tag has at least one news item; the first failure
		// reports code 1002 with a detail message and breaks out. For example, 9 tags fail the
		// size check, and 10 tags where the fourth has an empty news list fail inside the loop.
		check: {
			if (data != null && data.list != null) {
				if (data.list.size() == 10) {
					for (TagBean tagBean : data.list) {
						if (tagBean.news == null || tagBean.news.size() <= 0) {
							ErrorReporter.reportWithDetail(1002,
									"http://api.news.example/api/home",
									"数据不完整，tag中的新闻数目为0：" + this.homeData.list.size());
							valid = false;
							break check;
						}
					}
					valid = true;
				} else {
					ErrorReporter.reportWithDetail(1002,
							"http://api.news.example/api/home", "数据不完整，数据不足10条："
									+ this.homeData.list.size());
					valid = false;
				}
			} else {
				ErrorReporter.reportWithDetail(1002,
						"http://api.news.example/api/home", "数据为空");
				valid = false;
			}
		}
		if (valid) {
			// Colors are parsed before the rows are bound and before setColors, which takes them.
			this.tagColors = parseTagColors();
			headerView.showHeader(this.homeData.image);
			// Read flags are refreshed from ReadRecordCache before rows and circles are drawn, so
			// both show the current state.
			updateReadState();
			// Old rows are removed first; each getView call with a null view builds a new row,
			// which TagAdapter stores in place of the old one at the same index.
			itemsContainer.removeAllViews();
			for (int i = 0; i < tagAdapter.getCount(); i++) {
				itemsContainer.addView(tagAdapter.getView(i, null, itemsContainer));
			}
			// Circle text color follows day mode; the fill colors come from tagColors.
			int color = isDayMode ? 0xFF212121 : Color.WHITE;
			circlesView.setColors(tagColors, Color.WHITE, color, 0xFFAAAAAA);
			// Counts read tags to decide on the surprise: 7 of 10 read keeps the circles visible,
			// all 10 shows the surprise layer.
			boolean[] readFlags = new boolean[10];
			int readCount = 0;
			for (int i = 0; i < 10; i++) {
				readFlags[i] = this.homeData.list.get(i).isRead;
				if (readFlags[i]) {
					readCount++;
				}
			}
			// Set without animation, since this restores state from data rather than reacting to a
			// new read.
			circlesView.setReadNoAnim(readFlags);
			showSurprise(readCount == 10);
			return;
		}
		// Any invalid data opens the load-failure screen and finishes the host activity, including
		// data from a refresh through onLoaded. The data is dropped so that onResume leaves it alone.
		this.homeData = null;
		getActivity().startActivity(
				new Intent(getActivity(), LoadingFailActivity.class));
		getActivity().finish();
	}

	/**
	 * Applies the same three checks as loadHomeData's labeled block and returns false at the first
	 * failure after reporting it with code 1002.
	 */
	private boolean isDataValid(HomeBean data) {
		if (data == null || data.list == null) {
			ErrorReporter.reportWithDetail(1002,
					"http://api.news.example/api/home", "数据为空");
			return false;
		}
		if (data.list.size() != 10) {
			ErrorReporter.reportWithDetail(1002,
					"http://api.news.example/api/home", "数据不完整，数据不足10条："
							+ this.homeData.list.size());
			return false;
		}
		Iterator<TagBean> it = data.list.iterator();
		while (it.hasNext()) {
			TagBean tagBean = it.next();
			if (tagBean.news == null || tagBean.news.size() <= 0) {
				ErrorReporter.reportWithDetail(1002,
						"http://api.news.example/api/home",
						"数据不完整，tag中的新闻数目为0：" + this.homeData.list.size());
				return false;
			}
		}
		return true;
	}

	/**
	 * INVISIBLE rather than GONE keeps both views' layout space, so swapping them does not shift
	 * the page.
	 */
	private void showSurprise(boolean show) {
		Object[] objArr = { Boolean.valueOf(show),
				Integer.valueOf(circlesView.getReadCount()) };
		if (show) {
			surpriseLayer.setVisibility(View.VISIBLE);
			circlesView.setVisibility(View.INVISIBLE);
		} else {
			surpriseLayer.setVisibility(View.INVISIBLE);
			circlesView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates and wires the view tree without touching homeActivity or handler and without
	 * loading data.
	 */
	private void inflateViews() {
		inflater = LayoutInflater.from(getActivity());
		rootView = (FrameLayout) inflater.inflate(R.layout.fragment_home, null);
		slideContainer = (HomeSlideContainer) rootView.findViewById(R.id.container);
		rootView.setBackgroundColor(isDayMode ? Color.WHITE : Color.BLACK);
		slideContainer.setOnSlideListener(this);
		scrollView = (OneScrollView) rootView.findViewById(R.id.home_scroller);
		scrollView.setOnScrollListener(this);
		itemsContainer = (LinearLayout) rootView.findViewById(R.id.items_container);
		tagAdapter = new TagAdapter();
		headerView = (HomeNewsHeaderView) rootView.findViewById(R.id.header);
		headerView.setTag(Integer.valueOf(0));
		headerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		headerView.setClickable(true);
		headerView.setFocusable(true);
		headerView.setOnClickListener(tagAdapter);
		headerView.setMenuListener(this);
		circlesView = (TenCirclesView) rootView.findViewById(R.id.ten_circles);
		circlesView.setListener(this);
		circlesView.setBackgroundColor(0xFFEDEDED);
		footerToggle = (ToggleButton) rootView.findViewById(R.id.home_footer);
		footerToggle.setOnClickListener(this);
		slideContainer.setSlideHeight(footerToggle);
		moreListView = (AnimationListView) rootView.findViewById(R.id.listView);
		moreAdapter = new MoreNewsAdapter();
		View footer = inflater.inflate(R.layout.part_home_more_footer, null);
		moreFooterText = (TextView) footer.findViewById(R.id.more_footer);
		footerLoadingImage = (ImageView) footer.findViewById(R.id.footer_loading);
		footerLoadingAnimation = (AnimationDrawable) footerLoadingImage.getDrawable();
		loadingLayer = footer.findViewById(R.id.loading_layer);
		noMoreLayer = footer.findViewById(R.id.no_more_layer);
		footer.setOnClickListener(this);
		moreListView.addFooterView(footer);
		moreListView.setAdapter(moreAdapter);
		moreListView.setOnScrollListener(moreAdapter);
		moreListView.setOnItemClickListener(moreAdapter);
		loadingImage = (ImageView) rootView.findViewById(R.id.loading_img);
		loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		surpriseLayer = rootView.findViewById(R.id.surprise_layer);
		surpriseLayer.setDrawingCacheEnabled(true);
		surpriseTitle = (TextView) rootView.findViewById(R.id.surprise_title);
		surpriseText = (TextView) rootView.findViewById(R.id.surprise);
		surpriseLayer.setOnClickListener(this);
	}

	/**
	 * Delegates to TagAdapter.getCenterPosition, which measures the stored rows on screen.
	 */
	private int getCenterTagPosition() {
		return tagAdapter.getCenterPosition();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Skipped while no valid data has been accepted; the scroll check and analytics below
		// still run.
		if (this.homeData != null) {
			this.tagColors = parseTagColors();
			HomeNewsHeaderView header = this.headerView;
			String regards = this.homeData.regards;
			String time = this.homeData.time;
			String week = this.homeData.week;
			header.showHeader(this.homeData.image);
			updateReadState();
			// After 500 ms, the blocks are bound again so a newly read tag's dot fills, and the
			// read marker of the first tag is dismissed once. Clearing isShowRead stops later
			// resumes from repeating it. A title-bearing first item is dismissed at once; any
			// other first item is animated out.
			this.handler.postDelayed(new Runnable() {
				public final void run() {
					HomeFragment.this.tagAdapter.notifyDataSetChanged();
					HomeFragment.this.tagAdapter.resetTagItems();
					TagBean tagBean = HomeFragment.this.homeData.list.get(0);
					if (tagBean.news == null || tagBean.news.size() <= 0
							|| !tagBean.isShowRead) {
						return;
					}
					TagBean.HomeItem newsData = tagBean.news.get(0);
					if (newsData != null) {
						tagBean.isShowRead = false;
						if (newsData.showTitle) {
							HomeFragment.this.headerView.dismissRead();
						} else {
							HomeFragment.this.headerView.startReadDismissAnim();
						}
					}
				}
			}, 500L);
			// Surprise text is refreshed on each resume, so content that changed after loading
			// shows up.
			if (this.homeData.surprise != null) {
				surpriseTitle.setText(this.homeData.surprise.title);
				surpriseText.setText(this.homeData.surprise.content);
			}
		}
		// Re-evaluates circle visibility on resume so paging and the circles animation match the
		// current scroll position.
		checkCirclesVisible(scrollView);
		// Paired with onPageEnd in onPause, so the time between them is tracked as one "home page"
		// view.
		MobclickAgent.onPageStart("home page");
	}

	@Override
	public final void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("home page");
	}

	/**
	 * Does what onResume does for valid data, except that its delayed task only dismisses the
	 * first tag's read marker and does not rebind the rows.
	 */
	private void refreshHeader() {
		if (this.homeData != null) {
			this.tagColors = parseTagColors();
			HomeNewsHeaderView header = this.headerView;
			String regards = this.homeData.regards;
			String time = this.homeData.time;
			String week = this.homeData.week;
			header.showHeader(this.homeData.image);
			updateReadState();
			this.handler.postDelayed(new Runnable() {
				public final void run() {
					TagBean tagBean = HomeFragment.this.homeData.list.get(0);
					if (tagBean.news == null || tagBean.news.size() <= 0
							|| !tagBean.isShowRead) {
						return;
					}
					TagBean.HomeItem newsData = tagBean.news.get(0);
					if (newsData != null) {
						tagBean.isShowRead = false;
						if (newsData.showTitle) {
							HomeFragment.this.headerView.dismissRead();
						} else {
							HomeFragment.this.headerView.startReadDismissAnim();
						}
					}
				}
			}, 500L);
			if (this.homeData.surprise != null) {
				this.surpriseTitle.setText(this.homeData.surprise.title);
				this.surpriseText.setText(this.homeData.surprise.content);
			}
		}
	}

	/**
	 * Needs homeData to be non-null; only the title and content text change, not the layer's
	 * visibility.
	 */
	private void updateSurprise() {
		if (this.homeData.surprise != null) {
			surpriseTitle.setText(this.homeData.surprise.title);
			surpriseText.setText(this.homeData.surprise.content);
		}
	}

	/**
	 * A tag counts as read when the id of its first news item is in ReadRecordCache; tags with no
	 * news keep their previous isRead value and circle. The loop assumes all 10 entries exist,
	 * which loadHomeData checks.
	 */
	private void updateReadState() {
		ReadRecordCache readRecordCache = ReadRecordCache.getInstance();
		for (int i = 0; i < 10; i++) {
			TagBean tagBean = this.homeData.list.get(i);
			if (tagBean.news != null && tagBean.news.size() > 0) {
				tagBean.isRead = readRecordCache.isRead(tagBean.news.get(0).id);
				circlesView.setRead(i, tagBean.isRead);
			}
		}
	}

	@Override
	public final void onClick(View view) {
		// Three ids act; clicks on any other view this fragment listens to fall through to
		// default.
		switch (view.getId()) {
		case R.id.surprise_layer:
			// The surprise page opens only when there is a surprise with a non-empty url, which is
			// passed as the intent's data.
			if (this.homeData.surprise != null
					&& !TextUtils.isEmpty(this.homeData.surprise.url)) {
				Intent intent = new Intent(this.homeActivity, SurpriseActivity.class);
				intent.setData(Uri.parse(this.homeData.surprise.url));
				startActivity(intent);
			}
			break;
		case R.id.home_footer:
			// Scrolls the main page to the end before toggling the slide container.
			scrollView.toEnd();
			slideContainer.slide();
			break;
		case R.id.more_footer:
			// Lets the user retry loading more news after an error.
			moreAdapter.loadMore();
			break;
		default:
			break;
		}
	}

	/**
	 * The array length follows the list, one color per tag. An empty string gives 0xFF666666 and a
	 * string Color.parseColor rejects gives black; for example "#FF0000" becomes 0xFFFF0000 and
	 * "#GG0000" becomes Color.BLACK.
	 */
	private int[] parseTagColors() {
		int[] colors = new int[this.homeData.list.size()];
		for (int i = 0; i < colors.length; i++) {
			try {
				String color = this.homeData.list.get(i).color;
				colors[i] = TextUtils.isEmpty(color) ? 0xFF666666 : Color
						.parseColor(color);
			} catch (Exception e) {
				colors[i] = Color.BLACK;
			}
		}
		return colors;
	}

	@Override
	public final void onSlideTapped() {
		footerToggle.setChecked(false);
	}

	@Override
	public final void onSlideFinished() {
		// Each finished slide asks the loader for more news, which also switches the footer to its
		// loading state.
		this.moreAdapter.loadMore();
	}

	@Override
	public final void onScrollChanged(OneScrollView oneScrollView, int newPosition,
			int oldPosition) {
		// The header receives the raw position before it is reduced to a delta below.
		headerView.applyScroll(newPosition);
		if (newPosition < 0) {
			// Both values are negative here, so only the change since the last call is applied.
			// For newPosition = -30 and oldPosition = -20, newPosition becomes -10: the container
			// moves down 10 px and itemsOffset grows by 10. If oldPosition is zero or positive, the
			// whole of newPosition is applied.
			if (newPosition * oldPosition > 0) {
				newPosition -= oldPosition;
			}
			itemsContainer.offsetTopAndBottom(-newPosition);
			this.itemsOffset -= newPosition;
		} else {
			// At zero or positive scroll the container is moved back by the whole accumulated
			// offset: after steps to -10 and -20, itemsOffset is 20 and the container moves up 20
			// px, so tag clicks work again.
			itemsContainer.offsetTopAndBottom(-this.itemsOffset);
			this.itemsOffset = 0;
		}
		// Computed only while still zero, so a header that measured 0 px high is retried on later
		// scrolls.
		if (this.headerThreshold == 0) {
			this.headerThreshold = (int) (headerView.getHeight() * 0.8d);
		}
		// Every scroll step re-checks whether the circles entered or left the screen.
		checkCirclesVisible(oneScrollView);
	}

	/**
	 * Same header and container offset arithmetic as onScrollChanged, without the threshold setup
	 * or the circles check.
	 */
	private void applyScroll(int newPosition, int oldPosition) {
		headerView.applyScroll(newPosition);
		if (newPosition < 0) {
			if (newPosition * oldPosition > 0) {
				newPosition -= oldPosition;
			}
			itemsContainer.offsetTopAndBottom(-newPosition);
			this.itemsOffset -= newPosition;
		} else {
			itemsContainer.offsetTopAndBottom(-this.itemsOffset);
			this.itemsOffset = 0;
		}
	}

	// Disables paging in the activity while the circles are on screen
	private void checkCirclesVisible(OneScrollView oneScrollView) {
		// The circles count as on screen once their top in window coordinates is above the
		// scroller's height.
		if (this.circlesView.getTopInWindow() < oneScrollView.getHeight()) {
			if (this.circlesView.isChanged()) {
				// After 500 ms the surprise layer is captured again and the circles animation
				// starts; destroying the cache first forces getDrawingCache to render a new bitmap
				// rather than return an old one.
				this.handler.postDelayed(new Runnable() {
					public final void run() {
						HomeFragment.this.surpriseLayer.destroyDrawingCache();
						Bitmap drawingCache = HomeFragment.this.surpriseLayer
								.getDrawingCache();
						if (drawingCache != null) {
							HomeFragment.this.circlesView
									.setSurpriseImage(drawingCache);
						}
						HomeFragment.this.circlesView.startAnimation();
					}
				}, 500L);
				// Captured immediately as well, so the circles hold an image before the delayed
				// task runs.
				this.surpriseLayer.destroyDrawingCache();
				Bitmap drawingCache = this.surpriseLayer.getDrawingCache();
				if (drawingCache != null) {
					this.circlesView.setSurpriseImage(drawingCache);
				}
			}
			// The pagingEnabled flag keeps the activity from being told the same state twice.
			if (this.pagingEnabled) {
				this.pagingEnabled = false;
				this.homeActivity.setPagingEnabled(false);
			}
		} else if (!this.pagingEnabled) {
			this.pagingEnabled = true;
			this.homeActivity.setPagingEnabled(true);
		}
	}

	/**
	 * Unchecks the footer toggle and slides back when the container is not in its upside position;
	 * returns true only in that case, so a caller can tell whether anything was collapsed.
	 */
	public final boolean collapseSlide() {
		boolean collapsed = false;
		if (!slideContainer.isUpside()) {
			footerToggle.setChecked(false);
			slideContainer.slide();
			collapsed = true;
		}
		return collapsed;
	}

	/**
	 * Tags with no news are ignored. The whole home data is parked in the application as pending
	 * data, the chosen TagBean goes into the intent with both positions, and the custom transition
	 * is applied right after startActivity.
	 */
	private void openTag(int tagPosition, int newsPosition) {
		if (this.homeData.list.get(tagPosition).news != null
				&& this.homeData.list.get(tagPosition).news.size() > 0) {
			TheTenApplication.getInstance().setPendingData(this.homeData);
			Intent intent = new Intent(this.homeActivity, TagDetailActivity.class);
			intent.putExtra("newsdata", this.homeData.list.get(tagPosition));
			intent.putExtra("tag_position", tagPosition);
			intent.putExtra("news_position", newsPosition);
			startActivity(intent);
			this.homeActivity.overridePendingTransition(R.anim.slide_right_in,
					R.anim.zoom_exit);
		}
	}

	@Override
	public final void onAnimationEnd() {
		// Once the circles finish animating, the surprise replaces them if all 10 tags are read.
		showSurprise(circlesView.getReadCount() == 10);
	}

	@Override
	public final void onCircleTapped(int index) {
		// A circle opens its tag at the first news item.
		openTag(index, 0);
	}

	@Override
	public final void onRefresh() {
		// Starts a request with this fragment as listener; whichever of onLoaded, onServerError or
		// onLoadFailed follows hides the header's loading state.
		new HomeDataCallback(this).requestHomeData();
		headerView.showLoading();
	}

	@Override
	public final void onLoaded() {
		// Re-reads home data from the application and re-renders it; invalid data here opens the
		// failure screen just as on a first load.
		loadHomeData();
		headerView.hideLoading();
		this.refreshCount = 0;
	}

	@Override
	public final void onServerError() {
		// refreshCount is read before it is incremented: the first error shows home_refresh_nomore
		// (0 % 2 == 0), the second home_refresh_see_more, the third nomore again, until a load
		// resets the count.
		showRefreshToast(this.refreshCount++ % 2 == 0
				? this.homeActivity.getString(R.string.home_refresh_nomore)
				: this.homeActivity.getString(R.string.home_refresh_see_more));
		headerView.hideLoading();
	}

	private void showRefreshToast(String message) {
		// A custom toast view placed at the top center and pushed down by home_refresh_margin_top
		// instead of the default toast position.
		TextView textView = (TextView) inflater.inflate(R.layout.toast_home_refresh,
				null);
		textView.setText(message);
		Toast toast = new Toast(getActivity());
		toast.setView(textView);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, getResources().getDimensionPixelSize(
				R.dimen.home_refresh_margin_top));
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	public final void onLoadFailed() {
		// Network failures show a fixed message and reset the alternating server-error text.
		showRefreshToast(this.homeActivity.getString(R.string.error_network));
		headerView.hideLoading();
		this.refreshCount = 0;
	}

	private void log(String message) {
		String tag = this.logTag;
	}

	/**
	 * Serves the ten tag rows to a plain LinearLayout, not a ListView, so it keeps its own list of
	 * created rows and rebinds them itself; it is also the click listener for the rows and the
	 * header.
	 */
	final class TagAdapter extends BaseAdapter implements View.OnClickListener {
		private final int maxItems;
		/**
		 * Rows in position order, filled by getView; resetTagItems, getCenterPosition and
		 * notifyDataSetChanged walk this list.
		 */
		private List<HomeTagItemView> itemViews;

		TagAdapter() {
			maxItems = 10;
			itemViews = new ArrayList<>(10);
		}

		/**
		 * Replays each stored row's dot animation; onResume calls it right after rebinding the
		 * rows.
		 */
		public final void resetTagItems() {
			for (HomeTagItemView homeTagItemView : this.itemViews) {
				homeTagItemView.playDotAnimation();
			}
		}

		/**
		 * Returns the index of the first stored row whose vertical span in the window contains the
		 * screen height value, that is the row crossing the bottom edge. When none does, the
		 * result is min(row count, getCount() - 1): with 10 rows that is 9, and with no rows and
		 * no data it is -1.
		 */
		public final int getCenterPosition() {
			int heightPixels = HomeFragment.this.getResources().getDisplayMetrics().heightPixels;
			int[] location = new int[2];
			int position = 0;
			for (View view : this.itemViews) {
				view.getLocationInWindow(location);
				if (heightPixels > location[1]
						&& heightPixels < view.getHeight() + location[1]) {
					return position;
				}
				position++;
			}
			return Math.min(position, getCount() - 1);
		}

		@Override
		public final int getCount() {
			// Fixed at 10 whenever data exists, matching the exact count loadHomeData requires; 0
			// without data.
			return homeData == null ? 0 : 10;
		}

		@Override
		public final Object getItem(int i) {
			// getView reads straight from homeData, so this and getItemId carry no data.
			return null;
		}

		@Override
		public final long getItemId(int i) {
			return 0L;
		}

		@Override
		public final View getView(int i, View view,
				ViewGroup viewGroup) {
			HomeTagItemView homeTagItemView = (HomeTagItemView) view;
			if (homeTagItemView == null) {
				homeTagItemView = new HomeTagItemView(homeActivity);
			}
			// The second argument is the 1-based position, so row 0 passes 1 and row 9 passes 10.
			homeTagItemView.bindData(homeData.list.get(i), i + 1);
			// Only the first row gets the head background.
			homeTagItemView.setHeadBackground(i == 0, 0x55999999);
			homeTagItemView.setOnClickListener(this);
			// Encodes the row as tag * 100 + news with news 0, so row 3 stores 3 and onClick
			// decodes it to tag 3, news 0.
			homeTagItemView.setTag(Integer.valueOf(i));
			// The first ten calls append in order 0 to 9, as loadHomeData makes them; once ten
			// rows exist, each call replaces the row at its index, so a rebuild leaves the list
			// pointing at the new rows.
			if (itemViews.size() < 10) {
				this.itemViews.add(homeTagItemView);
			} else {
				this.itemViews.set(i, homeTagItemView);
			}
			return homeTagItemView;
		}

		@Override
		public final void notifyDataSetChanged() {
			// Rebinding each stored row in place is what updates the screen, since the
			// LinearLayout never asks the adapter for views itself.
			for (int i = 0; i < this.itemViews.size(); i++) {
				getView(i, this.itemViews.get(i), null);
			}
			super.notifyDataSetChanged();
		}

		@Override
		public final void onClick(View view) {
			// Clicks are dropped while the rows are shifted by an overscroll, so a pull gesture
			// does not open a tag.
			if (itemsOffset == 0) {
				int intValue = (Integer) view.getTag();
				// Integer division and remainder split the tag; 305 becomes tag 3, news 5.
				int tagPosition = intValue / 100;
				int newsPosition = intValue % 100;
				openTag(tagPosition, newsPosition);
			}
		}
	}

	/**
	 * Backs the slide-up list and also handles its scrolling, its item clicks and the loader's
	 * results.
	 */
	final class MoreNewsAdapter extends BaseAdapter implements
			AbsListView.OnScrollListener,
			AdapterView.OnItemClickListener, MoreNewsLoader.MoreListener {
		/**
		 * Starts empty, so the list shows only its footer until the first load returns.
		 */
		private List<MoreResponse.MoreItem> items = new ArrayList<>(0);
		private MoreNewsLoader loader = new MoreNewsLoader(0L);

		@Override
		public final Object getItem(int i) {
			return itemAt(i);
		}

		public MoreNewsAdapter() {
		}

		/**
		 * Replaces the whole list and redraws.
		 */
		private void setItems(List<MoreResponse.MoreItem> list) {
			items = list;
			notifyDataSetChanged();
		}

		/**
		 * Must match the three values getItemViewType returns, so ListView recycles a view only
		 * into a row of the same layout and the ViewHolder fields line up.
		 */
		@Override
		public final int getViewTypeCount() {
			return 3;
		}

		// 0: no picture, 1: one picture, 2: three pictures
		@Override
		public final int getItemViewType(int i) {
			// Two pictures fall into type 1 and show only the first; three or more use type 2 and
			// show the first three.
			MoreResponse.MoreItem item = itemAt(i);
			if (item.pics == null || item.pics.size() == 0) {
				return 0;
			}
			return item.pics.size() < 3 ? 1 : 2;
		}

		@Override
		public final int getCount() {
			return items.size();
		}

		private MoreResponse.MoreItem itemAt(int i) {
			return items.get(i);
		}

		@Override
		public final long getItemId(int i) {
			return i;
		}

		@Override
		public final View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			switch (getItemViewType(i)) {
			// One-picture row: builds the holder on a fresh view, or takes it from the recycled
			// view's tag.
			case 1: {
				if (view == null) {
					view = inflater.inflate(R.layout.item_home_more_1pic, null);
					holder = new ViewHolder();
					holder.image0 = (ImageView) view.findViewById(R.id.imageView);
					holder.image0.setDrawingCacheEnabled(true);
					holder.titleText = (TextView) view.findViewById(R.id.titleText);
					holder.tagText = (TextView) view.findViewById(R.id.tagText);
					holder.divider = view.findViewById(R.id.divider);
					holder.descText = (TextView) view.findViewById(R.id.descText);
					holder.hotText = (TextView) view.findViewById(R.id.hot);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				MoreResponse.MoreItem item = items.get(i);
				// The placeholder is set before FinalBitmap loads the picture, so a recycled row
				// does not show its previous image in the meantime.
				holder.image0.setImageBitmap(TheTenApplication.holderBitmap);
				FinalBitmap.getInstance().display(holder.image0,
						item.pics.get(0),
						TheTenApplication.holderBitmap,
						TheTenApplication.holderBitmap);
				// With a flag label shown, the description drops the publish time.
				if (hasFlag(item)) {
					holder.descText.setText(String.format(" / %s", item.source));
				} else {
					holder.descText.setText(String.format(" / %s   %s",
							item.source, item.ptime));
				}
				holder.titleText.setText(item.title);
				holder.titleText.setTextColor(isDayMode ? 0xFF3B3B3B : Color.WHITE);
				holder.tagText.setText(item.tag);
				bindFlag(holder, item);
				// The last item hides its divider.
				holder.divider.setVisibility(i == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
				break;
			}
			case 2: {
				if (view == null) {
					view = inflater.inflate(R.layout.item_home_more_3pic, null);
					holder = new ViewHolder();
					holder.titleText = (TextView) view.findViewById(R.id.titleText);
					holder.tagText = (TextView) view.findViewById(R.id.tagText);
					holder.descText = (TextView) view.findViewById(R.id.descText);
					holder.hotText = (TextView) view.findViewById(R.id.hot);
					holder.divider = view.findViewById(R.id.divider);
					holder.image0 = (ImageView) view.findViewById(R.id.image0);
					holder.image1 = (ImageView) view.findViewById(R.id.image1);
					holder.image2 = (ImageView) view.findViewById(R.id.image2);
					holder.image0.setDrawingCacheEnabled(true);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				MoreResponse.MoreItem item = items.get(i);
				// Type 2 guarantees at least three pictures, so indexes 0 to 2 exist.
				FinalBitmap.getInstance().display(holder.image0,
						item.pics.get(0),
						TheTenApplication.holderBitmap,
						TheTenApplication.holderBitmap);
				FinalBitmap.getInstance().display(holder.image1,
						item.pics.get(1),
						TheTenApplication.holderBitmap,
						TheTenApplication.holderBitmap);
				FinalBitmap.getInstance().display(holder.image2,
						item.pics.get(2),
						TheTenApplication.holderBitmap,
						TheTenApplication.holderBitmap);
				holder.titleText.setText(item.title);
				holder.titleText.setTextColor(!isDayMode ? Color.WHITE : 0xFF3B3B3B);
				holder.tagText.setText(item.tag);
				holder.descText.setText(String.format(" / %s %s",
						item.source, item.ptime));
				holder.divider.setVisibility(i == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
				bindFlag(holder, item);
				break;
			}
			// Zero-picture row: no images to load, only text and the flag label.
			default: {
				if (view == null) {
					view = inflater.inflate(R.layout.item_home_more_0pic, null);
					holder = new ViewHolder();
					holder.titleText = (TextView) view.findViewById(R.id.titleText);
					holder.tagText = (TextView) view.findViewById(R.id.tagText);
					holder.divider = view.findViewById(R.id.divider);
					holder.descText = (TextView) view.findViewById(R.id.descText);
					holder.hotText = (TextView) view.findViewById(R.id.hot);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				MoreResponse.MoreItem item = items.get(i);
				holder.descText.setText(String.format(" / %s %s",
						item.source, item.ptime));
				holder.titleText.setText(item.title);
				holder.titleText.setTextColor(!isDayMode ? Color.WHITE : 0xFF3B3B3B);
				holder.tagText.setText(item.tag);
				bindFlag(holder, item);
				break;
			}
			}
			return view;
		}

		/**
		 * Builds or reuses a zero-picture row the way getView's default branch does.
		 */
		private View bindNoPicView(int i, View view) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.item_home_more_0pic, null);
				holder = new ViewHolder();
				holder.titleText = (TextView) view.findViewById(R.id.titleText);
				holder.tagText = (TextView) view.findViewById(R.id.tagText);
				holder.divider = view.findViewById(R.id.divider);
				holder.descText = (TextView) view.findViewById(R.id.descText);
				holder.hotText = (TextView) view.findViewById(R.id.hot);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			MoreResponse.MoreItem item = items.get(i);
			holder.descText.setText(String.format(" / %s %s", item.source, item.ptime));
			holder.titleText.setText(item.title);
			holder.titleText.setTextColor(isDayMode ? 0xFF3B3B3B : Color.WHITE);
			holder.tagText.setText(item.tag);
			bindFlag(holder, item);
			return view;
		}

		/**
		 * Builds or reuses a one-picture row the way getView's type 1 branch does, including the
		 * shorter description when a flag is shown.
		 */
		private View bindOnePicView(int i, View view) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.item_home_more_1pic, null);
				holder = new ViewHolder();
				holder.image0 = (ImageView) view.findViewById(R.id.imageView);
				holder.image0.setDrawingCacheEnabled(true);
				holder.titleText = (TextView) view.findViewById(R.id.titleText);
				holder.tagText = (TextView) view.findViewById(R.id.tagText);
				holder.divider = view.findViewById(R.id.divider);
				holder.descText = (TextView) view.findViewById(R.id.descText);
				holder.hotText = (TextView) view.findViewById(R.id.hot);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			MoreResponse.MoreItem item = items.get(i);
			holder.image0.setImageBitmap(TheTenApplication.holderBitmap);
			FinalBitmap.getInstance().display(holder.image0, item.pics.get(0),
					TheTenApplication.holderBitmap, TheTenApplication.holderBitmap);
			if (hasFlag(item)) {
				holder.descText.setText(String.format(" / %s", item.source));
			} else {
				holder.descText.setText(String.format(" / %s   %s", item.source, item.ptime));
			}
			holder.titleText.setText(item.title);
			holder.titleText.setTextColor(isDayMode ? 0xFF3B3B3B : Color.WHITE);
			holder.tagText.setText(item.tag);
			bindFlag(holder, item);
			holder.divider.setVisibility(i == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
			return view;
		}

		/**
		 * A flag counts only when it exists and both its color and its name are non-empty.
		 */
		private boolean hasFlag(MoreResponse.MoreItem item) {
			return item.flag != null && !TextUtils.isEmpty(item.flag.color)
					&& !TextUtils.isEmpty(item.flag.name);
		}

		/**
		 * The label's background must be a GradientDrawable, whose fill is recolored to the flag
		 * color; without a flag the label is INVISIBLE and keeps its space.
		 */
		private void bindFlag(ViewHolder holder, MoreResponse.MoreItem item) {
			if (hasFlag(item)) {
				holder.hotText.setVisibility(View.VISIBLE);
				int parseColor = Color.parseColor(item.flag.color);
				holder.hotText.setText(item.flag.name);
				((GradientDrawable) holder.hotText.getBackground())
						.setColor(parseColor);
			} else {
				holder.hotText.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Builds or reuses a three-picture row the way getView's type 2 branch does; the item
		 * needs at least three pictures.
		 */
		private View bindThreePicView(int i, View view) {
			ViewHolder holder;
			if (view == null) {
				view = inflater.inflate(R.layout.item_home_more_3pic, null);
				holder = new ViewHolder();
				holder.titleText = (TextView) view.findViewById(R.id.titleText);
				holder.tagText = (TextView) view.findViewById(R.id.tagText);
				holder.descText = (TextView) view.findViewById(R.id.descText);
				holder.hotText = (TextView) view.findViewById(R.id.hot);
				holder.divider = view.findViewById(R.id.divider);
				holder.image0 = (ImageView) view.findViewById(R.id.image0);
				holder.image1 = (ImageView) view.findViewById(R.id.image1);
				holder.image2 = (ImageView) view.findViewById(R.id.image2);
				holder.image0.setDrawingCacheEnabled(true);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			MoreResponse.MoreItem item = items.get(i);
			FinalBitmap.getInstance().display(holder.image0, item.pics.get(0),
					TheTenApplication.holderBitmap, TheTenApplication.holderBitmap);
			FinalBitmap.getInstance().display(holder.image1, item.pics.get(1),
					TheTenApplication.holderBitmap, TheTenApplication.holderBitmap);
			FinalBitmap.getInstance().display(holder.image2, item.pics.get(2),
					TheTenApplication.holderBitmap, TheTenApplication.holderBitmap);
			holder.titleText.setText(item.title);
			holder.titleText.setTextColor(isDayMode ? 0xFF3B3B3B : Color.WHITE);
			holder.tagText.setText(item.tag);
			holder.descText.setText(String.format(" / %s %s", item.source, item.ptime));
			holder.divider.setVisibility(i == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
			bindFlag(holder, item);
			return view;
		}

		@Override
		public final void onScrollStateChanged(
				AbsListView absListView, int i) {
			// State 0 is SCROLL_STATE_IDLE. The footer sits at position getCount(), so with 20
			// items the last visible position is 20 exactly when the footer is on screen; more is
			// requested only then and only while the loader has more.
			if (i == 0 && absListView.getLastVisiblePosition() == getCount()
					&& this.loader.hasMore()) {
				loadMore();
			}
		}

		/**
		 * Shared by the footer text click, the finished slide and the idle-scroll trigger; results
		 * come back through onLoaded or onError.
		 */
		public final void loadMore() {
			// The spinner animation is started only if the loading layer was already visible.
			if (loadingLayer.getVisibility() == View.VISIBLE) {
				footerLoadingAnimation.start();
			}
			this.loader.loadMore(this);
			// Switches the footer to its loading look whatever state it was in before.
			footerLoadingImage.setVisibility(View.VISIBLE);
			moreFooterText.setText(R.string.home_more_loadmore);
			loadingLayer.setVisibility(View.VISIBLE);
			noMoreLayer.setVisibility(View.GONE);
		}

		@Override
		public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}

		@Override
		public final void onLoaded(List<MoreResponse.MoreItem> list) {
			// The loader's list replaces the adapter's list rather than being appended to it.
			items = list;
			notifyDataSetChanged();
			// The footer keeps the spinner while more pages remain and switches to the no-more
			// layer once the loader reports none.
			if (this.loader.hasMore()) {
				loadingLayer.setVisibility(View.VISIBLE);
				noMoreLayer.setVisibility(View.GONE);
				footerLoadingAnimation.start();
			} else {
				loadingLayer.setVisibility(View.GONE);
				noMoreLayer.setVisibility(View.VISIBLE);
				footerLoadingAnimation.stop();
			}
			moreFooterText.setText(R.string.home_more_loadmore);
			// The full-screen loading image is visible until a first result arrives; the posted
			// task stops it, hides it and reveals the list with its entry animation, and later
			// results skip this because the image is then GONE.
			if (loadingImage.getVisibility() == View.VISIBLE) {
				handler.post(new Runnable() {
					public final void run() {
						loadingAnimation.stop();
						loadingImage.setVisibility(View.GONE);
						moreListView.setVisibility(View.VISIBLE);
						moreListView.animateItems();
					}
				});
			}
		}

		@Override
		public final void onError(String str) {
			// After the toast, the footer spinner is hidden and the text switches to
			// home_more_pull; the footer text stays clickable for a retry.
			Toast.makeText(HomeFragment.this.homeActivity, "请求失败", Toast.LENGTH_SHORT).show();
			footerLoadingImage.setVisibility(View.GONE);
			moreFooterText.setText(R.string.home_more_pull);
		}

		@Override
		public final void onItemClick(AdapterView<?> adapterView, View view,
				int i, long id) {
			// Position i is used as an index into items; the news opens in WebViewActivity with
			// its title, md5 and tag id "0", and a ValuePairEvent carrying the same md5 is queued
			// on the EventBus.
			MoreResponse.MoreItem item = items.get(i);
			Intent intent = new Intent(homeActivity, WebViewActivity.class);
			intent.putExtra("key_sharetitle", item.title);
			intent.putExtra("KEY_NEWS_ID", item.md5);
			intent.putExtra("KEY_TAG_ID", "0");
			intent.setData(Uri.parse(item.url));
			HomeFragment.this.startActivity(intent);
			EventBus.getInstance().enqueue(new ValuePairEvent("0", item.md5));
		}
	}

	/**
	 * Caches a row's child views on the row's tag; image0 is set in one- and three-picture rows,
	 * image1 and image2 only in three-picture rows, and no image in zero-picture rows.
	 */
	public static final class ViewHolder {
		TextView titleText;
		TextView tagText;
		View divider;
		TextView descText;
		TextView hotText;
		ImageView image0;
		ImageView image1;
		ImageView image2;
	}

}
