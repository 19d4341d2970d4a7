/*
 * Sets up the app process at launch. It reads the channel from manifest meta-data and builds the
 * query string appended to the home and more URLs. It puts the image cache on external or internal
 * storage, creates the database cache and HTTP helper, listens for system-dialog close broadcasts
 * and starts PushService with this app's AppInfo. The instance is kept in a static field, so other
 * code reaches shared state such as the home and pending data through getInstance. exitApp
 * finishes every activity and queues a session-length TimeEvent, and onTerminate calls it before
 * releasing the receiver.
 */
package com.qihoo.theten;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.qihoo.frameworks.Activity.ActivityStack;
import com.qihoo.frameworks.log.FrameworkManager;
import com.qihoo.frameworks.zip.AppVersion;
import com.qihoo.frameworks.zip.DeviceInfo;
import com.qihoo.push.model.AppInfo;
import com.qihoo.push.service.PushConfig;
import com.qihoo.push.util.ApkUtils;
import com.qihoo.push.util.FileUtils;
import com.qihoo.push.util.Logger;
import com.qihoo.theten.db.NewsCache;
import com.qihoo.theten.home.HomeBean;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.task.TimeEvent;
import com.qihoo.theten.widget.ColorBlockDrawable;

import java.io.File;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalBitmapConfig;
import net.tsz.afinal.bitmap.core.BitmapCache;

import org.alemon.lib.HttpUtils;

public class TheTenApplication extends Application {
    public static final boolean DEBUG = true;
    /**
     * 首页URL
     */
    public static String HOME_URL = "http://plus.newsapp.example/api/home";
    /**
     * 我的URL
     */
    public static String MORE_URL = "http://plus.newsapp.example/api/more";
    /**
     * 公共的一些访问参数，添加在URL中
     */
    public static String commonParams = "";
    /**
     * single instance
     */
    private static TheTenApplication instance;
    private static final int CLEAR_INTERVAL_MS = 300000;
    /**
     * holder bitmap
     */
    public static Bitmap holderBitmap;

    public static ColorBlockDrawable widgetDialog;

    /**
     * This static stays 10001; onCreate reads the manifest value into a local of the same name, so
     * only commonParams sees the real channel.
     */
    public static String channel = "10001";

    public TheTenApplication() {
        // Set in the constructor, so getInstance returns non-null once the system has created the
        // application object.
        instance = this;
    }

    public static TheTenApplication getInstance() {
        return instance;
    }

    /**
     * 数据库管理类
     */
    private NewsCache dataManager;

    private HttpUtils httpUtils;

    private Bitmap bitmap;

    /**
     * The home data of the edition that is shown.
     */

    private HomeBean homeData;

    private Bitmap getHolderBitmap() {
        return this.bitmap;
    }

    private void setHolderBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * setHomeData updates this together with homeData, but setPendingData can replace it on its
     * own.
     */
    private HomeBean pendingData = null;

    public boolean dataReady = false;

    public boolean loaded = false;

    private static void initStatic() {
    }

    /**
     * Set at the start of onCreate; exitApp subtracts it from the current time, e.g. a start of
     * 1,000,000 and an exit at 1,090,000 give a TimeEvent of 90,000 ms.
     */
    private long startTime = 0;

    public static File cacheDir;

    public final HttpUtils getHttpUtils() {
        return this.httpUtils;
    }

    public final HomeBean getHomeData() {
        return this.homeData;
    }

    public final void setHomeData(HomeBean homeData) {
        this.homeData = homeData;
        this.pendingData = homeData;
    }

    public final void exitApp() {
        ActivityStack.getInstance().finishActivities((Class<?>[]) null);
        EventBus.getInstance().enqueue(new TimeEvent(System.currentTimeMillis() - this.startTime));
        EventBus.getInstance().flush();
    }

    private BroadcastReceiver closeDialogReceiver = new CloseDialogReceiver(this);


    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        String channel = "10001";
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a missing key, and that null ends up in
            // commonParams as the text null.
            channel = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup the default 10001 stays in the local channel.
            e.printStackTrace();
        }
        FrameworkManager.getInstance().init(getApplicationContext());

        holderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_load_holder);
        BitmapCache.BitmapCacheConfig config = new BitmapCache.BitmapCacheConfig(this);

        // Example: version 1.0, channel 10001, device id abc and screen level 2 give
        // ver=1.0&ch=10001&token=abc&ss=2.
        commonParams = "ver=" + AppVersion.getVersionName() + "&ch=" + channel + "&token=" + DeviceInfo.getDeviceId()
                + "&ss=" + DeviceInfo.getScreenLevel();
        // The static URLs are overwritten in place, so the query is appended once per process,
        // because Application.onCreate runs once per process.
        HOME_URL = HOME_URL + "?" + commonParams;

        MORE_URL = MORE_URL + "?" + commonParams;

        // External cache is preferred; when it is null, images go to internal cache instead. Both
        // roots get an img subfolder, and cacheDir keeps the chosen root for other code.
        if (this.getExternalCacheDir() != null) {
            cacheDir = this.getExternalCacheDir();
            config.setDiskCacheDir(getExternalCacheDir().getAbsolutePath() + "/img/");
        } else {
            cacheDir = this.getCacheDir();
            config.setDiskCacheDir(getCacheDir().getAbsolutePath() + "/img/");
        }

        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache.
        config.setMaxDiskCacheSize(50 * 1024 * 1024);
        // The cache config must be complete by this point, because it is passed into the
        // FinalBitmap builder here.
        FinalBitmap.getInstance().init(new FinalBitmapConfig.Builder(this).cacheConfig(config).build());

        this.dataManager = new NewsCache(this);
        this.httpUtils = new HttpUtils();

        // Registered for the life of the process and unregistered in onTerminate.
        this.registerReceiver(closeDialogReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

        // Resets push to mode false and online true before the flags are copied into the start
        // intent below, which also sets a 300000 ms heartbeat.
        PushConfig.configure(false, true);
        Context context = this;
        // context is this, so the check always passes.
        if (context != null) {
            try {
                // Creates the register-id folder, including any missing parents, before the
                // service is started.
                File regIdDir = new File(FileUtils.regIdDir);
                if (!regIdDir.exists()) {
                    regIdDir.mkdirs();
                }
                Logger.debug("QPushAgent", "------------>start PushService!!");
                AppInfo appInfo = ApkUtils.buildPushInfo(context, context.getPackageName(), "");
                appInfo.registerTime = System.currentTimeMillis();
                Intent intent = new Intent("com.qihoo.push.action.PUSHSERVICE");
                intent.setPackage(getPackageName());
                intent.putExtra("activeApp", appInfo);
                // Op 2 is sent explicitly, and PushService switches on this short extra against
                // its OpCode values.
                intent.putExtra("op", (short) 2);// manually tell the service what to do
                intent.putExtra("mode", PushConfig.isEnabled());
                intent.putExtra("online", PushConfig.isOnline());
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException("QPushAgent", e);
            }
        }

    }


    public final void setPendingData(HomeBean pendingData) {
        this.pendingData = pendingData;
    }

    public final HomeBean getPendingData() {
        return this.pendingData;
    }

    @Override
    public void onTerminate() {
        // Records the session time through exitApp first, then releases the receiver registered in
        // onCreate.
        exitApp();
        unregisterReceiver(closeDialogReceiver);
        super.onTerminate();
    }
}
