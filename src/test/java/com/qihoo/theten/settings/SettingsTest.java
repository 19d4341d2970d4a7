/*
 * Checks the settings screen and the pages it opens: the cache size display and clearing, the push
 * switch, update checks, sharing, the agreement, about, feedback and close. Cache tests write
 * plain files into the img folder under the app cache dir, then open a new SettingsActivity, which
 * reads the size afresh. Launched pages are read from the next started intent or taken with
 * Host.next, and popups from the application shadow's latest popup.
 */
package com.qihoo.theten.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.theten.Host;
import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.utils.ObjectStore;
import com.qihoo.theten.utils.PushSettings;
import com.umeng.fb.ConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Puts an image file of this many bytes into the image cache. */
    private static void cached(String name, int bytes) throws Exception {
        // mkdirs creates the folder when missing. Files written within one test stay, so each
        // later size is a running total.
        File dir = new File(TheTenApplication.cacheDir, "img");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(new byte[bytes]);
        out.close();
    }

    @Test
    public void theCacheSizeIsShownInWholeBytesKilobytesOrMegabytes() throws Exception {
        SettingsActivity settings = open();
        Host.until(() -> "0B".equals(text(settings, R.id.cache_size)));
        // Worked totals: empty shows 0B, and one 512-byte file shows 512B.
        cached("a", 512);
        SettingsActivity small = open();
        Host.until(() -> "512B".equals(text(small, R.id.cache_size)));
        // 512 plus 1024 is 1536 bytes, shown as 1K, so kilobytes are whole and rounded down.
        cached("b", 1024);
        SettingsActivity kilo = open();
        Host.until(() -> "1K".equals(text(kilo, R.id.cache_size)));
        // The total becomes 5,001,536 bytes, about 4.77 MB, shown as 4M, again rounded down.
        cached("c", 5000000);
        SettingsActivity mega = open();
        Host.until(() -> "4M".equals(text(mega, R.id.cache_size)));
    }

    @Test
    public void clearingTheCacheEmptiesItAndClosesThePopup() throws Exception {
        cached("d", 2048);
        SettingsActivity settings = open();
        Host.until(() -> "2K".equals(text(settings, R.id.cache_size)));
        // Clearing opens a popup that ends on its done text. It sets the size to 0B, leaves the
        // img folder empty and later dismisses itself.
        settings.findViewById(R.id.cleancache).performClick();
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Host.until(() -> "清除完成".equals(text(popup.getContentView(), R.id.clean_text)));
        assertEquals("0B", text(settings, R.id.cache_size));
        assertEquals(0, new File(TheTenApplication.cacheDir, "img").list().length);
        Host.until(() -> !popup.isShowing());
    }

    @Test
    public void thePushSwitchFlipsWhatThePushSideReads() {
        SettingsActivity settings = open();
        assertTrue(PushSettings.isPushOpen());
        assertEquals("已开启", text(settings, R.id.tv_open_push));
        // The row flips the stored flag that PushSettings reads, and a newly opened screen shows
        // the same state. The second tap restores it for other tests.
        settings.findViewById(R.id.rl_open_push).performClick();
        assertFalse(PushSettings.isPushOpen());
        assertEquals("已关闭", text(settings, R.id.tv_open_push));
        assertEquals("已关闭", text(open(), R.id.tv_open_push));
        settings.findViewById(R.id.rl_open_push).performClick();
        assertTrue(PushSettings.isPushOpen());
    }

    @Test
    public void checkingForAnUpdateOffersItOrSaysThereIsNone() throws Exception {
        SettingsActivity settings = open();
        // With no upgrade configured, the check shows a popup whose confirm button dismisses it.
        settings.findViewById(R.id.checkversion).performClick();
        Host.until(() -> shadowOf(Host.app()).getLatestPopupWindow() != null);
        PopupWindow none = shadowOf(Host.app()).getLatestPopupWindow();
        none.getContentView().findViewById(R.id.upgrade_confirm).performClick();
        assertFalse(none.isShowing());

        Host.news.setUpgrade(2, 0);
        settings.findViewById(R.id.checkversion).performClick();
        // Waiting for a popup other than the first ensures the check produced a new one. Its yes
        // button fires a VIEW intent for the download.
        Host.until(() -> shadowOf(Host.app()).getLatestPopupWindow() != none);
        View need = shadowOf(Host.app()).getLatestPopupWindow().getContentView();
        assertEquals("修复了一些问题", text(need, R.id.desctxt));
        need.findViewById(R.id.upgrade_yes).performClick();
        Intent download = Host.nextIntent();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://upgrade.example/download/theten.apk", download.getDataString());
    }

    @Test
    public void theOtherRowsShareTheAppShowTheAgreementAboutAndFeedbackAndCloseCloses() throws Exception {
        SettingsActivity settings = open();
        settings.findViewById(R.id.shareapp).performClick();
        assertEquals(ShareActivity.class.getName(), Host.nextIntent().getComponent().getClassName());
        // The share parameters travel through ObjectStore rather than the intent. They hold the
        // title and a bitmap.
        ShareActivity.ShareParams params = (ShareActivity.ShareParams) ObjectStore.removeValue(ShareActivity.PARAMS_KEY);
        assertEquals("十条", params.weixinTitle);
        assertNotNull(params.bitmap);

        settings.findViewById(R.id.agreements).performClick();
        AgreementActivity agreement = Host.next(AgreementActivity.class);
        String text = text(agreement, R.id.content);
        // The agreement text is checked only at its start and end, and the back button finishes
        // that page.
        assertTrue(text, text.startsWith("十条用户协议\n1. ") && text.endsWith("所有。\n"));
        agreement.findViewById(R.id.backBtn).performClick();
        assertTrue(agreement.isFinishing());

        settings.findViewById(R.id.aboutus).performClick();
        AboutActivity about = Host.next(AboutActivity.class);
        assertEquals("版本 1.0.0", text(about, R.id.about_version));

        settings.findViewById(R.id.feedback).performClick();
        assertEquals(ConversationActivity.class.getName(), Host.nextIntent().getComponent().getClassName());

        settings.findViewById(R.id.setting_close).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void theFeedbackPageLoadsItsAssetAndClosesFromThePage() throws Exception {
        // The feedback page loads a local asset. The shadow lets the test call the WebViewClient's
        // start and finish hooks directly, and those toggle the loading image.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        WebView web = (WebView) feedback.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(web);
        assertEquals("file:///android_asset/test.html", page.getLastLoadedUrl());
        page.getWebViewClient().onPageStarted(web, page.getLastLoadedUrl(), null);
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.loading_img).getVisibility());
        page.getWebViewClient().onPageFinished(web, page.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, feedback.findViewById(R.id.loading_img).getVisibility());

        // The page's JavaScript bridge is registered as js2java. Calling closeActivity on it by
        // reflection does what the page's own call would and finishes the activity.
        Object bridge = page.getJavascriptInterface("js2java");
        Method close = bridge.getClass().getMethod("closeActivity");
        close.invoke(bridge);
        assertTrue(feedback.isFinishing());
    }
}
