/*
 * Stand-in for the Weibo SDK's app registration (com.sina.weibo.sdk): app key, redirect and scope.
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

public class b {
    final String appKey;

    public b(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }
}
