/*
 * Receives push payloads through the MessageService base class and turns them into notifications.
 * onMessage parses the JSON into PushMessage. A home message with both editor and title shows a
 * notification at once that opens LoadingActivity. Any other type with a topic id schedules
 * CheckPushService after a random delay of up to 299 seconds, so the detail is fetched first. Each
 * parsed message counts as an analytics event while push is on. dispatch and showHomeNotification
 * hold the same branching, and loadBitmap reads an image over an HttpURLConnection.
 */
package com.qihoo.theten.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.qihoo.push.service.MessageService;
import com.qihoo.push.util.Logger;
import com.qihoo.theten.R;
import com.qihoo.theten.enter.LoadingActivity;
import com.qihoo.theten.log.ErrorReporter;
import com.qihoo.theten.utils.NotificationHelper;
import com.qihoo.theten.utils.PushSettings;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class PushService extends MessageService
{

    private String TAG = "PushService";

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debug(TAG, "Service ---> onStartCommand()!!");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Binding to this service yields no interface.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Nothing happens while push is off, not even the analytics event.
     */
    @Override
    public void onMessage(String message)
    {
        boolean isOpen = PushSettings.isPushOpen();
        if (isOpen)
        {
            Logger.debug(TAG, "Service 消息已接到：" + message + "xxx push " + isOpen);
            Gson gson = new Gson();
            // Malformed JSON throws out of this method here, so no notification or event follows.
            PushMessage pushMessage = gson.fromJson(message, PushMessage.class);
            // Only type 1 is the home case; type 2, any other value and a missing type (0) all
            // take the detail branch.
            if (pushMessage.type == PushMessage.TYPE_HOME)
            {
                if (!PushSettings.isPushOpen())
                {
                    Boolean isPush = PushSettings.isPushOpen();
                }
                else
                {
                    // Both editor and title must be present; otherwise the message is reported
                    // with code 1002 and dropped.
                    if (TextUtils.isEmpty(pushMessage.editor) || TextUtils.isEmpty(pushMessage.title))
                    {
                        ErrorReporter.report(1002, "push信息不对");
                    }
                    else
                    {
                        // The layout shows title and editor, and notification id 1 is used.
                        Intent intent = new Intent(this, LoadingActivity.class);
                        RemoteViews remoteView = new RemoteViews(getPackageName(),
                                R.layout.notification_home);

                        remoteView.setTextViewText(R.id.title, pushMessage.title);
                        remoteView.setTextViewText(R.id.editor, pushMessage.editor);
                        NotificationHelper.showNotificationWithId(intent, pushMessage.title, pushMessage.title, remoteView, 1);
                    }
                }
            }
            else
            {
                // A detail message without a topic id is dropped.
                if (!TextUtils.isEmpty(pushMessage.topicID))
                {
                    Random random = new Random();
                    // The delay is in whole seconds from 0 to 299: 45 sets the alarm 45000 ms from
                    // now, and 299 * 1000 fits easily in an int.
                    int delay = random.nextInt(300);
                    String logLine = pushMessage.topicID + "  _等待时间 " + delay + " S";

                    Intent intent = new Intent(this, CheckPushService.class);
                    intent.putExtra(CheckPushService.EXTRA_TOPIC_ID, pushMessage.topicID);

                    // Request code 101 with FLAG_UPDATE_CURRENT returns the same PendingIntent
                    // each time, carrying the newest topic id. Setting an alarm for an equal
                    // PendingIntent replaces the earlier one, so only the latest pending detail
                    // push is fetched.
                    PendingIntent pendingIntent = PendingIntent.getService(this, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                    // RTC_WAKEUP counts in wall-clock time and wakes the device to start
                    // CheckPushService.
                    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, pendingIntent);
                }
            }
            // Logged for every parsed message, even ones dropped for missing fields, with the type
            // as a string label.
            MobclickAgent.onEvent(this, "receivepush", "" + pushMessage.type);
        }
        else
        {
            Boolean isPush = isOpen;
        }
    }

    /**
     * 根据消息类型分别处理
     */
    private void dispatch(PushMessage pushMessage)
    {

        // Runs an already parsed message through the same two branches as onMessage. It returns
        // right after reporting incomplete home data and records no analytics event.
        if (pushMessage.type == PushMessage.TYPE_HOME)
        { // 首页Push走这里

            if (!PushSettings.isPushOpen())
            {
                Boolean isPush = PushSettings.isPushOpen();
            }
            else
            {
                if (TextUtils.isEmpty(pushMessage.editor) || TextUtils.isEmpty(pushMessage.title))
                {
                    ErrorReporter.report(1002, "push信息不对");
                    return;
                }
                Intent intent = new Intent(this, LoadingActivity.class);
                RemoteViews remoteView = new RemoteViews(getPackageName(),
                        R.layout.notification_home);

                remoteView.setTextViewText(R.id.title, pushMessage.title);
                remoteView.setTextViewText(R.id.editor, pushMessage.editor);
                NotificationHelper.showNotificationWithId(intent, pushMessage.title, pushMessage.title, remoteView, 1);
            }

        }
        else
        {//详情走这里
            if (!TextUtils.isEmpty(pushMessage.topicID))
            {
                Random random = new Random();
                int delay = random.nextInt(300);
                String logLine = pushMessage.topicID + "  _等待时间 " + delay + " S";

                Intent intent = new Intent(this, CheckPushService.class);
                intent.putExtra(CheckPushService.EXTRA_TOPIC_ID, pushMessage.topicID);

                PendingIntent pendingIntent = PendingIntent.getService(this, 101, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000, pendingIntent);
            }
        }
    }

    /**
     * 首页 Notification
     */
    private void showHomeNotification(PushMessage pushMessage)
    {
        // Only the home branch, with the same push check and required fields.
        if (!PushSettings.isPushOpen())
        {
            Boolean isPush = PushSettings.isPushOpen();
        }
        else
        {
            if (TextUtils.isEmpty(pushMessage.editor) || TextUtils.isEmpty(pushMessage.title))
            {
                ErrorReporter.report(1002, "push信息不对");
                return;
            }
            Intent intent = new Intent(this, LoadingActivity.class);
            RemoteViews remoteView = new RemoteViews(getPackageName(),
                    R.layout.notification_home);

            remoteView.setTextViewText(R.id.title, pushMessage.title);
            remoteView.setTextViewText(R.id.editor, pushMessage.editor);
            NotificationHelper.showNotificationWithId(intent, pushMessage.title, pushMessage.title, remoteView, 1);
        }
    }

    /**
     * 根据url下载图片
     */
    private static Bitmap loadBitmap(String url)
    {
        // Returns null when the image cannot be fetched or decoded; IO errors are printed and
        // swallowed.
        URL imageurl = null;
        Bitmap bitmap = null;
        try
        {
            imageurl = new URL(url);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        try
        {
            HttpURLConnection conn = (HttpURLConnection) imageurl
                    .openConnection();
            // A timeout of zero lets the connect wait without limit.
            conn.setConnectTimeout(0);
            conn.setDoInput(true);
            conn.connect();

            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return bitmap;
    }

}
