/*
 * Stand-in for the Weibo SDK's access token (com.sina.weibo.sdk, under the obfuscated names the app
 * uses): uid, token and expiry time in milliseconds.
 */
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class a_2 {
    private String uid;
    private String token;
    private long expiresTime;

    /** Parses the bundle that sign-in hands back; expires_in is in seconds from now. */
    public static a_2 a(Bundle values) {
        a_2 info = new a_2();
        info.a(values.getString("uid"));
        info.b(values.getString("access_token"));
        String expiresIn = values.getString("expires_in");
        if (!TextUtils.isEmpty(expiresIn)) {
            info.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        return info;
    }

    /** True when there is a token that has not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public void a(String uid) {
        this.uid = uid;
    }

    public void b(String token) {
        this.token = token;
    }

    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }

    public long d() {
        return expiresTime;
    }
}
