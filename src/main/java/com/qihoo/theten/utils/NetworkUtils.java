/*
 * App-side entry point that forwards to the push module's NetworkUtil connectivity check.
 */
package com.qihoo.theten.utils;

import android.content.Context;

import com.qihoo.push.util.NetworkUtil;

public final class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
