/*
 * Hosts a WebView that loads a page bundled in the app's assets and closes itself either from the
 * back button or when page script calls the bridge. A loading image, a loading text and a frame
 * animation act as the progress indicator. onCreate registers the bridge before the first load so
 * the page can reach it.
 */
package com.qihoo.theten.settings;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.qihoo.frameworks.security.SafeWebView;
import com.qihoo.theten.R;
import com.qihoo.theten.web.AbsWebViewActivity;

public class FeedBackActivity extends AbsWebViewActivity implements View.OnClickListener {

    private static final String HOME_URL = "http://www.baidu.com";
    private AnimationDrawable loadingAnimation;
    private ImageButton       backButton;
    private ImageView         loadingImage;
    private View              loadingText;
    private WebView           webView;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        webView = (WebView) findViewById(R.id.webView);
        // Registered before loadUrl because an injected object is visible only to pages loaded
        // after registration; page script reaches closeActivity through the global js2java.
        webView.addJavascriptInterface(new JsBridge(), "js2java");
        // The layout's webView must be a SafeWebView, or this cast throws ClassCastException.
        setupWebView((SafeWebView) webView);

        backButton = (ImageButton) findViewById(R.id.backBtn);
        backButton.setOnClickListener(this);
        loadingImage = (ImageView) findViewById(R.id.loading_img);
        loadingText = findViewById(R.id.loading_txt);
        // The loading image's drawable must be an AnimationDrawable, or this cast throws.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        webView.loadUrl("file:///android_asset/test.html");

    }

    /**
     * Image, text and animation are switched together so the indicator never shows half on.
     */
    @Override protected void showProgress() {
        loadingImage.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
        loadingAnimation.start();
    }

    @Override protected void hideProgress() {
        loadingImage.setVisibility(View.INVISIBLE);
        loadingText.setVisibility(View.INVISIBLE);
        loadingAnimation.stop();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                FeedBackActivity.this.finish();
                break;
        }
    }

    public final class JsBridge {

        @JavascriptInterface
        public void closeActivity() {
            FeedBackActivity.this.finish();
        }
    }
}
