/*
 * Runs the push client against the local push server and news server, and follows messages through
 * to the app's notifications and services. setUp clears the client's static SessionWorker instance
 * and the server list, so each test's application builds a new client. registered() then waits for
 * a new op 2 and for the server to list the app id. A type 1 message becomes notification 1; a
 * type 2 message schedules CheckPushService through an alarm, and that service fetches the topic
 * and posts notification 2.
 */
package com.qihoo.theten.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.qihoo.frameworks.zip.PrefsUtils;
import com.qihoo.push.config.Intervals;
import com.qihoo.push.config.ServerList;
import com.qihoo.push.util.ApkUtils;
import com.qihoo.push.util.FileUtils;
import com.qihoo.push.util.FormatUtil;
import com.qihoo.theten.Host;
import com.qihoo.theten.R;
import com.qihoo.theten.enter.LoadingActivity;
import com.qihoo.theten.tag.TagDetailActivity;
import com.qihoo.theten.utils.PushSettings;

import org.alemon.lib.http.ResponseInfo;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** The push client against the stand-in push server, through to the app's notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String APP_ID = "1001";

    @Before
    public void setUp() throws Exception {
        Host.startServers();
        // Each test's application gets its own push client, as a fresh process would.
        Field worker = Class.forName("com.qihoo.push.service.SessionWorker").getDeclaredField("instance");
        worker.setAccessible(true);
        worker.set(null, null);
        ServerList.clearServers();
    }

    /** Runs the push service the application started and waits until the app is registered. */
    private static void registered() throws Exception {
        // Only ops recorded after this point count, so an op 2 from an earlier registration cannot
        // end the wait.
        int before = Host.push.ops.size();
        Host.until(100, () -> Host.push.ops.subList(before, Host.push.ops.size()).contains(2)
                && Host.push.isRegistered(APP_ID));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void theClientRegistersTheAppAndAHomePushBecomesTheHomeNotification() throws Exception {
        registered();
        assertTrue(Host.news.requests.toString().contains("/list/get?product=videopush&version=1"));
        // The app starts push in its five-minute heartbeat mode, and the service keeps it.
        assertEquals(5 * 60 * 1000, Intervals.heartbeatInterval);
        // Acks are counted before the push, so the final wait is satisfied only by an ack for this
        // message.
        int acks = Host.push.acks.size();
        assertTrue(Host.push.push(APP_ID, "{\"type\":1,\"regards\":\"早上好，新的十条到了\",\"editor\":\"小编\"}"));
        Host.until(() -> notifications().getNotification(1) != null);
        Notification home = notifications().getNotification(1);
        assertEquals("早上好，新的十条到了", home.tickerText.toString());
        assertEquals(R.layout.notification_home, home.contentView.getLayoutId());
        // Tapping the home notification opens LoadingActivity rather than the home screen
        // directly.
        Intent open = shadowOf(home.contentIntent).getSavedIntent();
        assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
        Host.until(() -> Host.push.acks.size() > acks);
    }

    @Test
    public void noNotificationWithPushSwitchedOff() throws Exception {
        registered();
        // With the switch off, the message is still acknowledged but nothing is posted. The switch
        // is turned back on at the end so later tests start with push open.
        PushSettings.setPushOpen(false);
        int acks = Host.push.acks.size();
        Host.push.push(APP_ID, "{\"type\":1,\"regards\":\"早上好\",\"editor\":\"小编\"}");
        Host.until(() -> Host.push.acks.size() > acks);
        Host.until(() -> true);
        assertEquals(0, notifications().size());
        PushSettings.setPushOpen(true);
    }

    @Test
    public void aTopicPushLeadsToTheDetailNotificationWhichOpensTheDetail() throws Exception {
        // The stored tag ids are sent together with the topic id, as the request checked below
        // shows.
        Host.app().getSharedPreferences("DeviceNameLookup", Context.MODE_PRIVATE).edit()
                .putString("localtids", "101,107,").commit();
        registered();
        Host.push.push(APP_ID, "{\"type\":2,\"topic_id\":\"702\"}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        // A topic message posts nothing directly. It schedules an alarm whose pending intent
        // targets CheckPushService, and the test then starts that service by hand.
        Host.until(() -> alarms.peekNextScheduledAlarm() != null);
        Intent check = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(CheckPushService.class.getName(), check.getComponent().getClassName());

        Robolectric.buildService(CheckPushService.class, check).create().startCommand(0, 1);
        Host.until(() -> notifications().getNotification(2) != null);
        assertTrue(Host.news.requests.toString().contains("tids=101,107,&id=702"));
        Notification detail = notifications().getNotification(2);
        assertEquals(R.layout.notification_detail, detail.contentView.getLayoutId());
        assertEquals("社会头条2", detail.tickerText.toString());

        Intent tap = shadowOf(detail.contentIntent).getSavedIntent();
        // The tap intent carries frompush=true. The detail built from it loads the topic, and its
        // first title matches the ticker.
        assertTrue(tap.getBooleanExtra("frompush", false));
        TagDetailActivity opened = Robolectric.buildActivity(TagDetailActivity.class, tap).setup().get();
        Host.until(() -> opened.firstNewsTitle != null && "社会头条2".contentEquals(opened.firstNewsTitle.getText()));
    }

    @Test
    public void aTopicThatIsGoneIsReported() throws Exception {
        // The news server does not know topic 999, so the service logs code 1001. A non-JSON reply
        // to TopicInfoCallback likewise posts no notification.
        Intent check = new Intent(Host.app(), CheckPushService.class).putExtra(CheckPushService.EXTRA_TOPIC_ID, "999");
        Robolectric.buildService(CheckPushService.class, check).create().startCommand(0, 1);
        Host.until(() -> Host.news.received("/api/log").toString().contains("\t1001\t"));
        CheckPushService service = Robolectric.buildService(CheckPushService.class).create().get();
        new TopicInfoCallback(service, "999", "").onSuccess(new ResponseInfo<String>("<html>502 Bad Gateway</html>"));
        assertEquals(0, notifications().size());
    }

    @Test
    public void registerIdsPackageListsAndLongTextsHoldWhole() throws Exception {
        Context app = Host.app();
        // With the stored id cleared and no phone state permission, getRegisterId still returns a
        // 32-character id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        PrefsUtils.putDefaultString(app, "registerId", "");
        assertEquals(32, ApkUtils.getRegisterId(app, "com.example.news").length());

        // Registered packages are joined with ';' in the order registered, so the list ends with
        // the second name.
        FileUtils.registerPackage(app, "com.example.newsplus");
        FileUtils.registerPackage(app, "com.example.news");
        assertTrue(PrefsUtils.getDefaultString(app, "regiter_package_list", "").endsWith("com.example.newsplus;com.example.news"));

        StringBuilder text = new StringBuilder();
        // 400 characters of three UTF-8 bytes each make 1200 bytes. Decoding them must return the
        // whole string.
        for (int i = 0; i < 400; i++) {
            text.append("新");
        }
        assertEquals(text.toString(), FormatUtil.bytesToString(text.toString().getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void framesReachOnlyTheAppTheyAreFor() throws Exception {
        registered();
        // One push carries two frames, one for app 2002 and one for this app. Only this app's
        // frame posts, so exactly one notification exists.
        Host.push.pushFrames(APP_ID, "2002", "{\"type\":1,\"regards\":\"别的应用\",\"editor\":\"x\"}",
                APP_ID, "{\"type\":1,\"regards\":\"给十条的\",\"editor\":\"小编\"}");
        Host.until(() -> notifications().getNotification(1) != null);
        assertEquals("给十条的", notifications().getNotification(1).tickerText.toString());
        assertEquals(1, notifications().size());
    }

    @Test
    public void dropListMakesTheClientFetchTheListAndRegisterAgain() throws Exception {
        registered();
        int lists = count("/list/get");
        // After the list is dropped, the client fetches the server list again and registers anew,
        // which adds exactly one /list/get request.
        assertTrue(Host.push.dropList(APP_ID));
        registered();
        assertEquals(lists + 1, count("/list/get"));
    }

    @Test
    public void aNetworkChangeRestartsThePushServiceTenSecondsLater() throws Exception {
        // The connectivity broadcast delays the restart by ten seconds. Nothing has started at
        // nine seconds, and after one more second the service start carries the push action and an
        // activeApp extra.
        Host.runStartedServices();
        Host.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertFalse(shadowOf(Host.app()).peekNextStartedService() != null);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent restart = shadowOf(Host.app()).getNextStartedService();
        assertEquals("com.qihoo.push.action.PUSHSERVICE", restart.getAction());
        assertTrue(restart.hasExtra("activeApp"));
    }

    private static int count(String path) {
        // Counts the requests whose path starts with the given prefix.
        int n = 0;
        for (String request : Host.news.requests) {
            n += request.startsWith(path) ? 1 : 0;
        }
        return n;
    }
}
