/*
 * Registers the app with the WeChat API each time this receiver gets a broadcast, building a new
 * API object for the receiving context on every call.
 */
package com.qihoo.frameworks.sns.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI wxApiServer = WXAPIFactory.createWXAPI(context, null);
        wxApiServer.registerApp("");
    }
}
