/*
 * Tests WebViewActivity and its SurpriseActivity subtype through the shadowed SafeWebView:
 * loading, the progress icon, refresh and back, what goes into ShareParams, the 3001 and 3002
 * stats lines, and the page bridge's share data. open builds either type from a URL plus tag id 7,
 * news id m101x2 and a list title. share clicks the share button, checks that ShareActivity was
 * started, and removes the params from ObjectStore so each call sees only its own.
 */
package com.qihoo.theten.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.qihoo.frameworks.security.SafeWebView;
import com.qihoo.theten.Host;
import com.qihoo.theten.R;
import com.qihoo.theten.SurpriseActivity;
import com.qihoo.theten.settings.ShareActivity;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.utils.ObjectStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String PAGE = "http://news.example/page/m101x2.html";
    /**
     * A page started on this URL shares under the title from the intent rather than one the page
     * reports.
     */
    private static final String SNAPSHOT = "http://plus.newsreader.example/snapshot/?url=x";

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    /**
     * Generic so SurpriseActivity can be opened with the same extras.
     */
    private static <T extends WebViewActivity> ActivityController<T> open(Class<T> type, String url) {
        Intent intent = new Intent(Host.app(), type).setData(Uri.parse(url)).putExtra("KEY_TAG_ID", "7")
                .putExtra("KEY_NEWS_ID", "m101x2").putExtra("key_sharetitle", "列表里的标题");
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static ShareActivity.ShareParams share(WebViewActivity browser) throws Exception {
        browser.findViewById(R.id.web_nav_share).performClick();
        assertEquals(ShareActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        return (ShareActivity.ShareParams) ObjectStore.removeValue(ShareActivity.PARAMS_KEY);
    }

    @Test
    public void loadsThePageShowsProgressAndNavigates() throws Exception {
        WebViewActivity browser = open(WebViewActivity.class, PAGE).get();
        SafeWebView web = (SafeWebView) browser.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(web);
        assertEquals(PAGE, page.getLastLoadedUrl());
        // The client callbacks are called by hand; the loading image shows while the page loads
        // and becomes INVISIBLE, not GONE, when it finishes.
        page.getWebViewClient().onPageStarted(web, PAGE, null);
        assertEquals(View.VISIBLE, browser.findViewById(R.id.loading_img).getVisibility());
        page.getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(View.INVISIBLE, browser.findViewById(R.id.loading_img).getVisibility());

        browser.findViewById(R.id.web_nav_refresh).performClick();
        assertEquals(1, page.getReloadInvocations());
        // Back steps through history while the view can go back, and finishes the activity once it
        // cannot.
        page.setCanGoBack(true);
        browser.findViewById(R.id.web_nav_back).performClick();
        assertEquals(1, page.getGoBackInvocations());
        page.setCanGoBack(false);
        browser.findViewById(R.id.web_nav_back).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void sharingAPageUsesItsTitleOrTheOneItWasOpenedWith() throws Exception {
        WebViewActivity browser = open(WebViewActivity.class, PAGE).get();
        SafeWebView web = (SafeWebView) browser.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageStarted(web, PAGE, null);
        // For an ordinary page, the title the page reports replaces the one passed in the intent.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面标题");
        ShareActivity.ShareParams params = share(browser);
        assertEquals("页面标题", params.weixinTitle);
        assertEquals("页面标题，分享自我的十条 " + PAGE, params.weiboContent);

        // A snapshot page shares under the title the list gave it.
        shadowOf(web).getWebViewClient().onPageStarted(web, SNAPSHOT, null);
        // After a snapshot URL starts, share falls back to key_sharetitle while weixinUrl stays
        // the page first opened.
        params = share(browser);
        assertEquals("列表里的标题", params.weixinTitle);
        assertEquals(PAGE, params.weixinUrl);
        EventBus.getInstance().flush();
        // A share line with tag 7 and null as its second value must reach /api/stat.
        Host.until(() -> Host.news.received("/api/stat").toString().contains("\t3001\t7,null\n"));
    }

    @Test
    public void thePagesShareDataIsSharedWithItsImage() throws Exception {
        WebViewActivity browser = open(WebViewActivity.class, SNAPSHOT).get();
        Object bridge = shadowOf((SafeWebView) browser.findViewById(R.id.webView)).getJavascriptInterface("jsBridge");
        // setShareData is found by reflection on the bridge's runtime class; setAccessible lets
        // the call go through even if that class is not public.
        Method setShareData = bridge.getClass().getMethod("setShareData", String.class, String.class,
                String.class, String.class);
        setShareData.setAccessible(true);
        // Told twice at once, the page's image is still fetched once.
        for (int i = 0; i < 2; i++) {
            setShareData.invoke(bridge, "快照标题", "http://plus.newsapp.example/img/share.png",
                    "http://plus.newsapp.example/page/s.html", "分享这一页");
        }
        // The image request is counted by splitting the recorded requests on its path; one
        // occurrence after the 300 ms wait shows the repeated call did not start a second fetch.
        Host.until(() -> Host.news.requests.toString().contains("/img/share.png"));
        Thread.sleep(300);
        assertEquals(1, Host.news.requests.toString().split("/img/share.png").length - 1);
        ShareActivity.ShareParams params = share(browser);
        // The Weibo text ends with the fourth argument rather than a page URL, the same value
        // becomes weixinUrl, and the bitmap is the fetched image, 16 px wide.
        assertEquals("快照标题，分享自我的十条 分享这一页", params.weiboContent);
        assertEquals("分享这一页", params.weixinUrl);
        assertEquals(16, params.bitmap.getWidth());
        EventBus.getInstance().flush();
        // This 3001 line carries the page URL given to setShareData.
        Host.until(() -> Host.news.received("/api/stat").toString()
                .contains("\t3001\t7,http://plus.newsapp.example/page/s.html\n"));
    }

    @Test
    public void closingSendsTheReadProgress() throws Exception {
        ActivityController<WebViewActivity> controller = open(WebViewActivity.class, PAGE);
        // Running pause, stop and destroy queues the 3002 line: tag 7, null, then a whole number
        // that may be negative.
        controller.pause().stop().destroy();
        EventBus.getInstance().flush();
        Host.until(() -> Host.news.received("/api/stat").toString().matches("(?s).*\\t3002\\t7,null,-?\\d+\\n.*"));
    }

    @Test
    public void theSurprisePageSharesTheApp() throws Exception {
        SurpriseActivity surprise = open(SurpriseActivity.class, "http://plus.newsapp.example/page/surprise.html").get();
        assertEquals("http://plus.newsapp.example/page/surprise.html",
                shadowOf((SafeWebView) surprise.findViewById(R.id.webView)).getLastLoadedUrl());
        ShareActivity.ShareParams params = share(surprise);
        // The surprise page ignores the intent's title and shares fixed app text and link, with a
        // 96 px wide bitmap.
        assertEquals("每天十条，你喜欢的，只要十条。http://plus.newsapp.example/", params.weiboContent);
        assertEquals("十条", params.weixinTitle);
        assertEquals("http://plus.newsapp.example/", params.weixinUrl);
        Bitmap corner = params.bitmap;
        assertEquals(96, corner.getWidth());
    }
}
