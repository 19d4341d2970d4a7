/*
 * Shows one news item of a tag: a header image, the tag name, flag and time, an H5 template page
 * in a WebView, and a list of further news loaded a page at a time. The activity is opened either
 * from a push, with a numeric news id, or with a TagBean plus tag and news positions; both paths
 * start a detail POST request. Detail data goes through bindInitialDetail and then bindDetail,
 * which loads the H5 template for the news's version, downloading it first if it is not stored
 * locally. When the page finishes, device info is passed to the page's script and the first list
 * page is requested. Later pages load when scrolling stops at the list end, with loadingMore
 * preventing overlapping requests. Sharing, item clicks and closing enqueue EventBus events keyed
 * by tag id and news md5.
 */
package com.qihoo.theten.tag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.qihoo.frameworks.security.SafeWebView;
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
import com.qihoo.theten.widget.FillableCircleView;
import com.qihoo.theten.widget.TagDetailView;

import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;

import org.alemon.lib.HttpUtils;
import org.alemon.lib.http.exception.HttpException;
import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.client.HttpRequest;

public class TagDetail2Activity extends Activity implements
		View.OnClickListener , AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	/**
	 * Intent extra keys. NEWSDATA, TAG_POSITION and NEWS_POSITION are read only when FROM_PUSH is
	 * false; NEWS_ID is read only when it is true.
	 */
	public static final String EXTRA_NEWSDATA = "newsdata";
	public static final String EXTRA_TAG_POSITION = "tag_position";
	public static final String EXTRA_NEWS_POSITION = "news_position";
	public static final String EXTRA_TAG_ID = "tagid";
	public static final String EXTRA_TAG_NAME = "tagname";
	public static final String	EXTRA_NEWS_ID = "newsid";
	public static final String EXTRA_FROM_PUSH = "frompush";

	private static final String TAG = "TagDetailActivity";

	private static final int REQUEST_CODE = 1001;

    private TagBean tagBean;
	private View maskView;
	/**
	 * Latest detail response, set by the handler's MSG_INIT_DETAIL or by TagInfoCallback; it stays
	 * null until the detail arrives, which the share button and onDestroy check.
	 */
	TagResponse tagResponse;
	TagDetailView tagDetailView;

	View loadingLayer, noMoreLayer;

	private HttpUtils httpUtils;
	
	TextView tagNameText;
	String tagName;
	/**
	 * Tag id kept as a decimal string, built from TagBean.tid or the detail's tag tid;
	 * Long.valueOf parses it for events, and null or non-numeric text makes that parse throw
	 * NumberFormatException, so the event is skipped.
	 */
	private String tagId;
	private DeviceInfo deviceInfo;
	private String newsId;
	
	/**
	 * Index of the news item inside tagBean.news and the tag's display slot; in the non-push path
	 * intent extras replace both with a default of 0, and the circle shows tagPosition + 1.
	 */
	private int tagPosition= 1;
	private int newsPosition = 1;
	 
	/**
	 * The body is empty, so every message passed here is dropped.
	 */
	static void logMessage(String message){
		// Logging is disabled.
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_detail);

		initViews();
		
	}

	/**
	 * Captures display metrics into deviceInfo, binds views and listeners, then picks the news
	 * source from the intent. httpUtils and the adapter are created here before any request is
	 * sent, because the detail and list callbacks depend on them.
	 */
	private void initViews() {
		// Keeps the soft keyboard hidden whenever this window gains focus.
		this.getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
		deviceInfo = new DeviceInfo();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		deviceInfo.density = dm.density;
		deviceInfo.densityDPI = dm.densityDpi;
		deviceInfo.wPixel = dm.widthPixels;
		deviceInfo.hPixel = dm.heightPixels;
		deviceInfo.model = Build.MODEL;
		deviceInfo.brand = Build.BRAND;
		httpUtils = new HttpUtils();

		headerImage= (ImageView)findViewById(R.id.theten_tag_header_image);
		tagIcon = (FillableCircleView) this.findViewById(R.id.tagicon);
		tagNameText = (TextView) this.findViewById(R.id.tagname);
		firstNewsTitle = (TextView) this.findViewById(R.id.firstnewstitle);
		webView = (SafeWebView) this.findViewById(R.id.h5content);
		maskView = this.findViewById(R.id.h5Mask);
		// The drawing cache must be on so that getDrawingCache can supply the header bitmap when
		// sharing.
		headerImage.setDrawingCacheEnabled(true);
		// This client redirects link taps and runs the bridge setup plus the first list request
		// once the page finishes.
		webView.setWebViewClient(new DetailWebViewClient());

		hotImage = (ImageView) this.findViewById(R.id.hotImage);
		hotText = (TextView) this.findViewById(R.id.hotText);

		tagDetailView = (TagDetailView) findViewById(R.id.tag_detail);
		// The adapter's item count is later used as the offset for the next list page.
		adapter = new HomeMoreAdapter(this);
		tagDetailView.setAdapter(adapter);
		tagDetailView.setOnItemClickListener(this);
		tagDetailView.setOnScrollListener(this);

		ImageView backButton = (ImageView) this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		shareButton = (ImageView) this.findViewById(R.id.share_btn);
		shareButton.setOnClickListener(this);
		
		this.timeText = (TextView) this.findViewById(R.id.ptime);
		moreColorView = (ImageView)findViewById(R.id.tagmorecolor);
		footerLoading = (ImageView) findViewById(R.id.footer_loading);
		
		loadingLayer = findViewById(R.id.loading_layer);
		
		noMoreLayer = findViewById(R.id.no_more_layer);
		moreNewsLayout = (LinearLayout) findViewById(R.id.morenewslayer);
		moreNewsName = (TextView) findViewById(R.id.more_news_name);


		// fromPush also decides where back navigation goes.
		fromPush = getIntent().getBooleanExtra(EXTRA_FROM_PUSH, false);
		if(fromPush){
			newsId = getIntent().getStringExtra(EXTRA_NEWS_ID);
			// Only all-digit ids are requested. The pattern also matches an empty string, so
			// isEmpty has to exclude that case first. For example "12345" is loaded, while "12a"
			// loads nothing.
			if(!TextUtils.isEmpty(newsId) && Pattern.compile("[0-9]*").matcher(newsId).matches()){
				requestDetail(newsId);
			}
		}else{
			

			tagBean = (TagBean)getIntent().getSerializableExtra(EXTRA_NEWSDATA);
			tagPosition = getIntent().getIntExtra(EXTRA_TAG_POSITION, 0);
			newsPosition = getIntent().getIntExtra(EXTRA_NEWS_POSITION,0);

			if(tagBean !=null){
				
				// newsPosition must be a valid index into tagBean.news, otherwise List.get throws.
				requestDetail(""+tagBean.news.get(newsPosition).id );
				// The item is marked read as soon as it is opened, before the detail response
				// arrives.
				ReadRecordCache.getInstance().markRead(tagBean.news.get(newsPosition).id);
				tagId = ""+tagBean.tid;
				tagName = tagBean.name;
				tagColor = tagBean.color;

				FillableCircleView circleView = (FillableCircleView)this.findViewById(R.id.tagicon);
				// Shows a 1-based number, so tagPosition 0 displays 1. tagColor must be a string
				// that Color.parseColor accepts, for example "#RRGGBB", or it throws
				// IllegalArgumentException.
				circleView.setContent(tagPosition+1, Color.parseColor(tagColor), Color.WHITE, true);
				circleView.invalidate();

				tagNameText.setTextColor(Color.parseColor(tagColor));
				FinalBitmap.getInstance().display(hotImage, tagBean.news.get(newsPosition).status.image);
				hotText.setText(tagBean.news.get(newsPosition).status.title);
				hotText.setTextColor(Color.parseColor(tagBean.news.get(newsPosition).status.color));
				timeText.setText(HomeTagItemView.formatTime(tagBean.news.get(newsPosition).ptime));
				// Builds a rounded background, radius 15 px, filled with the tag color and stroked
				// 1 px in the same color.
				int color=Color.parseColor(tagColor);  
				GradientDrawable drawable=new GradientDrawable();  
				drawable.setColor(color);  
				drawable.setCornerRadius(15);  
				drawable.setStroke(1, color); 
				
				moreColorView = (ImageView)this.findViewById(R.id.tagmorecolor);
				moreColorView.setBackgroundDrawable(drawable);

				
			}

		}
	}

	/**
	 * Repeats the styling from the non-push branch of initViews; tagBean, tagColor and
	 * newsPosition must already be set.
	 */
	private void bindFromBean() {
		FillableCircleView circleView = (FillableCircleView)this.findViewById(R.id.tagicon);
		circleView.setContent(tagPosition + 1, Color.parseColor(tagColor), Color.WHITE, true);
		circleView.invalidate();

		tagNameText.setTextColor(Color.parseColor(tagColor));
		FinalBitmap.getInstance().display(hotImage, tagBean.news.get(newsPosition).status.image);
		hotText.setText(tagBean.news.get(newsPosition).status.title);
		hotText.setTextColor(Color.parseColor(tagBean.news.get(newsPosition).status.color));
		timeText.setText(HomeTagItemView.formatTime(tagBean.news.get(newsPosition).ptime));
		int color=Color.parseColor(tagColor);  
		GradientDrawable drawable=new GradientDrawable();  
		drawable.setColor(color);  
		drawable.setCornerRadius(15);  
		drawable.setStroke(1, color); 
		
		moreColorView = (ImageView)this.findViewById(R.id.tagmorecolor);
		moreColorView.setBackgroundDrawable(drawable);

	}

	/**
	 * Repeats the view lookups and list wiring from initViews but does not install the
	 * WebViewClient.
	 */
	private void findViews() {
		headerImage= (ImageView)findViewById(R.id.theten_tag_header_image);
		tagIcon = (FillableCircleView) this.findViewById(R.id.tagicon);
		tagNameText = (TextView) this.findViewById(R.id.tagname);
		firstNewsTitle = (TextView) this.findViewById(R.id.firstnewstitle);
		webView = (SafeWebView) this.findViewById(R.id.h5content);
		maskView = this.findViewById(R.id.h5Mask);
		headerImage.setDrawingCacheEnabled(true);

		hotImage = (ImageView) this.findViewById(R.id.hotImage);
		hotText = (TextView) this.findViewById(R.id.hotText);

		tagDetailView = (TagDetailView) findViewById(R.id.tag_detail);
		adapter = new HomeMoreAdapter(this);
		tagDetailView.setAdapter(adapter);
		tagDetailView.setOnItemClickListener(this);
		tagDetailView.setOnScrollListener(this);

		ImageView backButton = (ImageView) this.findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		shareButton = (ImageView) this.findViewById(R.id.share_btn);
		shareButton.setOnClickListener(this);

		this.timeText = (TextView) this.findViewById(R.id.ptime);
		moreColorView = (ImageView)findViewById(R.id.tagmorecolor);
		footerLoading = (ImageView) findViewById(R.id.footer_loading);

		loadingLayer = findViewById(R.id.loading_layer);

		noMoreLayer = findViewById(R.id.no_more_layer);
		moreNewsLayout = (LinearLayout) findViewById(R.id.morenewslayer);
		moreNewsName = (TextView) findViewById(R.id.more_news_name);
	}

	/**
	 * The id is concatenated into the query without encoding; the push path only lets digits
	 * through. The response goes to a TagDetail2InfoCallback built from this activity and the id.
	 */
	private void requestDetail(String id) {
		String url = "http://news.example/api/detail?id=" + id + "&"+TheTenApplication.commonParams;
		logMessage("tagdetail activity "+url);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new TagDetail2InfoCallback(this, id));
	}


	/**
	 * MSG_INIT_DETAIL reads a TagResponse from the bundle key EXTRA_INIT_DETAIL, stores it and
	 * binds it. MSG_INIT_LIST appends a MoreResponse page and hides the footer spinner.
	 */
	Handler handler = new TagDetail2Handler(this){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_INIT_DETAIL:
				Bundle b = msg.getData();
				TagDetail2Activity.this.tagResponse
				= (TagResponse) b.getSerializable(EXTRA_INIT_DETAIL);

				TagDetail2Activity.this.bindInitialDetail(TagDetail2Activity.this.tagResponse);

				break;
			case MSG_INIT_LIST:
				Bundle data = msg.getData();
				MoreResponse response = (MoreResponse) 
				data.getSerializable(EXTRA_KEY_LIST);
				
				addNewsItem(response);
				
				footerLoading.setVisibility(View.GONE);
				
				// Clearing the flag lets the next idle scroll at the list end request another
				// page.
				loadingMore = false;
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	
	/**
	 * Records the tag and news ids, shows the header image, tag name and title, then loads the H5
	 * page for the news's template version. It also stores the share title, flag text and share
	 * URL; bindInitialDetail overwrites shareUrl right after this returns.
	 */
	void bindDetail(TagResponse detail){
		if(null != detail){

			tagId = "" + detail.data.tag.tid;
			newsId = "" + detail.data.news.id;
			
			// holderBitmap is shown until the header image loads.
			FinalBitmap.getInstance().display(headerImage, 
					detail.data.news.image,TheTenApplication.holderBitmap);
			tagNameText.setText(detail.data.tag.name);
			firstNewsTitle.setText(detail.data.news.title);
			
			String verString = detail.data.news.ver;
			String url = TemplateManager.getInstance(TagDetail2Activity.this) .getIndexPath(verString);
			// Download the H5 template when this version is not available locally
			if(TextUtils.isEmpty(url)){
				TemplateManager.getInstance(this).downloadAsync(verString, new TagDetail2Callback(this));
			}else{
				loadH5Page(verString, tplVersion, detail);
			}


			shareTitle = detail.data.news.title;
			flagText = detail.data.news.flag.flagTxt;
			shareUrl = detail.data.news.share;


			
		}
	}
	ImageView moreColorView;
	TextView timeText;

	String webUrl;
	private ImageView headerImage;
	FillableCircleView tagIcon;
	private TextView firstNewsTitle;
	private SafeWebView webView;

	/**
	 * On success this loads the downloaded version; on failure it shows a toast and closes the
	 * activity.
	 */
	TemplateDownloader.Callback templateCallback = new TemplateDownloader.Callback() {
		@Override
		public void onSuccess(String version) {
			loadH5Page(version, tplVersion, tagResponse);
		}

		@Override
		public void onFailure() {
			Toast.makeText(TagDetail2Activity.this, "加载内容失败", Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	String tplVersion;

	/** Loads the downloaded template of this version into the page. */
	final void loadH5Page(String version, String tplVer, TagResponse response) {
		// Loads the template's local index file through a file URL, so the version must already be
		// stored locally.
		webView.loadUrl("file://" + TemplateManager.getInstance(this).getIndexPath(version));
	}

	/**
	 * Sets the tag name and color, hides the circle icon, styles the flag icon, flag text and
	 * time, and paints the more-color background, then calls bindDetail. tagColor is assigned
	 * first because the background is parsed from it. shareUrl is then reset to the app's share
	 * string resource.
	 */
	void bindInitialDetail(TagResponse detail){
		tagName = detail.data.tag.name;
		tagColor = detail.data.tag.color;
		tagIcon.setVisibility(View.GONE);
		
		// Both the tag color and the flag color go through Color.parseColor, which throws on a
		// malformed value.
		tagNameText.setTextColor(Color.parseColor(detail.data.tag.color));
		FinalBitmap.getInstance().display(hotImage, detail.data.news.flag.iconUrl);
		hotText.setText(detail.data.news.flag.flagTxt);
		hotText.setTextColor(Color.parseColor(detail.data.news.flag.flagColor));
		timeText.setText(HomeTagItemView.formatTime(detail.data.news.time));
		
		int color=Color.parseColor(tagColor);  
		GradientDrawable drawable=new GradientDrawable();  
		drawable.setColor(color);  
		drawable.setCornerRadius(15);  
		drawable.setStroke(1, color); 
		
		this.moreColorView.setBackgroundDrawable(drawable);
		
		bindDetail(detail);
		shareUrl = this.getString(R.string.share_uri);

	}

	/**
	 * The handler uses these "what" codes to tell detail messages from list-page messages.
	 */
	private static final int MSG_INIT_DETAIL = 1;
	private static final int MSG_INIT_LIST = 2;

	
	private Bitmap getShareBitmap() {
		return headerImage.getDrawingCache();
	}
	private String getShareTitle(){
		return shareTitle; 
	}

	private ImageView shareButton;
	private String shareTitle;
	String shareUrl;
	private String flagText;

	/**
	 * Share parameters travel through ObjectStore under ShareActivity.PARAMS_KEY instead of the
	 * intent. They are stored before ShareActivity starts so that it can read them. For example
	 * flagText "Hot" and shareTitle "X" give weixinTitle "[Hot]X".
	 */
	private void shareNews(){
		Intent intent = new Intent(TagDetail2Activity.this , ShareActivity.class);
		ShareActivity.ShareParams settings = new ShareActivity.ShareParams();
		settings.bitmap = headerImage.getDrawingCache();
		settings.weiboContent = String.format("[%s]%s，分享自我的十条 %s", flagText, shareTitle, shareUrl);
		settings.weixinTitle = String.format("[%s]%s", flagText, shareTitle);
		settings.weixinContent = "分享来自：十条；你喜欢的，只要十条。";
		settings.weixinUrl = shareUrl;
		ObjectStore.putValue(ShareActivity.PARAMS_KEY, settings);
		TagDetail2Activity.this.startActivity(intent);
		
		try{
			// A null or non-numeric tagId throws NumberFormatException, which is swallowed, so no
			// LikeEvent is sent.
			long tid = Long.valueOf(tagId);
			EventBus.getInstance().enqueue(new LikeEvent(tid, tagResponse.data.news.md5));
		}catch(NumberFormatException e){}

	}
	

	@Override
	public void onBackPressed() {
		if(fromPush){
			Intent i = new Intent(this,LoadingActivity.class);
			this.startActivity(i);
			finish();
		}else{
			finish();
			overridePendingTransition(R.anim.zoom_enter, R.anim.slide_right_out);
		}

	}

	private static final String EXTRA_KEY_LIST = "list";
	private static final String EXTRA_INIT_DETAIL = "detail";


	/**
	 * True while a list-page request is in flight, which stops scroll events from starting another
	 * one. startLoadMore sets it; the handler's MSG_INIT_LIST and ListCallback clear it. When
	 * noMoreData is true, startLoadMore sends nothing.
	 */
	boolean loadingMore = false;
	boolean noMoreData = false;

	/**
	 * The offset is the adapter's current count, so with 10 items loaded the request asks for
	 * offset=10. The request carries the tag id and is handled by TagDetail2ListCallback. This
	 * method does not set loadingMore itself.
	 */
	private void requestMore() {

		String url = TheTenApplication.MORE_URL + "&tid="+tagId+"&offset="+adapter.getCount();
		String msg ="detail more url is  "+url;
		logMessage(msg);
		HttpUtils hu = TheTenApplication.getInstance().getHttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, url, new TagDetail2ListCallback(this));
	}

	private ImageView footerLoading;

	private void addNewsItem(MoreResponse response){
		adapter.addItems(response.data.list);
		adapter.notifyDataSetChanged();
	}


	HomeMoreAdapter adapter;

	/**
	 * On success this hides the footer spinner if a page was loading, or else the full loading
	 * layer on the first load. It then clears loadingMore, parses the JSON into MoreResponse and
	 * appends its list.
	 */
	private class ListCallback extends RequestCallBack<String>{
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			logMessage(responseInfo.result);
			
			// loadingMore is read before it is reset, because it tells which loading indicator is
			// currently showing.
			if(loadingMore){
				footerLoading.setVisibility(View.GONE);
			}else if(null != loadingLayer){
				loadingLayer.setVisibility(View.GONE);
			}
			loadingMore= false;
			
				MoreResponse tr = new Gson().fromJson(responseInfo.result, MoreResponse.class);
				adapter.addItems(tr.data.list);
				
				adapter.notifyDataSetChanged();

		}
		@Override
		public void onFailure(HttpException error, String msg) {
			// On failure only the flag is cleared, so the next idle scroll at the list end
			// retries.
			loadingMore= false;

		}
		
	}

	/**
	 * Looks the item up by row id cast to int and opens its url in WebViewActivity with its md5,
	 * the tag id and the share title. It then enqueues a ValuePairEvent of tag id and md5.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MoreResponse.MoreItem news = adapter.getNewsItem((int)id);
		Intent intent = new Intent(TagDetail2Activity.this,
				WebViewActivity.class);
		intent.setData(Uri.parse(news.url));
		intent.putExtra("KEY_NEWS_ID", news.md5);
		intent.putExtra("KEY_TAG_ID", tagId);
		intent.putExtra("key_sharetitle",shareTitle);

		startActivity(intent);
		EventBus.getInstance().enqueue(new ValuePairEvent(tagId, news.md5));
		
	}

	/**
	 * Replaced by the TagBean color or the detail color before it is parsed.
	 */
	String tagColor = "";

    ImageView hotImage;
    TextView hotText;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back_btn:
			if(fromPush){
				Intent i = new Intent(this,LoadingActivity.class);
				this.startActivity(i);
				finish();
			}else{
				finish();
				overridePendingTransition(R.anim.zoom_enter, R.anim.slide_right_out);
			}

			break;
		case R.id.share_btn:
			Intent intent = new Intent(TagDetail2Activity.this , ShareActivity.class);
			ShareActivity.ShareParams settings = new ShareActivity.ShareParams();
			settings.bitmap = headerImage.getDrawingCache();
			settings.weiboContent = String.format("[%s]%s，分享自我的十条 %s", flagText, shareTitle, shareUrl);
			settings.weixinTitle = String.format("[%s]%s", flagText, shareTitle);
			settings.weixinContent = "分享来自：十条；你喜欢的，只要十条。";
			settings.weixinUrl = shareUrl;
			ObjectStore.putValue(ShareActivity.PARAMS_KEY, settings);
			TagDetail2Activity.this.startActivity(intent);

			try{
				long tid = Long.valueOf(tagId);
				// Counted once the detail has arrived.
				if (tagResponse != null) {
					EventBus.getInstance().enqueue(new LikeEvent(tid, tagResponse.data.news.md5));
				}
			}catch(NumberFormatException e){}

			break;
		default:

			break;

		}
	}
	@Override
	protected void onDestroy() {
		try{
			long tid = Long.valueOf(tagId);
			if(tagResponse != null && tagResponse.data != null){
				EventBus.getInstance().enqueue(new CloseEvent(tid, tagResponse.data.news.md5));
			}
		}catch(NumberFormatException e){}
		super.onDestroy();
	}
	LinearLayout moreNewsLayout;
	TextView moreNewsName;

	@Override
	@SuppressLint("NewApi")
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loadingMore && adapter.getCount() <= view.getLastVisiblePosition()){
			startLoadMore();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The share button is visible only when the header overlap is at least 400: 399 hides it
		// and 400 shows it.
		if(tagDetailView.getHeaderOverlap() < 400){
			shareButton.setVisibility(View.GONE);
		}else{
			shareButton.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * The flag is set first and cleared again when noMoreData is true, so a later scroll is not
	 * left blocked.
	 */
	private void startLoadMore() {
		loadingMore = true;
    	
        if(noMoreData){
        	loadingMore = false;
        }else{
        	requestMore();
        }
	}
	
	boolean fromPush = false;

	private final class DetailWebViewClient extends WebViewClient {
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Any URL starting with "http", https included, opens in WebViewActivity with the tag
			// id, news id and share title. The method always returns true, so the template WebView
			// never navigates by itself, and other schemes are ignored.
			if (url.startsWith("http") ) {
				Intent intent = new Intent(TagDetail2Activity.this, WebViewActivity.class);
				intent.setData(Uri.parse(url));
				intent.putExtra("KEY_TAG_ID", tagId);
				intent.putExtra("KEY_NEWS_ID", newsId);
				intent.putExtra("key_sharetitle",shareTitle);
				TagDetail2Activity.this.startActivity(intent);
			}
			return true;
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			// Serializes deviceInfo to JSON and passes it in single quotes to window.jsBridgeReady
			// in the page, then shows the WebView, hides the mask and requests the first list
			// page. This runs after every finished page load, so each load sends another
			// requestMore.
			Gson gson =new Gson();
			String info=  gson.toJson(deviceInfo);
			webView.loadUrl("javascript:window.jsBridgeReady('"+info+"')");
            webView.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.GONE);

            //加载更多
            requestMore();
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * Parses the detail JSON. A nonzero errno shows a failure toast and closes the activity;
	 * otherwise the response is stored, the news is marked read and the detail is bound.
	 */
	private class TagInfoCallback extends RequestCallBack<String> {

		String newsId;
		public TagInfoCallback(String newsId){
			this.newsId = newsId;
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			
			TagResponse tr = new Gson().fromJson(responseInfo.result, TagResponse.class);

			if(tr != null){

				if(tr.errno != 0){
					Toast.makeText(TagDetail2Activity.this, "加载详情失败 ", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				TagDetail2Activity.this.tagResponse
				= tr;
				// Integer.valueOf throws NumberFormatException for an id that is non-numeric or
				// outside the int range.
				ReadRecordCache.getInstance().markRead(Integer.valueOf(newsId));

				bindInitialDetail(tr);
			}
		}


		@Override
		public void onFailure(HttpException error, String msg) {
			Toast.makeText(TagDetail2Activity.this, "加载详情失败 " + msg, Toast.LENGTH_SHORT).show();
			finish();

		}

	}
	
}
