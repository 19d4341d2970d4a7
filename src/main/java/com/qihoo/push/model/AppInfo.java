/*
 * A serializable record of one app's push registration, passed to the push service as the
 * "activeApp" Intent extra. The constructor derives userId and sets activeTime. Equality depends
 * only on the package name, app id and register id.
 */
package com.qihoo.push.model;

import java.io.Serializable;

/**
 * 推送服务注册信息
 */
public final class AppInfo implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * 用户id
   */
  public String userId = "";
  /**
   * 接收消息的应用包名，包名是应用的唯一标识符
   */
  public String packName = "";
  /**
   * 需要接收消息的应用Id
   */
  public String appId = "";
  /**
   * 需要接收消息的应用注册Id
   */
  public String registerId = "";
  /**
   * 注册时间
   */
  public long registerTime = 0;
  /**
   * 是否已经注册
   */
  public boolean isRegisted = false;
  /**
   * 激活时间
   */
  public long activeTime = 0;

  public AppInfo(String packName, String appId, String registerId) {
    this.packName = packName;
    this.appId = appId;
    this.registerId = registerId;
    // 用户id由注册Id和应用Id组成
    userId = registerId + "@" + this.appId;
    activeTime = System.currentTimeMillis();
  }

  @Override
  public String toString() {
    return "AppInfo[userId:" + userId
        + " packagaName:" + packName + " appId:" + appId + " registerId:"
        + registerId + " ]";
  }

  @Override
  public boolean equals(Object o) {
    // userId and the timestamp fields take no part in equality.
    boolean r = false;
    if (o instanceof AppInfo) {
      AppInfo appInfo = (AppInfo) o;
      r = packName.equals(appInfo.packName) && appId.equals(appInfo.appId)
          && registerId.equals(appInfo.registerId);
    }

    return r;
  }
}
