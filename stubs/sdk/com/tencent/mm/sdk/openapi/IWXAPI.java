/*
 * Stand-in for the WeChat SDK's API (com.tencent.mm.sdk.openapi), which is not rebuilt here.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);
}
