/*
 * Shows one news item of a tag, with its H5 body and a list of more news from the same tag.
 * onCreate reads the launch intent and requests the detail by id. A list launch carries a
 * serialized TagBean plus positions and binds the header at once; a push launch carries only a
 * numeric news id, and its header is built later by bindInitialDetail from the response.
 * bindDetail either loads a locally stored template through loadH5Page or downloads it first. When
 * the page finishes, TagWebViewClient hands device info to the page, removes the mask and starts
 * loadMore. Share, item clicks and onDestroy enqueue EventBus events keyed by tag id and news md5.
 */
package com.qihoo.theten.tag;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.frameworks.security.SafeWebChromeClient;
import com.qihoo.frameworks.security.SafeWebView;
import com.qihoo.frameworks.security.SafeWebViewClient;
import com.qihoo.frameworks.widgets.InScrollListView;
import com.qihoo.frameworks.widgets.QScrollView;
import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.db.ReadRecordCache;
import com.qihoo.theten.enter.LoadingActivity;
import com.qihoo.theten.h5.TemplateDownloader;
import com.qihoo.theten.h5.TemplateManager;
import com.qihoo.theten.home.HomeTagItemView;
import com.qihoo.theten.home.MoreResponse;
import com.qihoo.theten.home.TagBean;
import com.qihoo.theten.settings.ShareActivity;
import com.qihoo.theten.task.ValuePairEvent;
import com.qihoo.theten.task.CloseEvent;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.task.LikeEvent;
import com.qihoo.theten.utils.ObjectStore;
import com.qihoo.theten.web.WebViewActivity;
import com.qihoo.theten.widget.ColorBlockDrawable;
import com.qihoo.theten.widget.FillableCircleView;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;

import org.alemon.lib.HttpUtils;
import org.alemon.lib.http.client.HttpRequest;

