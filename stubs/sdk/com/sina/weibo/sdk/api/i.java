/*
 * Stand-in for the Weibo SDK's multi-part message (com.sina.weibo.sdk).
 */
package com.sina.weibo.sdk.api;

public class i {
    public TextObject a;
    public ImageObject b;
}
