/*
 * Posts one status-bar notification with ticker, title, text and icon, which optionally starts an
 * Activity when tapped.
 */
package com.qihoo.frameworks.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class NotificationHelper {

    /**
     * One fixed id, so each new notification replaces the one already shown instead of adding
     * another.
     */
    private static final int notifyId = 1002;

    private static void showNotification(Context context, String ticker, String title, String content, int icon, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = icon;
        notification.tickerText = ticker;
        if (intent != null) {
            // FLAG_ONE_SHOT lets this pending intent be sent only once.
            PendingIntent contentIntent = PendingIntent.getActivity(context,
                    0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            notification.contentIntent = contentIntent;
            notification.setLatestEventInfo(context, title, content, contentIntent);
        } else {
            notification.setLatestEventInfo(context, title, content, null);
        }
        mNotificationManager.notify(notifyId, notification);
    }
}
