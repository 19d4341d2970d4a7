/*
 * Stand-in for the Weibo SDK's send request (com.sina.weibo.sdk).
 */
package com.sina.weibo.sdk.api.a;

public class n {
    public String a;
    public com.sina.weibo.sdk.api.i c;
}
