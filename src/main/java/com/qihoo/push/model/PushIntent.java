/*
 * Intent constants. PushAgent uses ACTION_PUSHSERVICE, restricted to its own package, to start or
 * stop the push service.
 */
package com.qihoo.push.model;

/**
 * 推送相关的Intent常量
 */
public final class PushIntent {

  public static final String TAG = "PushIntent";

  /**
   * 激活PushService的Action
   */
  public static final String ACTION_PUSHSERVICE = "com.qihoo.push.action.PUSHSERVICE";
  /**
   * 消息通知Action的后缀
   */
  public static final String ACTION_MESSAGE_SUFFIX = ".action.MESSAGE";

  /**
   * 发送推送包名
   */
  public static final String EXTRA_PACKAGE_NAME = "packageName";
  /**
   * 通知内容
   */
  public static final String EXTRA_CONTENT = "content";
}
