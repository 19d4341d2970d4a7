/*
 * One push server address plus the time it was fetched, in epoch seconds. ServerList uses that
 * time to expire entries after a day. The port is kept as text and parsed on read.
 */
package com.qihoo.push.model;

import android.text.TextUtils;

import com.qihoo.push.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class ServerInfo {

  public static final String TAG = "ServerInfo";

  private String ip;
  private String port;
  private long time;

  public String getIp() {
    return ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  /**
   * An empty or non-numeric port string falls back to 80; for example, "abc" logs the parse error
   * and returns 80.
   */
  public int getPort() {
    int p = 80;
    try {
      if (!TextUtils.isEmpty(port)) {
        p = Integer.valueOf(port);
      }
    } catch (NumberFormatException e) {
      Logger.logException(TAG, e);
    }
    return p;
  }

  public void setPort(String port) {
    this.port = port;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  /**
   * 判断地址时间是否失效
   */
  public boolean isExpired() {
    // Expired once 86400 seconds (one day) or more have passed since time, which must be in
    // seconds.
    return System.currentTimeMillis() / 1000 - time >= 86400L;
  }

  @Override
  public String toString() {
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS",
        Locale.CHINA);
    formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
    // time is in seconds, so it is multiplied by 1000 for Date and shown in GMT+8.
    return "IP[" + ip + ":" + port + " " + formatter.format(new Date(time * 1000)) + "]";
  }

}
