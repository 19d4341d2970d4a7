package com.qihoo.frameworks.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class NotificationHelper {

    private static final int notifyId = 1002;

    private static void showNotification(Context context, String tiker, String title, String content, int icon, Intent intent) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = icon;
        notification.tickerText = tiker;
        if (intent != null) {
            PendingIntent contentIntent2 = PendingIntent.getActivity(context,
                    0, intent,
                    PendingIntent.FLAG_ONE_SHOT);
            notification.contentIntent = contentIntent2;
            notification.setLatestEventInfo(context, title, content, contentIntent2);
        } else {
            notification.setLatestEventInfo(context, title, content, null);
        }
        mNotificationManager.notify(notifyId, notification);
    }
}
