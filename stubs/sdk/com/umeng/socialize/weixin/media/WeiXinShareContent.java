/*
 * Stand-in for the share SDK's WeChat content (com.umeng.socialize).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