public class TagDetailActivity extends BasicActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, QScrollView.OverScrollListener,
		QScrollView.OnScrollChangedListener {

	/**
	 * Intent extra keys read by onCreate; EXTRA_NEWSDATA holds a serialized TagBean, and the two
	 * position keys index into it.
	 */
	public static final String EXTRA_TAG_NAME = "tagname";
	public static final String EXTRA_TAG_ID = "tagid";
	public static final String EXTRA_NEWS_ID = "newsid";
	public static final String EXTRA_FROM_PUSH = "frompush";
	public static final String EXTRA_TAG_POSITION = "tag_position";
	public static final String EXTRA_NEWS_POSITION = "news_position";

	private static final String TAG_LOG = "TagDetailActivity";
	public static final String EXTRA_NEWSDATA = "newsdata";

	/**
	 * Message codes for scrollHandler; onScrollChanged drops pending MSG_SCROLL messages and
	 * onLoadMore sends one to ask for the next page.
	 */
	static final int MSG_LOAD_DONE = 1001;
	static final int MSG_SCROLL = 1002;
	public TopicImageView topImage;
	public FillableCircleView tagIcon;
	public TextView tagNameText;
	public TextView firstNewsTitle;
	public SafeWebView webView;
	public String tagId;
	public String newsId;
	public String tagName;
	public TextView hotText;
	public TextView favorText;
	public InScrollListView moreNewsList;
	public View footerView;
	public ImageView hotImage;
	public HomeMoreAdapter newsAdapter;
	/**
	 * Both positions are overwritten in onCreate, and default to 0 there when the extra is absent.
	 */
	public int tagPosition = 1;
	public int newsPosition = 1;
	/**
	 * Parsed with Color.parseColor, so it must hold a colour string such as "#FF8800" before any
	 * header styling runs; onCreate and bindInitialDetail assign it first.
	 */
	public String tagColor = "";
	public String subTitle;
	public String flagText;
	public String shareUrl;
	public TagBean newsData;
	/**
	 * Consulted for the news md5 by share and onDestroy; their events are skipped while it is
	 * null.
	 */
	TagResponse detailData;
	public QScrollView scrollContainer;
	int visibleCount;
	public HttpUtils httpUtils;
	boolean fromPush = false;
	/**
	 * Filled from the display metrics in onCreate, then sent as JSON to the page in onPageFinished
	 * and used as the screen height in onLoadMore.
	 */
	private DeviceInfo deviceInfo;

	/**
	 * Handler bound to this activity that receives the paging trigger from onLoadMore.
	 */
	Handler scrollHandler = new TagDetailHandler(this);
	public String baseUrl;
	/**
	 * Reset to empty in onCreate and passed unchanged to loadH5Page as the template version given
	 * to JsBridge.
	 */
	public String tplVersion;
	/**
	 * When true, the input row stays visible, the use button loads a typed address, and loadH5Page
	 * loads a fixed HTTP page instead of the local template.
	 */
	public boolean showInput = false;

	/*H5页面加载完成之前的遮罩*/
	private View h5Mask;

	/*h5模板下载的回调*/
	TemplateDownloader.Callback h5Callback = new TagDetailCallback(this);

	/******************************************************************
	 * 
	 * 生命周期
	 * 
	 ******************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout must be set before any findViewById call below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag);

		/*进入页面时始终隐藏软键盘*/
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Screen size, density and device model are captured once here; the page reads them only
		// through jsBridgeReady.
		deviceInfo = new DeviceInfo();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		deviceInfo.density = dm.density;
		deviceInfo.densityDPI = dm.densityDpi;
		deviceInfo.wPixel = dm.widthPixels;
		deviceInfo.hPixel = dm.heightPixels;
		deviceInfo.model = Build.MODEL;
		deviceInfo.brand = Build.BRAND;

		fromPush = getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false);
		String newsId = "";
		// Any failure reading the extras ends onCreate early, so no request is sent and no view is
		// bound.
		try {
			newsData = (TagBean) getIntent().getSerializableExtra(EXTRA_NEWSDATA);
			tagPosition=getIntent().getIntExtra(EXTRA_TAG_POSITION,0);
			newsPosition=getIntent().getIntExtra(EXTRA_NEWS_POSITION,0);
			newsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
		} catch (Exception ignore) {
			return;
		}
		baseUrl = "";
		tplVersion = "";
		httpUtils = new HttpUtils();
		// Push branch: the pattern "[0-9]*" must match the whole id, so "123" is requested while
		// "12a" sends nothing; the empty case is already excluded by isEmpty.
		if (fromPush && !TextUtils.isEmpty(newsId)) {
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(newsId);
			if (isNum.matches()) {
				requestDetail(newsId);
			}
		} else {
			// List branch: newsPosition indexes newsData.news, and that item is requested and
			// recorded as read before its header is shown.
			requestDetail(newsData.news.get(newsPosition).id + "");
			ReadRecordCache.getInstance().markRead(newsData.news.get(newsPosition).id);
			tagId = newsData.tid + "";
			tagName=newsData.name;
			tagColor=newsData.color;
			// Same view wiring as initViews: scroll listeners, the WebView clients, the mask and
			// the more-news adapter.
			scrollContainer=(QScrollView)findViewById(R.id.tag_container);
			scrollContainer.setOnScrollChangedListener(this);
			scrollContainer.setOverScrollListener(this);
			topImage=(TopicImageView)findViewById(R.id.tag_top_img);
			tagIcon=(FillableCircleView)findViewById(R.id.tagicon);
			tagNameText=(TextView)findViewById(R.id.tagname);
			firstNewsTitle=(TextView)findViewById(R.id.firstnewstitle);
			webView=(SafeWebView)findViewById(R.id.h5content);			
			webView.setWebViewClient(new TagWebViewClient());
			webView.setWebChromeClient(new SafeWebChromeClient());
			h5Mask=findViewById(R.id.h5Mask);
			topImage.setDrawingCacheEnabled(true);
			int headHeight = getResources().getDimensionPixelOffset(R.dimen.home_item_head_height);
			// White block drawable sized by the header height, used as the content background.
			ColorBlockDrawable blockDrawable = new ColorBlockDrawable(0xFFFFFFFF, headHeight);
			findViewById(R.id.tag_content_lay).setBackgroundDrawable(blockDrawable);
			hotImage = (ImageView) findViewById(R.id.hotImage);
			hotText = (TextView) findViewById(R.id.hotText);
			favorText = (TextView) findViewById(R.id.favorText);
			moreNewsList = (InScrollListView) findViewById(R.id.tag_morenewslist);
			newsAdapter = new HomeMoreAdapter(this);
			moreNewsList.setAdapter(newsAdapter);
			moreNewsList.setOnItemClickListener(this);		
			if (!showInput) {
				findViewById(R.id.inputlay).setVisibility(View.GONE);
			}
			findViewById(R.id.back_btn).setOnClickListener(this);
			findViewById(R.id.use).setOnClickListener(this);
			findViewById(R.id.share_btn).setOnClickListener(this);
			// Reached with fromPush true only when the push carried an empty id; the tag styling
			// is then skipped.
			if(!fromPush){
				FillableCircleView view=(FillableCircleView)findViewById(R.id.tagicon);
				// The circle shows a one-based number, so tagPosition 0 is drawn as 1.
				view.setContent(tagPosition+1, Color.parseColor(tagColor), 0xFFFFFFFF, true);
				view.invalidate();
				tagNameText.setTextColor(Color.parseColor(tagColor));
				FinalBitmap.getInstance().display(hotImage, newsData.news.get(newsPosition).status.image);
				hotText.setText(newsData.news.get(newsPosition).status.title);
				hotText.setTextColor(Color.parseColor(newsData.news.get(newsPosition).status.color));
				((TextView)findViewById(R.id.ptime)).setText(HomeTagItemView.formatTime(newsData.news.get(newsPosition).ptime));
				// Fill and stroke use the same tag colour, giving a rounded swatch with a 1 px
				// border of that colour.
				int tagColorHash = Color.parseColor(tagColor);
				int itemColor = Color.parseColor(tagColor);
				GradientDrawable gradientDrawable = new GradientDrawable();
				gradientDrawable.setColor(itemColor);
				gradientDrawable.setCornerRadius(15f);
				gradientDrawable.setStroke(1, tagColorHash);
				((ImageView)findViewById(R.id.tagmorecolor)).setBackgroundDrawable(gradientDrawable);				
			}
		}
	}

	/*以空模板加载H5页面*/
	void loadBlankPage() {
		// Enables JavaScript and registers a JsBridge built with empty tag, news, colour, version
		// and md5 values under the name jsBridge.
		JsBridge jsBridge = new JsBridge(this, "", "", "", "", "");
		String tplMessage = "tpl url is " + "";
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(jsBridge, "jsBridge");
		webView.setWebViewClient(new TagWebViewClient());
		webView.loadUrl("");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts and ends the analytics session together with the activity's foreground state.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*请求新闻详情*/
	private void requestDetail(String newsId) {
		// The news id and the application's common parameters go in the query; the reply is
		// handled by TagDetailInfoCallback, which gets this activity and the id.
		String url = "http://plus.news.example/api/detail?id=" + newsId + "&"
				+ TheTenApplication.commonParams;
		String message = "tagdetail activity " + url;
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new TagDetailInfoCallback(this,
				newsId));
	}

	/**
	 * A null response leaves the screen unchanged.
	 */
	public final void bindDetail(TagResponse response) {
		if (null == response) {
			return;
		}
		// Ids from the response replace the intent values, so later share, click and close events
		// use the server's ids.
		tagId=response.data.tag.tid+"";
		newsId=response.data.news.id+"";
		FinalBitmap.getInstance().display(topImage,response.data.news.image, TheTenApplication.holderBitmap);
		tagNameText.setText(response.data.tag.name);
		firstNewsTitle.setText(response.data.news.title);
		// An empty index path means no local template for news.ver; the download then runs with
		// h5Callback and the page is not loaded here.
		String indexPath= TemplateManager.getInstance(this).getIndexPath(response.data.news.ver);
		if(TextUtils.isEmpty(indexPath)){
			/*本地没有模板，需要使用下载模板*/
			TemplateManager.getInstance(this).downloadAsync(response.data.news.ver, h5Callback);
		}else{
			loadH5Page(response.data.news.ver, tplVersion,response);
		}
		
		// Share texts kept for the share button and for links opened from the page.
		subTitle = response.data.news.sub_title;
		flagText = response.data.news.flag.flagTxt;
		shareUrl = response.data.news.share;
	}

	/**
	 * Same view wiring and list-launch header styling as the list branch of onCreate; it reads
	 * newsData at newsPosition when not launched from a push.
	 */
	private void initViews(){
		
		scrollContainer=(QScrollView)findViewById(R.id.tag_container);
		scrollContainer.setOnScrollChangedListener(this);
		scrollContainer.setOverScrollListener(this);
		topImage=(TopicImageView)findViewById(R.id.tag_top_img);
		tagIcon=(FillableCircleView)findViewById(R.id.tagicon);
		tagNameText=(TextView)findViewById(R.id.tagname);
		firstNewsTitle=(TextView)findViewById(R.id.firstnewstitle);
		webView=(SafeWebView)findViewById(R.id.h5content);
		webView.setWebViewClient(new TagWebViewClient());
		webView.setWebChromeClient(new SafeWebChromeClient());
		h5Mask=findViewById(R.id.h5Mask);
		topImage.setDrawingCacheEnabled(true);
		int headHeight = getResources().getDimensionPixelOffset(R.dimen.home_item_head_height);
		ColorBlockDrawable blockDrawable = new ColorBlockDrawable(0xFFFFFFFF, headHeight);
		findViewById(R.id.tag_content_lay).setBackgroundDrawable(blockDrawable);
		hotImage = (ImageView) findViewById(R.id.hotImage);
		hotText = (TextView) findViewById(R.id.hotText);
		favorText = (TextView) findViewById(R.id.favorText);
		moreNewsList = (InScrollListView) findViewById(R.id.tag_morenewslist);
		newsAdapter = new HomeMoreAdapter(this);
		moreNewsList.setAdapter(newsAdapter);
		moreNewsList.setOnItemClickListener(this);		
		if (!showInput) {
			findViewById(R.id.inputlay).setVisibility(View.GONE);
		}
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.use).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
		if(!fromPush){
			FillableCircleView view=(FillableCircleView)findViewById(R.id.tagicon);
			view.setContent(tagPosition+1, Color.parseColor(tagColor), 0xFFFFFFFF, true);
			view.invalidate();
			tagNameText.setTextColor(Color.parseColor(tagColor));
			FinalBitmap.getInstance().display(hotImage, newsData.news.get(newsPosition).status.image);
			hotText.setText(newsData.news.get(newsPosition).status.title);
			hotText.setTextColor(Color.parseColor(newsData.news.get(newsPosition).status.color));
			((TextView)findViewById(R.id.ptime)).setText(HomeTagItemView.formatTime(newsData.news.get(newsPosition).ptime));
			int tagColorHash = Color.parseColor(tagColor);
			int itemColor = Color.parseColor(tagColor);
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(itemColor);
			gradientDrawable.setCornerRadius(15f);
			gradientDrawable.setStroke(1, tagColorHash);
			((ImageView)findViewById(R.id.tagmorecolor)).setBackgroundDrawable(gradientDrawable);				
		}	
	}
	
	/**
	 * Push-launch binding: tag name and colour come from the response, the input row and tag
	 * circle are hidden, and the flag icon, text and colour fill the hot row.
	 */
	public final void bindInitialDetail(TagResponse response) {

		tagId=response.data.tag.tid+"";
		newsId=response.data.news.id+"";
		tagName=response.data.tag.name;
		tagColor=response.data.tag.color;			
		findViewById(R.id.inputlay).setVisibility(View.GONE);
		scrollContainer=(QScrollView)findViewById(R.id.tag_container);
		scrollContainer.setOnScrollChangedListener(this);
		scrollContainer.setOverScrollListener(this);
		topImage=(TopicImageView)findViewById(R.id.tag_top_img);
		tagIcon=(FillableCircleView)findViewById(R.id.tagicon);
		tagNameText=(TextView)findViewById(R.id.tagname);
		firstNewsTitle=(TextView)findViewById(R.id.firstnewstitle);
		webView=(SafeWebView)findViewById(R.id.h5content);			
		webView.setWebViewClient(new TagWebViewClient());
		webView.setWebChromeClient(new SafeWebChromeClient());
		h5Mask=findViewById(R.id.h5Mask);
		// tagColor is already set above; parseColor below needs it.
		tagColor=response.data.tag.color;
		int headHeight = getResources().getDimensionPixelOffset(R.dimen.home_item_head_height);
		ColorBlockDrawable blockDrawable = new ColorBlockDrawable(0xFFFFFFFF, headHeight);
		findViewById(R.id.tag_content_lay).setBackgroundDrawable(blockDrawable);
		hotImage = (ImageView) findViewById(R.id.hotImage);
		hotText = (TextView) findViewById(R.id.hotText);
		favorText = (TextView) findViewById(R.id.favorText);
		moreNewsList = (InScrollListView) findViewById(R.id.tag_morenewslist);
		newsAdapter = new HomeMoreAdapter(this);
		moreNewsList.setAdapter(newsAdapter);
		moreNewsList.setOnItemClickListener(this);		
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.share_btn).setOnClickListener(this);
		findViewById(R.id.tagicon).setVisibility(View.GONE);
		tagNameText.setTextColor(Color.parseColor(response.data.tag.color));
		FinalBitmap.getInstance().display(hotImage, response.data.news.flag.iconUrl);
		hotText.setText(response.data.news.flag.flagTxt);
		hotText.setTextColor(Color.parseColor(response.data.news.flag.flagColor));
		((TextView)findViewById(R.id.ptime)).setText(HomeTagItemView.formatTime(response.data.news.time));
		int tagColorHash = Color.parseColor(tagColor);
		int itemColor = Color.parseColor(tagColor);
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(itemColor);
		gradientDrawable.setCornerRadius(15f);
		gradientDrawable.setStroke(1, tagColorHash);
		((ImageView)findViewById(R.id.tagmorecolor)).setBackgroundDrawable(gradientDrawable);				
		// bindDetail also sets subTitle, flagText and shareUrl; the three lines after it run
		// later, so shareUrl ends as the share_uri string resource, not the news share address.
		bindDetail(response);
		subTitle = response.data.news.sub_title;
		flagText = response.data.news.flag.flagTxt;
		shareUrl = getString(R.string.share_uri);		
	}

	/**
	 * version picks the template index file, while tplVer, the ids, tagColor and md5 go to the
	 * page through JsBridge.
	 */
	public final void loadH5Page(String version, String tplVer, TagResponse response) {

		JsBridge jsBridge = new JsBridge(this, response.data.tag.tid+"", response.data.news.id+"", tagColor, tplVer, response.data.news.md5);
		String url = "";
		if (showInput) {
			url = "http://local.news.example:8000";
			String tplMessage = "tpl url is " + url;
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			webView.getSettings().setDefaultFixedFontSize(16);
			webView.addJavascriptInterface(jsBridge, "jsBridge");
			webView.loadUrl(url);
		} else {
			url = TemplateManager.getInstance(this).getIndexPath(version);
			String tplMessage = "tpl url is " + url;
			WebSettings settings = webView.getSettings();
	 		settings.setJavaScriptEnabled(true);
	 		WebSettings.TextSize fontSizeEnum = webView.getSettings().getTextSize();
	 		String message = "default text size " + fontSizeEnum.name();
			webView.addJavascriptInterface(jsBridge, "jsBridge");
			// The index path is opened as a file URL with a millisecond timestamp query, so each
			// load has a new URL.
			webView.loadUrl("file:///" + url + "?t=" + System.currentTimeMillis());
		}
	}

	@Override
	public void onClick(View v) {
		// Back leaves a push launch by starting LoadingActivity, and a list launch with the zoom
		// and slide animation; onBackPressed does the same.
		switch (v.getId()) {
			case R.id.back_btn :
				if (fromPush) {
					startActivity(new Intent(this, LoadingActivity.class));
					finish();
				} else {
					finish();
					this.overridePendingTransition(
							R.anim.zoom_enter, R.anim.slide_right_out);
				}
				break;

			case R.id.share_btn :
				// Share parameters go through ObjectStore under PARAMS_KEY, stored before
				// ShareActivity starts; the image is topImage's drawing cache.
				Intent intent = new Intent(this, ShareActivity.class);
				ShareActivity.ShareParams params = new ShareActivity.ShareParams();
				params.bitmap = getShareBitmap();
				// Example: flag "Hot", subtitle "Rain" and share address U fill this as
				// "[Hot]Rain", then the fixed text, then U.
				final String format = "[%s]%s，分享自我的十条 %s";
				params.weiboContent = String.format(format, flagText,
						subTitle, shareUrl);
				params.weixinTitle = String.format("[%s]%s", flagText,
						subTitle);
				params.weixinContent = "分享来自：十条；你喜欢的，只要十条。";
				params.weixinUrl = shareUrl;

				ObjectStore
						.putValue(ShareActivity.PARAMS_KEY, params);
				startActivity(intent);
				try {
					// A tagId that is not numeric throws NumberFormatException, and the LikeEvent
					// is skipped.
					long tagNumber = Long.valueOf(tagId);
					// Counted once the detail has arrived.
					if (detailData != null) {
						EventBus.getInstance().enqueue(new LikeEvent(tagNumber, detailData.data.news.md5));
					}
				} catch (NumberFormatException ignore) {

				}
				break;

			case R.id.use :
				// Loads the typed address with a timestamp query into the same WebView.
				EditText editText = (EditText) findViewById(R.id.domine);
				String domine = editText.getEditableText().toString();
				webView.loadUrl(domine + "?t=" + System.currentTimeMillis());
				break;
		}
	}
	
	/**设置分享的内容,显示我的十条*/
	private void shareNews(){
		
		// Builds the same share parameters as the share button, opens ShareActivity, then enqueues
		// a LikeEvent for the tag.
		Intent intent = new Intent(this, ShareActivity.class);
		ShareActivity.ShareParams params = new ShareActivity.ShareParams();
		params.bitmap = getShareBitmap();
		final String format = "[%s]%s，分享自我的十条 %s";
		params.weiboContent = String.format(format, flagText,
				subTitle, shareUrl);
		params.weixinTitle = String.format("[%s]%s", flagText,
				subTitle);
		params.weixinContent = "分享来自：十条；你喜欢的，只要十条。";
		params.weixinUrl = shareUrl;
		ObjectStore
				.putValue(ShareActivity.PARAMS_KEY, params);
		startActivity(intent);
		try {
			long tagNumber = Long.valueOf(tagId);
			EventBus.getInstance().enqueue(new LikeEvent(tagNumber, detailData.data.news.md5));
		} catch (NumberFormatException ignore) {

		}
		
	}

	private Bitmap getShareBitmap() {
		return topImage.getDrawingCache();
	}

	/*返回分享用的副标题*/
	public final String getSubTitle() {
		return subTitle;
	}

	@Override
	public void onBackPressed() {

		// Same exits as the back button in onClick.
		if (fromPush) {
			startActivity(new Intent(this, LoadingActivity.class));
			finish();
		} else {
			finish();
			this.overridePendingTransition(
					R.anim.zoom_enter, R.anim.slide_right_out);
		}
	}

	/*上报阅读时段的统计信息*/
	private void requestReadPeriod(String period, String tags) {
		// Uses the application's shared HttpUtils; period, tags and EventBus.SIGNATURE_SEED are
		// added to the query, and the reply goes to TagDetailFailCallback.
		HttpUtils httpUtils = ((TheTenApplication) getApplication())
				.getHttpUtils();
		String urlString = "http://plus.news.example/api/hread?"
				+ TheTenApplication.commonParams + "&period=" + period + "&tags="
				+ tags + "&code=" + EventBus.SIGNATURE_SEED;
		httpUtils.send(HttpRequest.HttpMethod.POST, urlString, new TagDetailFailCallback(this));
	}

	/*空的hook方法*/
	private static void emptyHookM() {

	}

	/*空的hook方法*/
	private static void emptyHookN() {

	}

	/*空的hook方法*/
	private static void emptyHookO() {

	}

	/*空的hook方法*/
	static void log(String message) {

	}

	/**
	 * Set when a page request starts; while true, onLoadMore will not ask for another page.
	 */
	boolean loadingMore = false;

	int retryCount = 0;

	/**
	 * Handles navigation and page completion for the H5 body.
	 */
	protected final class TagWebViewClient extends SafeWebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			// "http" also matches https links; these open in WebViewActivity with the tag id, news
			// id and subtitle.
			if (url.startsWith("http")) {
				Intent intent = new Intent(TagDetailActivity.this,
						WebViewActivity.class);
				intent.setData(Uri.parse(url));
				intent.putExtra("KEY_TAG_ID", tagId);
				intent.putExtra("KEY_NEWS_ID", newsId);
				intent.putExtra("key_sharetitle",
						subTitle);

				startActivity(intent);
			}
			// Returning true for every URL keeps the template page in place; links that are not
			// HTTP are simply dropped.
			return true;
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The device info is sent as JSON to window.jsBridgeReady, then the WebView is shown
			// and the mask removed.
			Gson gson = new Gson();
			String device = gson.toJson(deviceInfo);
			webView.loadUrl("javascript:window.jsBridgeReady('" + device + "')");
			webView.setVisibility(View.VISIBLE);
			h5Mask.setVisibility(View.GONE);
			// The more-news list is requested only after the page has finished loading.
			loadMore();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/*加载同标签下的更多新闻*/
	public final void loadMore() {

		// The footer loading animation is started before the request.
		loadingMore = true;
		ImageView imageView = (ImageView) findViewById(R.id.footer_loading);
		imageView.setVisibility(View.VISIBLE);
		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getDrawable();
		animationDrawable.start();
		// offset is the adapter's current count, so with 10 items shown the next request asks from
		// offset 10; the reply goes to TagDetailListCallback.
		String loadMoreUrl = TheTenApplication.MORE_URL + "&tid=" + tagId
				+ "&offset=" + newsAdapter.getCount();
		String message = "detail more url is  " + loadMoreUrl;
		HttpUtils httpUtils = TheTenApplication.getInstance().getHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, loadMoreUrl,
				new TagDetailListCallback(this));
	}

	int lastScrollY = 0;

	@Override
	public final void onScrollChanged(QScrollView scrollView, int top) {
		// Parallax: the header image moves half the scroll distance, so top 300 shifts it by 150;
		// the share button is hidden past 400 px.
		topImage.scrollTo(0, top / 2);
		if (top > 400) {
			findViewById(R.id.share_btn).setVisibility(View.GONE);
		} else {
			findViewById(R.id.share_btn).setVisibility(View.VISIBLE);
		}
		// Clears any pending paging trigger so scroll events do not queue several.
		if (scrollHandler.hasMessages(MSG_SCROLL)) {
			scrollHandler.removeMessages(MSG_SCROLL);
		}

		Message msg = new Message();
		msg.what = MSG_SCROLL;
		msg.obj = scrollView.getScrollY();
	}

	@Override
	public final void onPullRelease() {
	}

	@Override
	public final void onOverScrollTop() {

	}

	@Override
	public final void onOverScrollBottom() {

	}

	/**
	 * Called by the scroll view to check whether the list bottom is on screen.
	 */
	@Override
	public final void onLoadMore() {
		scrollContainer.invalidate();
		scrollContainer.requestLayout();
		View content = findViewById(R.id.content);
		View view = findViewById(R.id.loading_layer);
		content.invalidate();
		// Remaining content below the scroll position: a content height of 3000 with scrollY 1400
		// leaves 1600, and if that is less than the screen height (e.g. 1920) a page is requested.
		int contentBottom = content.getMeasuredHeight()
				- scrollContainer.getScrollY();
		// Paging also needs the no-more layer to be hidden and no request in flight.
		if (contentBottom < deviceInfo.hPixel
				&& View.GONE == findViewById(R.id.no_more_layer)
						.getVisibility() && !loadingMore) {

			scrollHandler.sendEmptyMessage(MSG_SCROLL);
		}
	}

	@Override
	public final void onBackToTop() {
	}

	// 头部图片随下拉偏移
	@Override
	public final void onOverScrollOffset(int offset) {

		topImage.setOverScrollOffset(offset);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Clicked items open in WebViewActivity; unlike the page links, KEY_NEWS_ID here carries
		// the item's md5.
		MoreResponse.MoreItem moreItem = newsAdapter.getNewsItem(position);

		Intent intent = new Intent(this, WebViewActivity.class);
		intent.setData(Uri.parse(moreItem.url));
		intent.putExtra("KEY_NEWS_ID", moreItem.md5);
		intent.putExtra("KEY_TAG_ID", tagId);
		intent.putExtra("key_sharetitle",
				subTitle);
		startActivity(intent);

		// Records the click as a pair of tag id and item md5.
		EventBus.getInstance().enqueue(new ValuePairEvent(tagId, moreItem.md5));
	}

	@Override
	protected void onDestroy() {

		// The local tagId hides the field; a CloseEvent is sent only when the detail and its data
		// exist, before super.onDestroy runs.
		try {
			long tagId = Long.valueOf(this.tagId);
			if (detailData != null && detailData.data != null) {
				EventBus.getInstance().enqueue(new CloseEvent(tagId, detailData.data.news.md5));
			}
		} catch (NumberFormatException ignore) {

		}

		super.onDestroy();
	}
}
