/*
 * Stand-in for the Weibo SDK's sign-in handler (com.sina.weibo.sdk). Weibo sign-in is not rebuilt
 * here: authorizing hands back a token bundle for a stand-in user on the main looper, and a result
 * handed to the callback with the same request code reaches the listener as the real one would.
 */
package com.sina.weibo.sdk.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class a {
    private int requestCode;
    private com.sina.weibo.sdk.a.c listener;

    public a(Activity activity, com.sina.weibo.sdk.a.b authInfo) {
    }

    public void a(int requestCode, com.sina.weibo.sdk.a.c listener, String packageName) {
        this.requestCode = requestCode;
        this.listener = listener;
        final Bundle values = new Bundle();
        values.putString("uid", "stand-in");
        values.putString("access_token", UUID.randomUUID().toString());
        values.putString("expires_in", "86400");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                a.this.listener.a(values);
            }
        });
    }

    public void a(int requestCode, int resultCode, Intent data) {
        if (listener == null || requestCode != this.requestCode) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            listener.a(data.getExtras());
        } else {
            listener.a();
        }
    }
}
