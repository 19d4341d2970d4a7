/*
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi): the API it hands out accepts
 * the app's registration; no WeChat app is reached.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }
        };
    }
}
