/*
 * Calls LoadDataTask's two steps directly on the test thread: doInBackground decides whether a
 * body is accepted, then onPostExecute routes the result. The checks read the intents, the cache,
 * and the requests and logs that NewsServer recorded.
 */
package com.qihoo.theten.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo.theten.Host;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.db.ReadRecordCache;
import com.qihoo.theten.home.HomeFragmentActivity;
import com.qihoo.theten.home.HomeSurprise;
import com.qihoo.theten.home.TagBean;
import com.qihoo.theten.utils.JsonCache;

import org.alemon.lib.http.ResponseInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** What LoadDataTask takes as an edition, and what it does with one. */
@RunWith(RobolectricTestRunner.class)
public class LoadRulesTest {
    /**
     * Passed to LoadDataTask as the request URL; the tests never call it directly.
     */
    private static final String URL = "http://plus.newsapp.example/api/home";
    private LoadingActivity activity;
    private String home;

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        // Stops at create, without start or resume.
        activity = Robolectric.buildActivity(LoadingActivity.class).create().get();
        // Read relative to the working directory, which Maven sets to the module root.
        home = new String(Files.readAllBytes(Paths.get("stubs/data/home.json")), StandardCharsets.UTF_8);
    }

    private boolean accepts(String body) {
        return (Boolean) new LoadDataTask(activity, body, URL).doInBackground();
    }

    @Test
    public void onlyABodyWithAnEditionOfTagsIsAccepted() {
        assertFalse(accepts("<html>"));
        assertFalse(accepts("{\"errno\":0}"));
        // A data object whose list is empty is refused as well, not only a missing data object.
        assertFalse(accepts("{\"errno\":0,\"data\":{\"list\":[]}}"));
        // Text before the first brace is tolerated, and no closing parenthesis is needed.
        assertTrue(accepts("callback(" + home));
        // An accepted body leaves its edition on activity.homeData.
        assertEquals(10, activity.homeData.list.size());
    }

    @Test
    public void tagsOrASurpriseThatAreNoJsonOpenTheFailScreen() throws Exception {
        new TagsCallback(activity).onSuccess(new ResponseInfo<String>("<html>502 Bad Gateway</html>"));
        assertEquals(LoadingFailActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        // Braces inside the HTML still do not make valid JSON.
        new SurpriseCallback(activity).onSuccess(new ResponseInfo<String>("<html>{ 502 }</html>"));
        assertEquals(LoadingFailActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    @Test
    public void aTagWithoutNewsOpensTheFailScreen() throws Exception {
        assertTrue(accepts(home));
        // Emptying the first tag after acceptance makes onPostExecute(true) meet an edition that
        // has a tag with no news.
        activity.homeData.list.get(0).news.clear();
        new LoadDataTask(activity, home, URL).onPostExecute(true);
        assertEquals(LoadingFailActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        // The failure is also logged: a tab-delimited 1002 line reaches /api/log.
        Host.until(() -> Host.news.received("/api/log").toString().contains("\t1002\t"));
    }

    @Test
    public void theCachedSurpriseServesWhenEveryLeadNewsIsRead() throws Exception {
        assertTrue(accepts(home));
        for (TagBean tag : activity.homeData.list) {
            // Marks each tag's first news item as read, so no tag has an unread lead item.
            ReadRecordCache.getInstance().markRead(tag.news.get(0).id);
        }
        HomeSurprise cached = new HomeSurprise();
        cached.title = "cached";
        // Uses the same cache key that LoadingTest reads back for the surprise.
        JsonCache.getInstance().saveJson("Loading_surprise", cached);
        new LoadDataTask(activity, home, URL).onPostExecute(true);

        assertEquals("cached", TheTenApplication.getInstance().getHomeData().surprise.title);
        assertEquals(HomeFragmentActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        // The cached surprise replaces the network fetch entirely.
        assertFalse(Host.news.requests.toString().contains("/api/surprise"));
    }
}
