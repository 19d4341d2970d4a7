package com.qihoo.frameworks.sns.wechat;

/**
 * Final constant holder; it cannot be subclassed.
 */
public final class WechatConfig {

    // Wechat Public APP_ID
    public static final String APP_ID = "";
}
