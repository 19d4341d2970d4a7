/*
 * Drives the home screen end to end. Each test loads an edition from the JSON files, hands it to
 * the application, builds HomeFragmentActivity, then clicks, presses keys or scrolls while
 * checking views, launched intents and the stat and log lines received by the news server. Stats
 * are queued on EventBus and are sent only after a flush or when the activity stops, so stats()
 * flushes first and then waits. Activities that would be launched are not started; the tests read
 * the next started intent from Host instead.
 */
package com.qihoo.theten.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.theten.Host;
import com.qihoo.theten.R;
import com.qihoo.theten.SurpriseActivity;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.db.ReadRecordCache;
import com.qihoo.theten.enter.LoadingFailActivity;
import com.qihoo.theten.settings.SettingsActivity;
import com.qihoo.theten.tag.TagDetailActivity;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.web.WebViewActivity;
import com.qihoo.theten.widget.HomeSlideContainer;
import com.qihoo.theten.widget.OneScrollView;
import com.qihoo.theten.widget.TenCirclesView;
import com.umeng.fb.ConversationActivity;

import org.alemon.lib.http.ResponseInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    /** The stand-in's edition with its surprise, news ids moved by shift so each test reads its own. */
    static HomeBean edition(int shift) throws Exception {
        // Takes the data field of the wrapped response. Every news item in every tag is shifted,
        // so with shift 2000 an item with id 5 becomes 2005, and read records written by one test
        // never match another test's ids.
        HomeBean bean = new Gson().fromJson(new FileReader("stubs/data/home.json"), HomeBean.class).data;
        for (TagBean tag : bean.list) {
            for (TagBean.HomeItem item : tag.news) {
                item.id += shift;
            }
        }
        // The surprise comes from a second file and is attached after the loop, so its fields are
        // never shifted.
        bean.surprise = new Gson().fromJson(new FileReader("stubs/data/surprise.json"), HomeSurprise.class).data;
        return bean;
    }

    private static ActivityController<HomeFragmentActivity> open(HomeBean bean) throws Exception {
        // The edition is placed on the application before the activity is built, so the activity
        // finds it during setup. The wait then covers the item container appearing after setup
        // returns.
        TheTenApplication.getInstance().setHomeData(bean);
        ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        Host.until(() -> controller.get().findViewById(R.id.items_container) != null);
        return controller;
    }

    private static String stats() throws Exception {
        // Flushing sends the queued events. The wait needs at least one stat request, and the
        // returned text is every stat body received so far.
        EventBus.getInstance().flush();
        Host.until(() -> Host.news.received("/api/stat").size() > 0);
        return Host.news.received("/api/stat").toString();
    }

    @Test
    public void pageShowsTheEditionAndKeepsItsTagIds() throws Exception {
        HomeFragmentActivity home = open(edition(0)).get();
        ViewGroup items = (ViewGroup) home.findViewById(R.id.items_container);
        // One child per tag, so ten tags give ten blocks.
        assertEquals(10, items.getChildCount());
        String texts = Host.texts(home.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.startsWith("[TODAY, "));
        assertTrue(texts, texts.contains("要闻头条1") && texts.contains("文化新闻2") && texts.contains("今天的要闻值得一看"));
        // Tag ids 101 to 110 are saved in page order, each followed by a comma, under localtids.
        // PushTest reads this same format back in a topic request.
        assertEquals("101,102,103,104,105,106,107,108,109,110,", home.getSharedPreferences("DeviceNameLookup",
                Context.MODE_PRIVATE).getString("localtids", ""));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ten_circles).getVisibility());
    }

    @Test
    public void anEditionWithoutTenTagsOpensTheFailScreen() throws Exception {
        HomeBean bean = edition(0);
        // Removing index 9 leaves nine tags. The activity then starts the fail screen, and a log
        // line carrying code 1002 between tabs reaches /api/log.
        bean.list.remove(9);
        open(bean);
        assertEquals(LoadingFailActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        Host.until(() -> Host.news.received("/api/log").toString().contains("\t1002\t"));
    }

    @Test
    public void aTagOpensItsDetailAndComingBackFillsItsCircle() throws Exception {
        ActivityController<HomeFragmentActivity> controller = open(edition(1000));
        HomeFragmentActivity home = controller.get();
        // The third block belongs to tag 103. Clicking its first child starts the detail with tag
        // position 2 and news position 0.
        ViewGroup block = (ViewGroup) ((ViewGroup) home.findViewById(R.id.items_container)).getChildAt(2);
        block.getChildAt(0).performClick();
        Intent detail = Host.nextIntent();
        assertEquals(TagDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(103, ((TagBean) detail.getSerializableExtra("newsdata")).tid);
        assertEquals(2, detail.getIntExtra("tag_position", -1));
        assertEquals(0, detail.getIntExtra("news_position", -1));
        // The page header opens the first tag, tid 101, through the same detail intent.
        home.findViewById(R.id.header).performClick();
        assertEquals(101, ((TagBean) Host.nextIntent().getSerializableExtra("newsdata")).tid);

        // The detail marks the news read; back home, the circle fills once it scrolls into view.
        ReadRecordCache.getInstance().markRead(1301);
        // Driving the controller through stop and restart makes the activity reread read records.
        // The circle view flags a change at once, but its read count only rises after the scroller
        // reaches the end.
        controller.pause().stop().restart().start().resume();
        TenCirclesView circles = (TenCirclesView) home.findViewById(R.id.ten_circles);
        assertTrue(circles.isChanged());
        ((OneScrollView) home.findViewById(R.id.home_scroller)).toEnd();
        Host.until(() -> circles.getReadCount() == 1);
    }

    @Test
    public void allTenReadShowsTheSurpriseWhichOpensItsPage() throws Exception {
        HomeBean bean = edition(2000);
        // Marking the first news of all ten tags read before opening starts the page in the
        // all-read state. The surprise layer is visible, and the circles are INVISIBLE, which
        // keeps their space, rather than GONE.
        for (TagBean tag : bean.list) {
            ReadRecordCache.getInstance().markRead(tag.news.get(0).id);
        }
        HomeFragmentActivity home = open(bean).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.surprise_layer).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ten_circles).getVisibility());
        assertTrue(Host.texts(home.findViewById(R.id.surprise_layer)).contains("今日彩蛋"));
        home.findViewById(R.id.surprise_layer).performClick();
        Intent surprise = Host.nextIntent();
        assertEquals(SurpriseActivity.class.getName(), surprise.getComponent().getClassName());
        assertEquals("http://plus.newsapp.example/page/surprise.html", surprise.getDataString());
    }

    private static View menu(HomeFragmentActivity home) {
        // Each click shows a new popup. Robolectric records it on the application shadow, so the
        // latest popup's content view is the menu just opened.
        home.findViewById(R.id.menuBtn).performClick();
        return shadowOf(Host.app()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void menuRefreshesTheEditionOpensSettingsAndFeedbackAndCountsEachChoice() throws Exception {
        HomeFragmentActivity home = open(edition(0)).get();
        // Refresh shows the loading text and sends a request with fresh=1. It hides the text again
        // once the ten blocks are rebuilt.
        menu(home).findViewById(R.id.menu_refresh).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.loadingText).getVisibility());
        Host.until(() -> home.findViewById(R.id.loadingText).getVisibility() != View.VISIBLE);
        assertTrue(Host.news.requests.toString().contains("fresh=1"));
        assertEquals(10, ((ViewGroup) home.findViewById(R.id.items_container)).getChildCount());

        menu(home).findViewById(R.id.menu_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        menu(home).findViewById(R.id.menu_feedback).performClick();
        assertEquals(ConversationActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        // The three menu choices arrive together under code 5006 as 1,2,3. stats() runs twice
        // here, once for the message and once for the check, and each run flushes again.
        assertTrue(stats(), stats().contains("\t5006\t1,2,3\n"));
    }

    @Test
    public void refreshFailuresToastInTurn() throws Exception {
        HomeFragmentActivity home = open(edition(0)).get();
        // Takes the pager adapter's first page and calls its callbacks directly, so no network is
        // involved.
        HomeFragment fragment = (HomeFragment) ((HomePagerAdapter) ((ViewPager) home.findViewById(R.id.pager))
                .getAdapter()).getItem(0);
        // Repeated server errors alternate between two toast texts, the first call giving one and
        // the second the other. A load failure has a third text of its own.
        fragment.onServerError();
        assertEquals("已是最新内容", toast());
        fragment.onServerError();
        assertEquals("看看下面的更多吧", toast());
        fragment.onLoadFailed();
        assertEquals("网络不给力，请稍后再试", toast());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void moreListPagesUntilItsCountAndItsItemsOpenTheBrowser() throws Exception {
        HomeFragmentActivity home = open(edition(0)).get();
        // Tapping the footer opens the more list. Counts include one footer row: 5+1 after the
        // first page, 10+1 after the second, and 12+1 after the third. That third request uses
        // offset 10, and the no-more layer then shows.
        home.findViewById(R.id.home_footer).performClick();
        ListView list = (ListView) home.findViewById(R.id.listView);
        Host.until(() -> list.getAdapter().getCount() == 5 + 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.loading_img).getVisibility());
        home.findViewById(R.id.more_footer).performClick();
        Host.until(() -> list.getAdapter().getCount() == 10 + 1);
        home.findViewById(R.id.more_footer).performClick();
        Host.until(() -> list.getAdapter().getCount() == 12 + 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_more_layer).getVisibility());
        assertTrue(Host.news.requests.toString().contains("tid=0&offset=10"));
        // Rows by picture count: none, one, three.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals(2, list.getAdapter().getItemViewType(2));

        // Position 1 is the second row. It opens WebViewActivity with that item's page and logs
        // code 2006 with tid 0 and the item id.
        list.performItemClick(null, 1, 1);
        Intent page = Host.nextIntent();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://news.example/page/m0x1.html", page.getDataString());
        assertTrue(stats(), stats().contains("\t2006\t0,m0x1\n"));

        HomeSlideContainer slide = (HomeSlideContainer) home.findViewById(R.id.container);
        // While the more list is open, back slides the container up instead of finishing the
        // activity.
        assertFalse(slide.isUpside());
        home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.until(slide::isUpside);
        assertFalse(home.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExitsAndSendsTheSession() throws Exception {
        HomeFragmentActivity home = open(edition(0)).get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first back only toasts. Once two seconds have passed the window has expired, so the
        // second back starts a new window. The third back falls inside that window, finishes the
        // activity and sends code 5004.
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再次点击，退出应用", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
        Host.until(() -> Host.news.received("/api/stat").toString().contains("\t5004\t"));
    }

    @Test
    public void touchesAreMeasuredAndSentWhenTheScreenStops() throws Exception {
        ActivityController<HomeFragmentActivity> controller = open(edition(0));
        long now = SystemClock.uptimeMillis();
        // A press at y 10 and a release at y 50 give a distance of 40. That distance is sent as
        // code 5002, together with a 5003 line, once the activity stops.
        controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 50, 0));
        controller.pause().stop();
        Host.until(() -> Host.news.received("/api/stat").size() > 0);
        String stats = Host.news.received("/api/stat").toString();
        assertTrue(stats, stats.contains("\t5002\t40") && stats.contains("\t5003\t"));
    }

    @Test
    public void anOptionalUpdateIsOfferedFiveSecondsAfterCreate() throws Exception {
        // With an upgrade configured on the news server, the offer popup appears only after the
        // main looper is advanced five seconds past create.
        Host.news.setUpgrade(2, 0);
        open(edition(0));
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        Host.until(() -> shadowOf(Host.app()).getLatestPopupWindow() != null
                && shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.upgrade_yes) != null);
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
    }

    @Test
    public void answersThatAreNoJsonFailAndATagWithoutNewsKeepsItsHeader() throws Exception {
        List<String> heard = new ArrayList<String>();
        // Both callers get a non-JSON body. The home callback wrapped by SurpriseCallback reports
        // onLoadFailed, and the more loader reports its error text. The listener therefore hears
        // exactly those two, in that order.
        new SurpriseCallback(new HomeDataCallback(new HomeDataCallback.HomeDataListener() {
            public void onLoaded() { heard.add("loaded"); }
            public void onServerError() { heard.add("server"); }
            public void onLoadFailed() { heard.add("failed"); }
        })).onSuccess(new ResponseInfo<String>("<html>502 Bad Gateway</html>"));
        MoreNewsLoader loader = new MoreNewsLoader(0);
        loader.loadMore(new MoreNewsLoader.MoreListener() {
            public void onLoaded(List<MoreResponse.MoreItem> items) { heard.add("more"); }
            public void onError(String s) { heard.add(s); }
        });
        loader.onSuccess(new ResponseInfo<String>("<html>502 Bad Gateway</html>"));
        assertEquals("[failed, 数据为空]", heard.toString());

        // A tag with its news cleared still binds into two children, its header and one more view.
        TagBean tag = edition(0).list.get(0);
        tag.news.clear();
        HomeTagItemView view = new HomeTagItemView(Host.app());
        view.bindData(tag, 1);
        assertEquals(2, view.getChildCount());
    }

    @Test
    public void tagTailTapsAreCounted() throws Exception {
        HomeFragmentActivity home = open(edition(0)).get();
        ViewGroup block = (ViewGroup) ((ViewGroup) home.findViewById(R.id.items_container)).getChildAt(0);
        // The last child of a block is its tail. Two taps give one 5005 line with the value 2.
        block.getChildAt(block.getChildCount() - 1).performClick();
        block.getChildAt(block.getChildCount() - 1).performClick();
        assertTrue(stats(), stats().contains("\t5005\t2\n"));
    }

    @Test
    public void timesAreLabelledByHowLongAgo() {
        // formatTime takes seconds. Sixty seconds ago gets the recent label. Midnight plus 60
        // seconds today, yesterday and the day before each gets a day word and 00:01. Three days
        // back falls through to a month-day date.
        long now = System.currentTimeMillis() / 1000;
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        long today = start.getTimeInMillis() / 1000;
        assertEquals("刚刚更新", HomeTagItemView.formatTime(now - 60));
        assertEquals("今天 00:01", HomeTagItemView.formatTime(today + 60));
        assertEquals("昨天 00:01", HomeTagItemView.formatTime(today - 86400 + 60));
        assertEquals("前天 00:01", HomeTagItemView.formatTime(today - 2 * 86400 + 60));
        assertTrue(HomeTagItemView.formatTime(today - 3 * 86400 + 60).matches("\\d\\d-\\d\\d 00:01"));
    }
}
