/*
 * Drives LoadingActivity through setup, as a launch would, then uses Host to wait for its effects:
 * the next started activity, cached JSON, recorded requests and the stats upload. setUp resets the
 * servers and records a load earlier today, so each test starts as a repeat load unless it
 * overrides that key. The first-load, forced-update, offline and retry cases each change one
 * input.
 */
package com.qihoo.theten.enter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.theten.Host;
import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.home.HomeBean;
import com.qihoo.theten.home.HomeFragmentActivity;
import com.qihoo.theten.home.HomeSurprise;
import com.qihoo.theten.prefs.Prefs;
import com.qihoo.theten.utils.JsonCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LoadingTest {
    /**
     * Written out by hand here; if LoadingActivity stores its last load under another key, setUp
     * stops suppressing the wave.
     */
    private static final String LAST_LOAD = "com.qihoo.theten.enter.LoadingActivity.KEY_LAST_LOAD";

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        // A load earlier today: no tag wave.
        Prefs.getPreferences().edit().putLong(LAST_LOAD, System.currentTimeMillis()).commit();
    }

    private static LoadingActivity load() {
        // setup runs through resume, so loading begins as it would on launch.
        return Robolectric.buildActivity(LoadingActivity.class).setup().get();
    }

    @Test
    public void laterLoadShowsTextFetchesHomeAndSurpriseThenOpensHome() throws Exception {
        LoadingActivity loading = load();
        assertEquals(View.GONE, loading.tagWaveView.getVisibility());
        assertEquals("正在加载...", ((TextView) loading.findViewById(R.id.text)).getText().toString());

        // Waits, pumping the looper and services, until home is started; by then the data and the
        // surprise have arrived.
        assertEquals(HomeFragmentActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        HomeBean bean = TheTenApplication.getInstance().getHomeData();
        assertEquals(10, bean.list.size());
        assertEquals("今日彩蛋", bean.surprise.title);
        // Both results are also cached under the keys that the offline path reads back.
        assertEquals(10, JsonCache.getInstance().loadJson("Loading_main_data", HomeBean.class).list.size());
        assertEquals("今日彩蛋", JsonCache.getInstance().loadJson("Loading_surprise", HomeSurprise.class).title);
        assertTrue(loading.isFinishing());
        // The stats of the load reach the stats server: installed packages (5007) and tag ids (1001).
        Host.until(() -> Host.news.received("/api/stat").size() > 0);
        String stats = Host.news.received("/api/stat").get(0);
        // (?s) lets .* cross line breaks, so the 5007 field may appear on any line.
        assertTrue(stats, stats.matches("(?s).*\\t5007\\t.*"));
        // The tag ids line must list 101 to 110 in order, joined by commas and ending with a
        // newline.
        assertTrue(stats, stats.contains("\t1001\t101,102,103,104,105,106,107,108,109,110\n"));
        // A later load never asks for the tag list; the first-load test shows the opposite.
        assertFalse(Host.news.requests.toString().contains("/api/tags"));
    }

    @Test
    public void firstLoadOfTheDayOpensHomeOnlyWhenDataAndWaveAreBothDone() throws Exception {
        // A last load at 0 makes this the first load of the day.
        Prefs.getPreferences().edit().putLong(LAST_LOAD, 0).commit();
        LoadingActivity loading = load();
        assertEquals(View.VISIBLE, loading.tagWaveView.getVisibility());
        Host.until(() -> TheTenApplication.getInstance().getHomeData() != null);
        assertTrue(Host.news.requests.toString().contains("/api/tags"));
        // The data is in, but no activity may start yet; getNextStartedActivity would have
        // consumed one if it had.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        // The wave runs on the wall clock: home opens once it has played out (about 4 s).
        assertEquals(HomeFragmentActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateStopsLoadingAtThePopup() throws Exception {
        // The offer is set before the load so the update check sees it.
        Host.news.setUpgrade(2, 1);
        LoadingActivity loading = load();
        Host.until(() -> shadowOf(Host.app()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        View view = popup.getContentView();
        assertEquals("修复了一些问题", ((TextView) view.findViewById(R.id.desctxt)).getText().toString());
        // Loading stopped before it requested the edition.
        assertFalse(Host.news.requests.toString().contains("/api/home"));

        // Accepting opens the download link with ACTION_VIEW and finishes loading.
        view.findViewById(R.id.upgrade_yes).performClick();
        Intent download = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://upgrade.example/download/theten.apk", download.getDataString());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void offlineOpensHomeFromTheCacheOrTheFailScreenWithout() throws Exception {
        // With no active network, NetworkUtil reports the network as unavailable.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        load();
        // No network and no cache lead to the fail screen.
        assertEquals(LoadingFailActivity.class.getName(), Host.nextIntent().getComponent().getClassName());

        // Empty cached objects are enough for the offline path to open home.
        JsonCache.getInstance().saveJson("Loading_main_data", new HomeBean());
        JsonCache.getInstance().saveJson("Loading_surprise", new HomeSurprise());
        load();
        assertEquals(HomeFragmentActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        // The cached surprise is attached to the home data.
        assertNotNull(TheTenApplication.getInstance().getHomeData().surprise);
    }

    @Test
    public void failScreenRetriesLoading() throws Exception {
        LoadingFailActivity fail = Robolectric.buildActivity(LoadingFailActivity.class).setup().get();
        fail.findViewById(R.id.fail_btn).performClick();
        assertEquals(LoadingActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        assertTrue(fail.isFinishing());
    }
}
