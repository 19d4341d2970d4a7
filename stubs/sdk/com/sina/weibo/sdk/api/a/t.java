/*
 * Stand-in for the Weibo SDK's share API factory (com.sina.weibo.sdk): no Weibo app is on this
 * host, so the API it hands out reports none installed and sends nothing.
 */
package com.sina.weibo.sdk.api.a;

import android.content.Context;

public class t {
    public static h a(Context context, String appKey, boolean check) {
        return new h() {
            public boolean a() {
                return false;
            }

            public boolean b() {
                return false;
            }

            public int c() {
                return 0;
            }

            public boolean d() {
                return true;
            }

            public boolean a(n request) {
                return false;
            }
        };
    }
}
