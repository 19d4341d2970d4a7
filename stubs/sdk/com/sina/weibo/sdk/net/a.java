/*
 * Stand-in for the Weibo SDK's request runner (com.sina.weibo.sdk). The Weibo service is not rebuilt
 * here: a request with an access token and a status is kept and answered with success on the main
 * looper; one without them is answered with an error.
 */
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class a {
    public static final List<d> POSTED = new ArrayList<d>();

    public static void a(final String url, final d params, String method, final c listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (params.values.get("access_token") == null || params.values.get("status") == null) {
                    listener.a(new com.sina.weibo.sdk.c.c("invalid_access_token"));
                    return;
                }
                POSTED.add(params);
                listener.a(new JSONObject(java.util.Collections.singletonMap("text", params.values.get("status")))
                        .toString());
            }
        });
    }
}
