/*
 * Finds the push server addresses and keeps them in a static cache. getServers first drops cached
 * entries that are a day old or older. If nothing is left and the network is up, it downloads a
 * newline-separated "ip[:port]" list from the list host. It then parses each valid IPv4 line into
 * a ServerInfo stamped with the current time in seconds and replaces the cache with the result.
 * useBackupHost switches later downloads to a fixed address by rebuilding the shared url.
 */
package com.qihoo.push.config;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.push.http.HttpClientUtils;
import com.qihoo.push.model.ServerInfo;
import com.qihoo.push.util.Logger;
import com.qihoo.push.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取并缓存推送服务器地址列表
 */
public final class ServerList {

  public static final String NAME = "ServerConfig";

  private static final String PRODUCT = "videopush";

  private static final int MODE_OFF = 0;
  private static final int MODE_ON = 1;

  private static final String LIST_SERVER = "list.push.example";

  /**
   * 访问ips地址API
   */
  private static final String IP_URL = "http://%s/list/get?product=" + PRODUCT
      + "&version=1";

  /**
   * The host starts as the list server name; only useBackupHost changes it.
   */
  private static String host = LIST_SERVER;
  /**
   * Built on the first fetch and reused until useBackupHost switches the host.
   */
  private static String url;
  // 服务器地址缓存
  private static ArrayList<ServerInfo> serverList = new ArrayList<ServerInfo>();

  /**
   * 切换到备用地址
   */
  public static void useBackupHost(boolean simcard) {
    // The url is rebuilt right away because fetchServers builds it only while it is still empty.
    host = "203.0.113.10";
    url = buildUrl();
  }

  private static String buildUrl() {
    return String.format(IP_URL, host);
  }

  /**
   * 把获取到的服务器列表先放到缓存
   */
  private static void cacheServers(List<ServerInfo> servers) {
    // A null or empty result keeps the old cache instead of wiping it.
    if (servers == null || servers.size() <= 0) {
      return;
    }
    synchronized (serverList) {
      serverList.clear();
      serverList.addAll(servers);
    }
  }

  /**
   * 获取未失效的一个连接
   */
  private static ServerInfo pickFreshServer() {
    // Returns the first entry, in list order, that is less than a day old, or null if there is
    // none.
    if (serverList.size() > 0) {
      synchronized (serverList) {
        for (ServerInfo ip : serverList) {
          if (!ip.isExpired()) {
            return ip;
          }
        }
      }
    }
    return null;
  }

  /**
   * 清空列表
   */
  public static void clearServers() {
    serverList.clear();
  }

  /**
   * 返回缓存中的地址列表，缓存为空时从服务器重新获取并覆盖缓存
   */
  public static synchronized List<ServerInfo> getServers(Context context) {
    // ips is the live cache, so the removals below change serverList itself.
    List<ServerInfo> ips = serverList;
    for (int i = 0; i < ips.size(); i++) {
      ServerInfo info = ips.get(i);
      long now = System.currentTimeMillis() / 1000;
      // Times are in seconds: an entry expires after one day.
      boolean expired = now - info.getTime() >= 86400L;
      if (expired) {
        // 只有过期的才删除; the next entry moves into this index
        ips.remove(i--);
      }
    }
    // 判断是否有网络
    if (ips.size() == 0 && NetworkUtil.isNetworkAvailable(context)) {
      // 从服务器读取IP地址列表
      List<ServerInfo> tmpList = fetchServers(context);
      // On a failed download, tmpList is null; the cache stays as it is and the method returns
      // null.
      if (tmpList != null) {
        // 并将新的设置为缓存
        serverList.clear();
        serverList.addAll(tmpList);
        serverList.trimToSize();
      }
      // When there is no network, or entries are still fresh, this branch is skipped and the
      // cached list itself is returned, possibly empty.
      ips = tmpList;
    }

    return ips;
  }

  /**
   * 从服务器读取地址列表，失败时返回null
   */
  private static synchronized ArrayList<ServerInfo> fetchServers(
      Context context) {
    // The url is built lazily with the current host on the first fetch.
    if (TextUtils.isEmpty(url)) {
      url = buildUrl();
    }
    ArrayList<ServerInfo> list = null;
    try {
      String ipString = HttpClientUtils.httpGet(context, url);
      if (!TextUtils.isEmpty(ipString)) {
        list = new ArrayList<ServerInfo>();
        String[] ips = ipString.split("\n");
        for (String ipstr : ips) {
          ServerInfo server = new ServerInfo();
          String[] tmpip = ipstr.split(":");
          Logger.info("IPConfigUtils", "解析前IP:" + ipstr);
          Pattern p = Pattern
              .compile("^(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[0-9]{1,2})(.(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[0-9]{1,2})){3}$");
          // Lines whose first field does not match four dot-separated numbers from 0 to 255 are
          // skipped.
          Matcher m = p.matcher(tmpip[0]);
          if (m.matches()) {
            if (tmpip.length == 2) {
              server.setIp(tmpip[0]);
              server.setPort(tmpip[1]);
              list.add(server);
            } else {
              server.setIp(tmpip[0]);
              // A line with no port, or with more than one colon, gets port "80".
              server.setPort("80");
              list.add(server);
            }
            Logger.info("IPConfigUtils", "--->IP:" + server.getIp());
            Logger.info("IPConfigUtils", ">>>>Port:" + server.getPort());
            // 设置IP地址时间
            server.setTime(System.currentTimeMillis() / 1000);
          }
        }
      }
    } catch (Exception e) {
      // 没有读取到数据
      Logger.logException(NAME, e);
    }
    // Returns null when the HTTP call throws or returns empty text, and an empty list when no line
    // parses.
    return list;
  }
}
