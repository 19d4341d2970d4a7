/*
 * Declares an empty package-private interface with no members.
 */
package com.qihoo.frameworks.sns.wechat;

interface WechatCallback {
}
