/*
 * Starts or stops the app's push service by sending it an Intent with action
 * PushIntent.ACTION_PUSHSERVICE. Each send builds an AppInfo for the calling package through
 * ApkUtils and attaches it as the "activeApp" extra. It also attaches an OpCode ("op"), plus the
 * current PushConfig enabled ("mode") and online ("online") flags. The start paths first make sure
 * the registration-id directory exists. They catch and log every exception, so a failed start
 * never reaches the caller.
 */
package com.qihoo.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.push.config.OpCode;
import com.qihoo.push.model.AppInfo;
import com.qihoo.push.model.PushIntent;
import com.qihoo.push.service.PushConfig;
import com.qihoo.push.util.ApkUtils;
import com.qihoo.push.util.FileUtils;
import com.qihoo.push.util.Logger;

import java.io.File;

public final class PushAgent {

  private static final String TAG = "QPushAgent";

  /**
   * 启动推送服务
   */
  public static void start(Context context) {
    // A null context makes the call a silent no-op rather than a crash.
    if (context == null) {
      return;
    }
    try {
      // Creates the registration-id directory before the service starts, so the service finds it
      // in place.
      File dir = new File(FileUtils.regIdDir);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      Logger.debug(TAG, "------------>start PushService!!");
      // 构建AppInfo
      AppInfo appInfo = ApkUtils.buildPushInfo(context, context.getPackageName(), "");
      // Stamps the moment of this start request; the constructor has already set activeTime.
      appInfo.registerTime = System.currentTimeMillis();
      Intent intent = new Intent(PushIntent.ACTION_PUSHSERVICE);
      // Restricting the Intent to the caller's own package means only this app's PushService
      // handles it.
      intent.setPackage(context.getPackageName());
      intent.putExtra("activeApp", appInfo);
      intent.putExtra("op", OpCode.START);
      intent.putExtra("mode", PushConfig.isEnabled());
      intent.putExtra("online", PushConfig.isOnline());
      context.startService(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Logger.logException(TAG, e);
    }
  }

  /**
   * 启动推送服务，附带codeStr构建AppInfo
   */
  private static void startWithAppId(Context context, String codeStr) {
    if (context == null) {
      return;
    }
    try {
      File dir = new File(FileUtils.regIdDir);
      if (!dir.exists()) {
        dir.mkdirs();
      }
      Logger.debug(TAG, "------------>start PushService!!");
      // 构建AppInfo
      AppInfo appInfo = ApkUtils.buildPushInfo(context, context.getPackageName(), codeStr);
      appInfo.registerTime = System.currentTimeMillis();
      Intent intent = new Intent(PushIntent.ACTION_PUSHSERVICE);
      intent.putExtra("activeApp", appInfo);
      intent.putExtra("op", OpCode.START);
      intent.putExtra("mode", PushConfig.isEnabled());
      intent.putExtra("online", PushConfig.isOnline());
      context.startService(intent);
    } catch (Exception e) {
      e.printStackTrace();
      Logger.logException(TAG, e);
    }
  }

  /**
   * 发送注销消息
   */
  private static void sendUnregister(Context context, String codeStr) {
    // Unlike the start paths, this one has no null check or exception handling, so context must be
    // non-null.
    AppInfo appInfo = ApkUtils.buildPushInfo(context, context.getPackageName(), codeStr);
    Intent intent = new Intent(PushIntent.ACTION_PUSHSERVICE);
    intent.putExtra("activeApp", appInfo);
    // OpCode.STOP tells the service to deregister this app; all other extras match the start
    // request.
    intent.putExtra("op", OpCode.STOP);
    intent.putExtra("mode", PushConfig.isEnabled());
    intent.putExtra("online", PushConfig.isOnline());
    context.startService(intent);
  }

  /**
   * 获取AppKey
   */
  private static String buildAppKey(Context context, String codeStr) {
    ApkUtils.getMetaData(context, context.getPackageName(), "QHPUSH_APPID");
    // The key is the package's register id, plus "_" and codeStr when codeStr is non-empty; for
    // example, register id "abc" and codeStr "7" give "abc_7".
    String registerId = ApkUtils.getRegisterId(context, context.getPackageName());
    String appKey = registerId;
    if (!TextUtils.isEmpty(codeStr)) {
      appKey += "_" + codeStr;
    }
    return appKey;
  }

  /**
   * get appid from meta
   */
  private static String getAppId(Context context) {
    return ApkUtils.getMetaData(context, context.getPackageName(), "QHPUSH_APPID");
  }
}
