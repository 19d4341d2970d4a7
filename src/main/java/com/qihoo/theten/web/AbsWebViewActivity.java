/*
 * Base activity that sets up a SafeWebView for subclasses and passes page events on to them. A
 * subclass calls setupWebView once with its view. After that, a page start calls onPageUrlChanged
 * and then showProgress, a page finish calls hideProgress, and each received title is stored in
 * pageTitle. The back key walks the WebView history before normal handling. onPause and onResume
 * forward to the view, so setupWebView must run before the activity pauses.
 */
package com.qihoo.theten.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.qihoo.frameworks.Activity.BasicActivity;
import com.qihoo.frameworks.security.SafeWebChromeClient;
import com.qihoo.frameworks.security.SafeWebView;
import com.qihoo.frameworks.security.SafeWebViewClient;

public abstract class AbsWebViewActivity extends BasicActivity {

    protected String pageTitle;

    private SafeWebView webView;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected final void setupWebView(SafeWebView webView) {
        this.webView = webView;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            // Runs only on API levels above Honeycomb; interfaces under other names, such as ones
            // a subclass added earlier, stay registered.
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        // Software rendering is the default here; a subclass can override it after this call
        // returns.
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.webView.setHorizontalScrollBarEnabled(true);
        this.webView.setHorizontalScrollbarOverlay(true);
        webView.setDrawingCacheEnabled(false);

        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.2.1; zh-cn; MB525 Build/3.4.2-117) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");

        this.webView.setWebViewClient(new PageViewClient());
        this.webView.setWebChromeClient(new TitleChromeClient());
        this.webView.setBackgroundColor(0);
    }

    private final class TitleChromeClient extends SafeWebChromeClient {

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            pageTitle = title;
        }
    }

    protected final class PageViewClient extends SafeWebViewClient {

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view, url);
            return !url.startsWith("http");
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The URL hook runs before showProgress, so subclasses see the new URL before the
            // loading UI appears.
            onPageUrlChanged(url);
            showProgress();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideProgress();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        // Back is consumed only when a history entry exists; otherwise the activity's default key
        // handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack()) {
            webView.goBack();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    @Override
    protected void onDestroy() {
        if (webView!=null) {
            // 退出前让WebView跳转到固定页面
            webView.loadUrl("http://m.search.example");
            webView.loadUrl("http://m.search.example");
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onPause() {
        // webView is used without a null check, so this relies on setupWebView having run,
        // typically from onCreate.
        webView.onPause();
        super.onPause();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    protected abstract void showProgress();

    protected abstract void hideProgress();

    /**
     * No-op by default; subclasses override it to react to each page start.
     */
    protected void onPageUrlChanged(String url) {
    }
}
