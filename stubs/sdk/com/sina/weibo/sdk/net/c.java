/*
 * Stand-in for the Weibo SDK's request listener (com.sina.weibo.sdk): complete, error.
 */
package com.sina.weibo.sdk.net;

public interface c {
    void a(String response);

    void a(com.sina.weibo.sdk.c.c error);
}
