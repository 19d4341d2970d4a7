/*
 * Stand-in for the Weibo SDK's app registration (com.sina.weibo.sdk): takes the app key, redirect
 * and scope; nothing here reads them.
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

public class b {
    public b(Context context, String appKey, String redirectUrl, String scope) {
    }
}
