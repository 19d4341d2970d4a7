/*
 * Shows an http(s) page from the launch intent, with a loading animation, a back/refresh/share bar
 * and a "jsBridge" JavaScript object. Page scripts call setShareData to supply a title, image URL,
 * source URL and share text; the image comes back through onDownloaded. Sharing packs text, title,
 * URL and bitmap into ShareActivity.ShareParams, stores it in ObjectStore under PARAMS_KEY, and
 * starts ShareActivity. Both sharing and destruction enqueue EventBus events with the tag id, and
 * destruction also records a reading-progress percentage.
 */
package com.qihoo.theten.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.qihoo.frameworks.security.SafeWebView;
import com.qihoo.theten.R;
import com.qihoo.theten.settings.ShareActivity;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.task.IdEvent;
import com.qihoo.theten.task.IndexedEvent;
import com.qihoo.theten.utils.DownloadUtils;
import com.qihoo.theten.utils.ObjectStore;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class WebViewActivity extends AbsWebViewActivity implements View.OnClickListener, DownloadUtils.DownloadListener {
    public static final String       KEY_NEWS_ID     = "KEY_NEWS_ID";
    public static final String       KEY_TAG_ID      = "KEY_TAG_ID";

    public static final String       KEY_SHARE_TITLE = "key_sharetitle";
    public static final String       KEY_SHARE_IMAGE =
            "com.qihoo.theten.web.WebViewActivity.KEY_SHARE_IMAGE";

    private AnimationDrawable        loadingAnimation;
    private ImageView                loadingImage;
    /**
     * Separate from the base class's private field; after initWebView both refer to the same view.
     */
    protected SafeWebView               webView;
    private JsBridge                 jsBridge;
    private View                     loadingText;

    public static final String       KEY_VERSION     = "KEY_VERSION";
    /**
     * Starts as true, but is recomputed on every page start by onPageUrlChanged.
     */
    private boolean                  isSnapshot      = true;
    private String                   shareTitle;
    protected Intent                 launchIntent;

    private String                   shareContent;

    private String                   currentUrl;

    private String                   tagId;

    private Bitmap                   shareImage;

    private String                   sourceUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initWebView();
        loadIntentUrl();
    }


    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView() {
        webView = (SafeWebView) findViewById(R.id.webView);

        jsBridge = new JsBridge();
        // Added before setupWebView, which removes only "searchBoxJavaBridge_", so "jsBridge"
        // stays available to pages.
        webView.addJavascriptInterface(jsBridge, "jsBridge");


        setupWebView(webView);
        // Must come after setupWebView, which forces a software layer. A news id of "video"
        // switches to hardware rendering; any other value keeps software.
        if ("video".equals(getIntent().getStringExtra(WebViewActivity.KEY_NEWS_ID))) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        findViewById(R.id.web_nav_share).setOnClickListener(this);
        findViewById(R.id.web_nav_refresh).setOnClickListener(this);
        findViewById(R.id.web_nav_back).setOnClickListener(this);


        this.loadingImage = (ImageView) findViewById(R.id.loading_img);
        this.loadingText = findViewById(R.id.loading_txt);
        // Assumes the loading image's drawable is an AnimationDrawable; any other drawable makes
        // this cast throw.
        this.loadingAnimation = (AnimationDrawable) this.loadingImage.getDrawable();
    }

    @Override
    protected final void onPageUrlChanged(String url) {
        // Detection is a plain substring match on the URL passed to each page start; a null URL
        // means not a snapshot.
        isSnapshot = (url != null) && url.contains("http://plus.newsreader.example/snapshot/?url=");
    }

    private void loadIntentUrl() {
        launchIntent = getIntent();
        tagId = launchIntent.getStringExtra(WebViewActivity.KEY_TAG_ID);
        shareTitle = launchIntent.getStringExtra(WebViewActivity.KEY_SHARE_TITLE);
        Uri uri = launchIntent.getData();
        if (uri != null) {
            String scheme = uri.getScheme();
            // Only schemes starting with "http" are loaded. Otherwise nothing loads and currentUrl
            // stays null.
            if ((scheme != null) && scheme.startsWith("http")) {
                currentUrl = uri.toString();
                webView.loadUrl(currentUrl);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.web_nav_back:
            if ((webView != null) && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            break;
        case R.id.web_nav_refresh:
            webView.reload();
            break;
        case R.id.web_nav_share:
            // Prefers the share text from the page and falls back to currentUrl, which is the
            // launch URL and does not follow later navigation.
            share(TextUtils.isEmpty(shareContent) ? currentUrl : shareContent);
            break;
        default:
            break;
        }
    }

    protected void share(String content) {

        Intent intent = new Intent(this, ShareActivity.class);

        ShareActivity.ShareParams config = new ShareActivity.ShareParams();

        String weiboContent;
        String weixinTitle;
        String weixinContent;
        if (isSnapshot) {// 如果是离线包
            weiboContent = shareTitle + "，分享自我的十条 " + content;
            weixinTitle = shareTitle;
            weixinContent = "分享来自：十条；你喜欢的，只要十条";
            config.weiboContent = weiboContent;
            config.weixinTitle = weixinTitle;
            config.weixinContent = weixinContent;
            config.weixinUrl = content;
            config.bitmap = shareImage == null ? ShareActivity.getDefaultShareImage() : shareImage;
        } else {
            weiboContent = pageTitle + "，分享自我的十条 " + content;
            weixinTitle = pageTitle;
            weixinContent = "分享来自：十条；你喜欢的，只要十条";
            config.weiboContent = weiboContent;
            config.weixinTitle = weixinTitle;
            config.weixinContent = weixinContent;
            config.weixinUrl = content;
            config.bitmap = ShareActivity.getDefaultShareImage();
        }

        // The params travel through ObjectStore instead of intent extras, so they must be stored
        // before ShareActivity starts.
        ObjectStore.putValue(ShareActivity.PARAMS_KEY, config);
        startActivity(intent);

        try {
            // An empty tag id becomes 0. A non-numeric one throws NumberFormatException, which is
            // caught, so the event is skipped silently. The local tagId hides the field.
            long tagId = TextUtils.isEmpty(this.tagId) ? 0 : Long.valueOf(this.tagId);

            EventBus.getInstance().enqueue(new IdEvent(tagId, this.sourceUrl));
        } catch (NumberFormatException e) {
        }
    }

    @Override
    protected void onDestroy() {
        try {
            long tagId = TextUtils.isEmpty(this.tagId) ? 0 : Long.valueOf(this.tagId);
            // Progress is the bottom of the visible area divided by the scaled content height.
            // Example: height 800, scrollY 200, contentHeight 1000, scale 2 gives 1000*100/2000 =
            // 50.
            float viewedHeight = webView.getHeight() + webView.getScrollY();
            float contentHeight = webView.getContentHeight() * webView.getScale();
            int process = (int) (viewedHeight * 100 / contentHeight);

            EventBus.getInstance().enqueue(new IndexedEvent(tagId, this.sourceUrl, process));
        } catch (NumberFormatException e) {
        }
        // Runs after the event is queued; the base class's onDestroy then loads its fixed URL into
        // the view.
        super.onDestroy();
    }

    @Override
    protected final void showProgress() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingAnimation.start();
    }

    @Override
    protected final void hideProgress() {
        loadingImage.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
        loadingAnimation.stop();
    }

	@Override
	public final void onDownloaded(String path) {
		// A null path keeps the previous shareImage. A decode failure leaves it null, and share
		// then uses the default image.
		if (path != null) {
				shareImage = BitmapFactory.decodeFile(path); // 解码文件为Bitmap
		}
	}

    /**
     * Its methods are called from page JavaScript on a WebView thread, not the UI thread, and they
     * only write fields of the enclosing activity.
     */
    private final class JsBridge implements Serializable {
        @JavascriptInterface
        public final void setShareData(String title, String imgUrl, String shareUrl, String shareContent) {
            WebViewActivity.this.shareTitle = title;
            // The bitmap reaches shareImage only through onDownloaded, so sharing before that
            // still uses the default image.
            DownloadUtils.download(imgUrl, WebViewActivity.this);
            WebViewActivity.this.sourceUrl = shareUrl;
            WebViewActivity.this.shareContent = shareContent;
        }
    }

}
