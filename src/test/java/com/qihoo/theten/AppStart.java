/*
 * Runs the whole user journey as one ordered test, pacing each step with Host.until on something
 * it can observe: a logged request, a popup, loaded home data, a notification or an alarm. Started
 * activities are consumed in the order the app issued them, so the steps cannot be reordered. The
 * forced-update branch returns right after it captures the loading screen.
 */
package com.qihoo.theten;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.PopupWindow;

import com.qihoo.theten.enter.EnterActivity;
import com.qihoo.theten.enter.LoadingActivity;
import com.qihoo.theten.home.HomeFragmentActivity;
import com.qihoo.theten.push.CheckPushService;
import com.qihoo.theten.tag.TagDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app on the stand-in servers and follows it from the launcher through
 * loading to the home screen, printing what each screen shows and writing its screenshot to
 * target/screens/; then pushes an edition and a news item through the stand-in push server and
 * follows the detail notification to the detail screen. Run it with: mvn -B test -Dtest=AppStart
 * (add -Dupgrade.forced=true to have the stand-in offer a forced update, which stops loading).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Numbers the captures so the file names sort in the order the screens were shown.
     */
    private int screens = 0;

    @Test
    public void start() throws Exception {
        Host.startServers();
        if (Boolean.getBoolean("upgrade.forced")) {
            // Set before launch so the update check made during loading already sees it.
            Host.news.setUpgrade(2, 1);
        }
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        show(Robolectric.buildActivity(EnterActivity.class, launch).setup().get());
        LoadingActivity loading = Host.next(LoadingActivity.class);
        // Whichever happens first decides the branch: a home request means loading got past the
        // update check, and a popup means it stopped there.
        Host.until(100, () -> Host.news.requests.toString().contains("/api/home")
                || shadowOf(Host.app()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(Host.app()).getLatestPopupWindow();
        if (popup != null) {
            System.out.println("== forced update: " + Host.texts(popup.getContentView()));
            show(loading);
            return;
        }
        Host.until(100, () -> TheTenApplication.getInstance().getHomeData() != null);
        settle();
        show(loading);
        // Fails if the next started activity is anything other than home.
        HomeFragmentActivity home = Host.next(HomeFragmentActivity.class);
        settle();
        show(home);

        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                Host.app().getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits for the app's registration under the id that the pushes below are sent to.
        Host.until(100, () -> Host.push.isRegistered("1001"));
        Host.push.push("1001", "{\"type\":1,\"regards\":\"晚上好，今天的十条已更新\",\"editor\":\"小编\"}");
        Host.until(() -> notifications.getNotification(1) != null);
        System.out.println("== home notification: " + notifications.getNotification(1).tickerText);

        // This payload is expected to schedule an alarm instead of posting a notification at once.
        Host.push.push("1001", "{\"type\":2,\"topic_id\":\"702\"}");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
        Host.until(() -> alarms.peekNextScheduledAlarm() != null);
        // peek in the wait above leaves the alarm queued; getNextScheduledAlarm then takes it, and
        // its PendingIntent gives the saved intent.
        Intent check = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        // Robolectric only records alarms, so the test starts CheckPushService with the alarm's
        // intent itself.
        Robolectric.buildService(CheckPushService.class, check).create().startCommand(0, 1);
        Host.until(() -> notifications.getNotification(2) != null);
        Notification detail = notifications.getNotification(2);
        System.out.println("== detail notification: " + detail.tickerText);
        // Opens the detail screen from the notification's content intent, as a tap would.
        TagDetailActivity news = Robolectric.buildActivity(TagDetailActivity.class,
                shadowOf(detail.contentIntent).getSavedIntent()).setup().get();
        settle();
        show(news);
    }

    /** Lets a second pass, for images and animations to come in. */
    private static void settle() throws Exception {
        long start = System.nanoTime();
        // Each round advances the looper by 100 ms and sleeps at least 10 ms. About 1 s of real
        // time therefore allows at most about 100 rounds, or roughly 10 s of looper time.
        Host.until(100, () -> System.nanoTime() - start > 1000000000L);
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // For example, the third capture, the home screen, is saved as 03-HomeFragmentActivity.
        String name = String.format("%02d-%s", ++screens, activity.getClass().getSimpleName());
        System.out.println("== " + name + ": " + Host.texts(decor));
        // createBitmap rejects zero sizes, so a view that was never laid out still yields a 1x1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
