/*
 * Stand-in for the share SDK's WeChat handler (com.umeng.socialize): adds WeChat or Moments to the
 * platforms the service can post to.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    private boolean toCircle;

    /**
     * appId and appSecret are ignored in this stub, unlike the share SDK's WeChat handler, which
     * needs them to reach WeChat.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void addToSocialSDK() {
        SocializeConfig.addHandler(toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN, this);
    }

    @Override
    public int getRequestCode() {
        return toCircle ? 10086 : 10085;
    }
}
