/*
 * Covers TagDetailActivity from opening to closing. It is opened from a home-feed bean or from a
 * push id, and the tests check the template page, paging more news from the tag, the JavaScript
 * bridge, sharing, back handling and error screens. They also cover the pull behaviour of the
 * QScrollView container. The helpers build the activity, wait for the template URL, finish the
 * page load by hand and scroll to the bottom. stats() flushes EventBus and returns everything
 * /api/stat received, and several tests search that text for tab-separated lines.
 */
package com.qihoo.theten.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.frameworks.widgets.QScrollView;
import com.qihoo.theten.Host;
import com.qihoo.theten.R;
import com.qihoo.theten.db.ReadRecordCache;
import com.qihoo.theten.enter.LoadingActivity;
import com.qihoo.theten.h5.TemplateManager;
import com.qihoo.theten.home.HomeBean;
import com.qihoo.theten.home.TagBean;
import com.qihoo.theten.settings.ShareActivity;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.utils.ObjectStore;
import com.qihoo.theten.web.WebViewActivity;

import org.alemon.lib.http.ResponseInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWebView;

import java.io.FileReader;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        // As loading does before any detail opens, the read marks are read in first.
        ReadRecordCache.getInstance();
        // The pause lets the read-in started above complete before a detail marks its news read.
        Thread.sleep(300);
    }

    private static ActivityController<TagDetailActivity> fromHome(int tag) throws Exception {
        // tag indexes home.json's list, and news_position 0 makes the first news of that tag the
        // one shown.
        TagBean bean = new Gson().fromJson(new FileReader("stubs/data/home.json"), HomeBean.class).data.list.get(tag);
        Intent intent = new Intent(Host.app(), TagDetailActivity.class).putExtra("newsdata", bean)
                .putExtra("tag_position", tag).putExtra("news_position", 0);
        return Robolectric.buildActivity(TagDetailActivity.class, intent).setup();
    }

    /**
     * A push carries only an id, so the detail has to fetch its news by newsid instead of reading
     * a bean.
     */
    private static ActivityController<TagDetailActivity> fromPush(String id) {
        Intent intent = new Intent(Host.app(), TagDetailActivity.class).putExtra("frompush", true)
                .putExtra("newsid", id);
        return Robolectric.buildActivity(TagDetailActivity.class, intent).setup();
    }

    /** The template page the detail loads, waited for. */
    private static String templateUrl(TagDetailActivity detail) throws Exception {
        ShadowWebView page = shadowOf(detail.webView);
        // getLastLoadedUrl stays null until the template has been loaded into the view.
        Host.until(() -> page.getLastLoadedUrl() != null);
        return page.getLastLoadedUrl();
    }

    /** Waits for the template page, then finishes loading it as the page would. */
    private static ShadowWebView pageLoaded(TagDetailActivity detail) throws Exception {
        String url = templateUrl(detail);
        ShadowWebView page = shadowOf(detail.webView);
        // The page never runs under Robolectric, so onPageFinished is called with the template
        // URL; after this the detail hands its data over through a javascript: URL, which becomes
        // the last loaded URL.
        page.getWebViewClient().onPageFinished(detail.webView, url);
        return page;
    }

    /** Scrolls the detail to its bottom, where the scroll view asks for more. */
    private static void atBottom(TagDetailActivity detail) throws Exception {
        // Heights are only valid once layout has run, so this waits for it; onLoadMore is then
        // called directly instead of relying on scrollTo to trigger it.
        Host.until(() -> !detail.scrollContainer.isLayoutRequested());
        detail.scrollContainer.scrollTo(0, detail.findViewById(R.id.content).getHeight());
        detail.onLoadMore();
    }

    private static String stats() throws Exception {
        // flush sends the queued events. The wait ends once at least one /api/stat body has
        // arrived, and the returned string joins all bodies received so far.
        EventBus.getInstance().flush();
        Host.until(() -> Host.news.received("/api/stat").size() > 0);
        return Host.news.received("/api/stat").toString();
    }

    @Test
    public void detailShowsTheNewsOnItsTemplateAndLoadsMoreFromTheTag() throws Exception {
        // A screen with a status bar: the scroll view is shorter than the screen.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(520);
        TagDetailActivity detail = fromHome(0).get();
        // Opening the detail marks 101 read, using the cache loaded in setUp.
        assertTrue(ReadRecordCache.getInstance().isRead(101));
        assertEquals("热", detail.hotText.getText().toString());
        Host.until(() -> "要闻头条1".contentEquals(detail.firstNewsTitle.getText()));
        assertEquals("要闻", detail.tagNameText.getText().toString());

        String url = templateUrl(detail);
        String index = TemplateManager.getInstance(detail).getIndexPath("tpl1");
        // The URL is the local tpl1 index path followed by a ?t= query, and that path runs through
        // the app_tpl1 folder.
        assertTrue(url, url.startsWith("file:///" + index + "?t=") && url.contains("/app_tpl1/index.html"));
        ShadowWebView page = pageLoaded(detail);
        assertEquals(View.GONE, detail.findViewById(R.id.h5Mask).getVisibility());
        // After load, the detail passes its data to the page by calling window.jsBridgeReady with
        // a JSON string.
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith("javascript:window.jsBridgeReady('{"));

        // More from the tag: pages until the stand-in's count, then the no-more layer.
        ListView more = detail.moreNewsList;
        // The first page of more news holds 5 items, one bottom scroll brings it to 7, and the
        // next one shows the no-more layer.
        Host.until(() -> more.getAdapter().getCount() == 5);
        assertEquals("更多要闻热点", ((TextView) detail.findViewById(R.id.more_news_name)).getText().toString());
        atBottom(detail);
        // Waiting for loadingMore to clear keeps the second scroll from landing while the first
        // request is still open.
        Host.until(() -> more.getAdapter().getCount() == 7 && !detail.loadingMore);
        atBottom(detail);
        Host.until(() -> detail.findViewById(R.id.no_more_layer).getVisibility() == View.VISIBLE);
        // Stats lines are matched as tab, event code, tab, comma-joined ids, newline; here 2001 is
        // logged for the opened news 101,n101.
        assertTrue(stats(), stats().contains("\t2001\t101,n101\n"));
    }

    @Test
    public void moreItemsAndPageLinksOpenTheBrowser() throws Exception {
        TagDetailActivity detail = fromHome(0).get();
        pageLoaded(detail);
        Host.until(() -> detail.moreNewsList.getAdapter().getCount() == 5);
        // Position 2 picks the third more item; its intent carries the item URL as data and the
        // tag id as KEY_TAG_ID.
        detail.onItemClick(detail.moreNewsList, null, 2, 2);
        Intent item = Host.nextIntent();
        assertEquals(WebViewActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("http://news.example/page/m101x2.html", item.getDataString());
        assertEquals("101", item.getStringExtra("KEY_TAG_ID"));

        WebView web = detail.webView;
        // Returning true means the WebView does not follow the link; the detail opens it in
        // WebViewActivity instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://news.example/page/x.html"));
        assertEquals("http://news.example/page/x.html", Host.nextIntent().getDataString());
        assertTrue(stats(), stats().contains("\t2006\t101,m101x2\n"));
    }

    @Test
    public void theBridgeAnswersThePageAndPassesOnWhatItReports() throws Exception {
        TagDetailActivity detail = fromHome(0).get();
        JsBridge bridge = (JsBridge) pageLoaded(detail).getJavascriptInterface("jsBridge");
        // invoke(1) returns the first news as JSON with its title and tags, invoke(2) returns a
        // colour string, and code 5 gives an empty string.
        assertEquals("{\"title\":\"要闻头条1\",\"tags\":[\"背景\",\"观点\"]}", bridge.invoke(1));
        assertEquals("#e53935", bridge.invoke(2));
        assertEquals("", bridge.invoke(5));
        assertEquals("suc", bridge.invoke(3, "背景|观点"));
        assertEquals("suc", bridge.invoke(4, "read@100"));
        String stats = stats();
        assertTrue(stats, stats.contains("\t4001\t101,背景,观点\n"));
        assertTrue(stats, stats.contains("\t2003\t101,n101,100\n"));

        // toDetail opens the given URL with the current news id as KEY_NEWS_ID.
        bridge.toDetail("http://news.example/page/y.html");
        Intent page = Host.nextIntent();
        assertEquals("http://news.example/page/y.html", page.getDataString());
        assertEquals("n101", page.getStringExtra("KEY_NEWS_ID"));
        // A data error sends ShitActivity the description 内容显示出错了 and finishes the detail.
        bridge.onError(JsBridge.ERROR_DATA, "bad");
        Intent error = Host.nextIntent();
        assertEquals(ShitActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("内容显示出错了", error.getStringExtra("KEY_DESCRIPTION"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aTemplateThatCannotBeHadStillLoadsThePage() throws Exception {
        TagDetailActivity detail = fromHome(0).get();
        pageLoaded(detail);
        // Asking for a template that does not exist reaches the detail's h5Callback, and the page
        // is then loaded with the empty index path while the bridge stays attached.
        TemplateManager.getInstance(detail).downloadAsync("missing", detail.h5Callback);
        ShadowWebView page = shadowOf(detail.webView);
        Host.until(() -> "".equals(page.getLastLoadedUrl()));
        assertEquals("", TemplateManager.getInstance(detail).getIndexPath("missing"));
        assertNotNull(page.getJavascriptInterface("jsBridge"));
    }

    @Test
    public void shareSendsTheNewsToTheShareSheet() throws Exception {
        TagDetailActivity detail = fromHome(0).get();
        pageLoaded(detail);
        // removeValue takes the params out of ObjectStore, so what one test shared cannot be read
        // by another.
        detail.findViewById(R.id.share_btn).performClick();
        assertEquals(ShareActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        ShareActivity.ShareParams params = (ShareActivity.ShareParams) ObjectStore.removeValue(ShareActivity.PARAMS_KEY);
        // The Weibo text is the 热 mark and title, then ，分享自我的十条 and the page URL; the WeChat title
        // is the same without the suffix.
        assertEquals("[热]要闻新闻1，分享自我的十条 http://plus.newsapp.example/page/n101.html", params.weiboContent);
        assertEquals("[热]要闻新闻1", params.weixinTitle);
        assertEquals("http://plus.newsapp.example/page/n101.html", params.weixinUrl);
        assertTrue(stats(), stats().contains("\t2005\t101,n101\n"));
    }

    @Test
    public void backClosesOrFromAPushGoesToLoadingAndClosingIsCounted() throws Exception {
        ActivityController<TagDetailActivity> controller = fromHome(0);
        // Waiting for detailData means the closing stat below can carry n101.
        Host.until(() -> controller.get().detailData != null);
        controller.get().findViewById(R.id.back_btn).performClick();
        assertTrue(controller.get().isFinishing());
        // destroy runs the rest of the lifecycle, and the 2002 line is only checked after it.
        controller.destroy();
        assertTrue(stats(), stats().contains("\t2002\t101,n101\n"));

        TagDetailActivity pushed = fromPush("702").get();
        // The null check keeps the poll from failing before the push detail has set up its views.
        Host.until(() -> pushed.firstNewsTitle != null && "社会头条2".contentEquals(pushed.firstNewsTitle.getText()));
        // A detail opened from a push hides tagicon.
        assertEquals(View.GONE, pushed.findViewById(R.id.tagicon).getVisibility());
        // From a push, back starts LoadingActivity rather than only closing.
        pushed.onBackPressed();
        assertEquals(LoadingActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    @Test
    public void anUnknownNewsOpensTheErrorScreenWhichCloses() throws Exception {
        TagDetailActivity detail = fromPush("999").get();
        Intent error = Host.nextIntent();
        assertEquals(ShitActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(detail.isFinishing());
        // The error intent is fed to a real ShitActivity to check the text it carries and that its
        // back button closes it.
        ShitActivity shit = Robolectric.buildActivity(ShitActivity.class, error).setup().get();
        assertEquals("内容加载失败了", ((TextView) shit.findViewById(R.id.fail_txt)).getText().toString());
        shit.findViewById(R.id.back_btn).performClick();
        assertTrue(shit.isFinishing());
    }

    @Test
    public void answersThatAreNoJsonEndTheirRequests() throws Exception {
        TagDetailActivity detail = fromHome(0).get();
        Host.until(() -> detail.detailData != null);
        detail.loadingMore = true;
        // loadingMore is set first so the assertion shows a list answer that is not JSON clears
        // it. An info answer that is not JSON opens ShitActivity and finishes the detail.
        new TagDetailListCallback(detail).onSuccess(new ResponseInfo<String>("<html>502 Bad Gateway</html>"));
        assertFalse(detail.loadingMore);
        new TagDetailInfoCallback(detail, "n101").onSuccess(new ResponseInfo<String>("<html>502 Bad Gateway</html>"));
        assertEquals(ShitActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aReleasedPullReturnsToItsPlaceAndAsksForMoreOnce() throws Exception {
        TagDetailActivity detail = fromHome(0).get();
        QScrollView scroll = detail.scrollContainer;
        // A one-element array lets the anonymous listener count calls.
        int[] loads = {0};
        scroll.setOverScrollListener(new QScrollView.OverScrollListener() {
            public void onBackToTop() {}
            public void onOverScrollTop() {}
            public void onPullRelease() {}
            public void onOverScrollOffset(int deltadY) {}
            public void onOverScrollBottom() {}
            public void onLoadMore() { loads[0]++; }
        });
        // The padding shifts the child's laid-out position, and the rect captured below includes
        // that shift.
        scroll.setPadding(10, 20, 0, 0);
        Host.until(() -> !scroll.isLayoutRequested());
        View content = scroll.getChildAt(0);
        Rect placed = new Rect(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
        long t = SystemClock.uptimeMillis();
        // A 200 px drag, from y 100 to 300, moves the content only 60 px, three tenths of the
        // finger's travel.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 300, 0));
        assertEquals(placed.top + 60, content.getTop());
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 300, 0));
        // A second tap without movement follows the release. Idling the main looper 200 ms lets
        // posted work run, after which the content is back at its placed rect and onLoadMore has
        // fired exactly once.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        assertEquals(placed, new Rect(content.getLeft(), content.getTop(), content.getRight(), content.getBottom()));
        assertEquals(1, loads[0]);
    }

    @Test
    public void pullingStretchesTheHeaderImage() throws Exception {
        TagDetailActivity detail = fromHome(0).get();
        int height = detail.topImage.getHeight();
        // onOverScrollOffset sets the header to its laid-out height plus the offset, so 30 adds 30
        // px and 0 restores it; calls do not add up.
        detail.onOverScrollOffset(30);
        assertEquals(height + 30, detail.topImage.getHeight());
        detail.onOverScrollOffset(0);
        assertEquals(height, detail.topImage.getHeight());
        assertFalse(detail.isFinishing());
    }
}
