/*
 * Stand-in for the Weibo SDK's request parameters (com.sina.weibo.sdk): text and picture values.
 */
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class d {
    public final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public void a(String key, String value) {
        values.put(key, value);
    }

    public void a(String key, Bitmap value) {
        values.put(key, value);
    }
}
