/*
 * Sends HTTP GET and POST requests with Apache HttpClient and returns the response body as a
 * string, or null when the request fails. Each request method builds a fresh client through
 * createHttpClient, which sets 60-second timeouts, follows redirects and, when the active network
 * names a known WAP APN, routes traffic through that APN's proxy on port 80. getActiveApn reads
 * the APN name from the connectivity service, and getProxyHost maps its lowercased prefix to a
 * proxy host. Exceptions are logged and swallowed, so a caller sees only a null result.
 */
package com.qihoo.push.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.push.util.CompressUtil;
import com.qihoo.push.util.Logger;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http请求工具类
 */
public final class HttpClientUtils {

	public static final String TAG = "HttpClientUtils";

	// 代理主机
	private static final String UNIWAP_PROXY_HOST = "10.0.0.172"; // uniwap

	/**
	 * cmwap shares its proxy host value with uniwap; only ctwap uses a different host.
	 */
	private static final String CMWAP_PROXY_HOST = "10.0.0.172"; // cmwap

	private static final String CTWAP_PROXY_HOST = "10.0.0.200"; // ctwap

	// APN名称
	private static final String UNIWAP_APN = "uniwap"; // uniwap

	private static final String CMWAP_APN = "cmwap"; // cmwap

	private static final String CTWAP_APN = "ctwap"; // ctwap

	/**
	 * getProxyHost matches 3gwap in the same branch as uniwap, so both get UNIWAP_PROXY_HOST.
	 */
	private static final String GWAP_APN = "3gwap"; // uniwap or 3gwap

	/********************************************** http请求 ****************************************************/

	/**
	 * http get 请求
	 * 
	 * @return String
	 */
	public static String httpGet(Context context,String url) {
		// Stays null if execute or reading the body throws, or if there is no status line; when a
		// body is read, it is returned whatever the status code is.
		String httpResult = null;
		try {
			HttpGet request = new HttpGet(url);
			
			HttpClient client = createHttpClient(context);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine() != null) {
				response.getStatusLine().getStatusCode();
				httpResult = EntityUtils.toString(response.getEntity());
				return httpResult;
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return httpResult;
	}

	/**
	 * http post 请求 iso-8859-1
	 * 
	 * @return String
	 */
	private static String httpPost(Context context,String url, String postString) {
		String httpResult = null;
		try {
			HttpPost request = new HttpPost(url);
			// StringEntity without a charset encodes the text as ISO-8859-1, so text with
			// characters outside that set should go through httpPostUtf8.
			request.setEntity(new StringEntity(postString));
			HttpClient client = createHttpClient(context);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine() != null) {
				response.getStatusLine().getStatusCode();
				httpResult = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return httpResult;
	}

	/**
	 * http post 请求
	 * 
	 * @return String
	 */
	private static String httpPostCompressed(Context context,String url, String postString) {
		String httpResult = null;
		try {
			HttpPost request = new HttpPost(url);
			// The body is the output of CompressUtil.deflate on the string's default-charset
			// bytes. Because that output has two bytes XOR-altered, the server must undo them
			// before it inflates the body.
			request.setEntity(new ByteArrayEntity(CompressUtil
					.deflate(postString.getBytes())));
			HttpClient client = createHttpClient(context);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine() != null) {
			    response.getStatusLine().getStatusCode();
				httpResult = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return httpResult;
	}

	/**
	 * http post 请求 UTF-8
	 * 
	 * @return String
	 */
	private static String httpPostUtf8(Context context,String url, String postString) {
		String httpResult = null;
		try {
			HttpPost request = new HttpPost(url);
			// Same flow as httpPost; only the entity encoding differs.
			request.setEntity(new StringEntity(postString, HTTP.UTF_8));
			HttpClient client = createHttpClient(context);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine() != null) {
				response.getStatusLine().getStatusCode();
				httpResult = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return httpResult;
	}

	/**
	 * 创建HTTP客户端
	 * 
	 * @return HttpClient
	 */
	private static HttpClient createHttpClient(Context context) {
		// Each call makes a new DefaultHttpClient, so no connections or settings are shared
		// between requests.
		HttpParams params = new BasicHttpParams();
		// 设置连接超时和Socket超时
		HttpConnectionParams.setConnectionTimeout(params, 60000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		// 200 * 1024 = 204800 bytes of socket buffer.
		HttpConnectionParams.setSocketBufferSize(params, 200 * 1024);

		HttpClientParams.setRedirecting(params, true);

		// An empty APN or one that is not a known WAP APN gives null, so the client connects
		// directly with no proxy.
		HttpHost proxyHost = getProxyHost(getActiveApn(context));
		if (proxyHost != null) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxyHost);
		}

		return new DefaultHttpClient(params);
	}

	/**
	 * 
	 * @return 当前活动APN
	 */
	private static String getActiveApn(Context context) {
		// Stays empty when there is no active network or it is unavailable. getExtraInfo may
		// return null, and getProxyHost treats that the same as empty through TextUtils.isEmpty.
		String activeApn = "";
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
				activeApn = activeNetworkInfo.getExtraInfo();
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return activeApn;
	}

	/**
	 * 获取当前APN接入点代理主机
	 * 
	 * @param apn
	 *            APN名称
	 * @return 代理主机
	 */
	private static HttpHost getProxyHost(String apn) {
		if (!TextUtils.isEmpty(apn)) {
			// Matching is by lowercased prefix, and uniwap/3gwap are checked first. For example
			// "CMWAP:GPRS" becomes "cmwap:gprs", which starts with "cmwap" and gets
			// CMWAP_PROXY_HOST.
			apn = apn.toLowerCase();
			if (apn.startsWith(UNIWAP_APN) || apn.startsWith(GWAP_APN)) {
				return new HttpHost(UNIWAP_PROXY_HOST, 80);
			} else if (apn.startsWith(CMWAP_APN)) {
				return new HttpHost(CMWAP_PROXY_HOST, 80);
			} else if (apn.startsWith(CTWAP_APN)) {
				return new HttpHost(CTWAP_PROXY_HOST, 80);
			}
		}

		return null;
	}
}
