/*
 * Reacts to network-change broadcasts by posting one delayed register message to ReceiverHandler,
 * which later starts PushService for this package. Repeated broadcasts during the delay collapse
 * into that single pending message.
 */
package com.qihoo.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.qihoo.push.util.Logger;
import com.qihoo.push.util.NetworkUtil;

/**
 * 此广播为监听网络联接的变化广播。
 */
public class PushServiceReceiver extends BroadcastReceiver {

    public static final String TAG = "PushServiceReceiver";
    Context context;
    static final int registerWhat = 1;
    private Handler handler;

    public PushServiceReceiver() {
        handler = new ReceiverHandler(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        // While a message is still queued, further broadcasts are ignored, so a burst of changes
        // yields one start request 10 s after the first one seen with the network up.
        if (handler.hasMessages(registerWhat))
            return;
        if (NetworkUtil.isNetworkAvailable(context)) {
            Logger.debug(TAG, "网络变化（" + intent.getAction() + ")-->发送注册消息！");

            Message msg = Message.obtain(handler, registerWhat);
            handler.sendMessageDelayed(msg, 10 * 1000);
        }
    }

}
