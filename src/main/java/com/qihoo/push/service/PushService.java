/*
 * Runs the push session as an Android service. onCreate registers a ScreenReceiver for screen and
 * clock-tick broadcasts and obtains the shared SessionWorker. Each start intent first reapplies
 * PushConfig from its mode and online extras. Intents carrying an activeApp AppInfo are dispatched
 * by their op code, either to start the worker or to schedule a heartbeat, while intents without
 * one only ask the worker to reconnect. The service cannot be bound.
 */
package com.qihoo.push.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.qihoo.push.config.OpCode;
import com.qihoo.push.model.AppInfo;
import com.qihoo.push.util.Logger;

public class PushService extends Service {

    private static final String TAG = "PushService";
    /**
     * Assigned in onCreate, so onStartCommand and ScreenReceiver depend on onCreate having run
     * first; it is package-private because ScreenReceiver reads it.
     */
    SessionWorker worker;

    /**
     * 此广播为监听UnLock事件（主要是得到锁屏和开屏幕事件）。
     */
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter theFilter = new IntentFilter();
        /** 屏幕变亮 */
        theFilter.addAction(Intent.ACTION_SCREEN_ON);
        theFilter.addAction(Intent.ACTION_SCREEN_OFF);
        /** 系统时间改变 */
        theFilter.addAction(Intent.ACTION_TIME_TICK);
        // Registered here and unregistered in onDestroy, matching the service lifetime;
        // ACTION_TIME_TICK arrives about once a minute, giving ScreenReceiver a regular chance to
        // retry a lost connection.
        registerReceiver(screenReceiver, theFilter);

        this.worker = SessionWorker.getInstance(this.getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A null intent keeps whatever configuration was applied before.
            PushConfig.configure(intent.getBooleanExtra("mode", false), intent.getBooleanExtra("online", true));
        }
        Logger.debug("PushMessageService", "------------>onStartCommand()");
        if (intent != null && intent.hasExtra("activeApp")) {
            AppInfo appInfo = (AppInfo) intent.getSerializableExtra("activeApp");
            Logger.debug("PushMessageService", "------------>active app:" + appInfo);
            // A missing op extra defaults to OpCode.START, and any unknown code falls through to
            // default and does nothing.
            switch (intent.getShortExtra("op", OpCode.START)) {
                case OpCode.START:
                    if (worker != null) {
                        worker.start(appInfo);
                    }
                    break;
                case OpCode.STOP:
                    if (worker != null) {
                        worker.scheduleHeartbeat(appInfo);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Reached for a null intent as well as for one without activeApp.
            worker.reconnect();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
