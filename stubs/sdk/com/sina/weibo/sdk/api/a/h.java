/*
 * Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk): installed, supported, API level,
 * register, send.
 */
package com.sina.weibo.sdk.api.a;

public interface h {
    boolean a();

    boolean b();

    int c();

    boolean d();

    boolean a(n request);
}
