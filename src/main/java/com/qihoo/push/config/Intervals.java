package com.qihoo.push.config;

/**
 * 存放推送过程中的一些时间间隔信息
 */
public final class Intervals {

  /** 5分钟 */
  public static final int SHORT_INTERVAL = 5 * 60 * 1000;

  /** 1分钟 */
  public static final int MINUTE_INTERVAL = 60 * 1000;

  /** 5分钟 */
  public static final int LONG_INTERVAL_E = 5 * 60 * 1000;

  /** 5分钟 */
  public static final int LONG_INTERVAL_F = 5 * 60 * 1000;

  /** 30秒 */
  public static int retryDelay = 30 * 1000;

  /** 5分钟 */
  public static int heartbeatInterval = 5 * 60 * 1000;
}
