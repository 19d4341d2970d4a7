/*
 * Stand-in for the share SDK's platform list (com.umeng.socialize): the two platforms the app posts to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * The share SDK's enum lists many more platforms, such as SINA, QQ and QZONE, and this stub
     * holds only the WeChat pair.
     */
    WEIXIN, WEIXIN_CIRCLE
}
