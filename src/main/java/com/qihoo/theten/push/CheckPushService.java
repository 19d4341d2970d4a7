/*
 * Started by the alarm that PushService sets. It reads the topic id from the intent, builds a
 * message url from the common params, the stored local tids and that id, and posts it with
 * TopicInfoCallback. When that callback gets a valid result it calls showNotification.
 * showNotification builds a custom notification from the tag and news fields. Tapping it opens
 * TagDetailActivity with the tag id, the topic id and a from-push flag.
 */
package com.qihoo.theten.push;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.RemoteViews;

import com.qihoo.theten.R;
import com.qihoo.theten.TheTenApplication;
import com.qihoo.theten.api.ApiUrls;
import com.qihoo.theten.log.ErrorReporter;
import com.qihoo.theten.tag.TagDetailActivity;
import com.qihoo.theten.utils.NotificationHelper;
import com.qihoo.theten.utils.PushSettings;

import org.alemon.lib.HttpUtils;
import org.alemon.lib.http.client.HttpRequest;

public class CheckPushService extends Service
{

    private static final String TAG = "CheckPushService";

    /**
     * PushService puts the topic id under this key, and onStart reads the same key.
     */
    public static String EXTRA_TOPIC_ID = "topic_id";
    public static String EXTRA_TITLE = "title";

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * The default onStartCommand of Service forwards here, so every start runs these checks.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
        // Stops early on a null intent, as on a sticky restart, or when push has been turned off.
        if (intent == null || !PushSettings.isPushOpen())
            return;
        String topicId = intent.getStringExtra(EXTRA_TOPIC_ID);
        if (TextUtils.isEmpty(topicId))
            return;

        SharedPreferences userInfoPreferences = getSharedPreferences("DeviceNameLookup", MODE_PRIVATE);
        // With no stored value the tids parameter is empty, and the url ends in tids=&id= followed
        // by the topic id.
        String localtids = userInfoPreferences.getString("localtids", "");
        String url = ApiUrls.MSG_URL + "?" + TheTenApplication.commonParams + "&tids="
                + localtids + "&id="
                + topicId;

        HttpUtils httpUtils = TheTenApplication.getInstance().getHttpUtils();
        String logLine = "push to detail getinfo url is " + url;
        // No RequestParams are passed; every value travels in the url. The callback keeps the id
        // and url for the notification and the error report.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new TopicInfoCallback(this, topicId, url));
    }

    void showNotification(PushResult pushResult, String topicId, String url)
    {
        // Checked again because the response arrives later, and push may have been turned off
        // meanwhile.
        if (!PushSettings.isPushOpen())
        {
            Boolean isPush = PushSettings.isPushOpen();
            return;
        }

        try
        {
            RemoteViews remoteView = new RemoteViews(getPackageName(),
                    R.layout.notification_detail);

            // An empty alias falls back to the tag name.
            String tagname = TextUtils.isEmpty(pushResult.data.tag.alias) ? pushResult.data.tag.name
                    : pushResult.data.tag.alias;
            String mainTitle = pushResult.data.news.title;

            SpannableStringBuilder builder = new SpannableStringBuilder(tagname + "：" + mainTitle);
            ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor(pushResult.data.tag.color));
            // Only the tag name is colored: for tag A and title B the text is A：B and the span
            // covers index 0 to 1.
            builder.setSpan(graySpan, 0, tagname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            remoteView.setTextViewText(R.id.title, builder);
            remoteView.setTextViewText(R.id.hot, pushResult.data.news.status.title);
            remoteView.setTextViewText(R.id.time, pushResult.data.news.ptime);

            Intent intent = new Intent(this, TagDetailActivity.class);
            // tid is an int, so the extra is stored as an int.
            intent.putExtra("tagid", pushResult.data.tag.tid);
            intent.putExtra("frompush", true);
            intent.putExtra("newsid", topicId);

            // Detail notifications use id 2; home pushes use id 1.
            NotificationHelper.showNotificationWithId(intent, pushResult.data.news.title, pushResult.data.news.title, remoteView, 2);
        }
        catch (Exception e)
        {
            // Lands here for any missing field, a color Color.parseColor cannot read, or a layout
            // failure, and reports code 1002 with the request url.
            e.printStackTrace();
            String detailMsg = "CheckPushService..." + url;
            ErrorReporter.getInstance().upload(1002, detailMsg);
        }
    }
}
