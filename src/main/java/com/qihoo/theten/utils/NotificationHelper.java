/*
 * Posts and cancels notifications through the system NotificationManager, always using the
 * application context. Each notification vibrates by default, clears itself when tapped and opens
 * the given intent as an activity. A notification posted with the same id replaces the one already
 * shown.
 */
package com.qihoo.theten.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;

public final class NotificationHelper {

    /**
     * showNotification always passes this value of 1, so each such call replaces the last one.
     */
    private static int notificationId = 1;

    private static NotificationManager getNotificationManager() {
        Context context = TheTenApplication.getInstance();
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void showNotification(Intent intent, String title, String content, RemoteViews remoteViews) {
        showNotificationWithId(intent, title, content, remoteViews, notificationId);
    }

    /**
     * The notificationId parameter hides the static field, so this id is the one posted.
     */
    public static void showNotificationWithId(Intent intent, String title, String content, RemoteViews remoteViews, int notificationId) {
        Context context = TheTenApplication.getInstance();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true).getNotification();
        // Replaces the layout the builder made with the caller's RemoteViews.
        notification.contentView = remoteViews;
        getNotificationManager().notify(notificationId, notification);
    }

    private static void cancelAll() {
        getNotificationManager().cancelAll();
    }

    private static void cancelNotification(int notificationId) {
        getNotificationManager().cancel(notificationId);
    }

}
