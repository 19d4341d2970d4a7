/*
 * Checks for a newer app version by posting device and version details to the upgrade endpoint,
 * then opens the download page of the upgrade it learned about. checkUpdate builds the request and
 * gives an UpdateResponseHandler a reference back to this checker, the current version code and
 * the caller's callback. The handler parses the reply and stores it in upgradeBean.
 * openDownloadPage does nothing while upgradeBean is null, so it must follow a check whose
 * response has arrived.
 */
package com.qihoo.theten.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.qihoo.frameworks.zip.AppVersion;
import com.qihoo.frameworks.zip.DeviceInfo;
import com.qihoo.frameworks.zip.EncryptUtils;
import com.qihoo.theten.TheTenApplication;

import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.alemon.lib.HttpUtils;
import org.alemon.lib.http.RequestParams;
import org.alemon.lib.http.client.HttpRequest;

/**
 * 升级检测
 */
public final class UpdateChecker {
    private static final String TAG = "UpgradeModel";

    /**
     * 空字符串
     */
    private static final String EMPTY_STRING = "";

    private String productId;
    private String channel;
    private String version;
    private String deviceId;
    private String model;
    private String sdkVersion;
    private String encodedValue1;
    private String encodedValue2;
    private String encodedValue3;
    private String encodedValue4;

    private String urlPrefix;
    private String urlSuffix;
    private String signature;
    /**
     * UpdateResponseHandler writes this on every successful HTTP response, storing null when the
     * body cannot be parsed; a failed request leaves the previous value in place. It is
     * package-private so the handler can assign it.
     */
    UpgradeBean upgradeBean;

    private static void logMessage(String message) {
    }

    /**
     * 内容加密
     *
     * @param value 要加密的字段
     * @return 加密以后的字段
     */
    private static String encryptAndEncode(String value) {
        String resultString = EMPTY_STRING;
        try {
            DESKeySpec keySpec = new DESKeySpec(EMPTY_STRING.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(EMPTY_STRING.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] data = cipher.doFinal(value.getBytes());
            resultString = new String(Base64.encode(data, Base64.DEFAULT));
        } catch (Exception e) {
        }

        // The value is encrypted with DES in CBC mode with PKCS5 padding, Base64-encoded, then
        // URL-encoded so it can travel in a query string. Any exception in the cipher steps is
        // swallowed, so URL-encoding then applies to resultString's initial value.
        return URLEncoder.encode(resultString);
    }


    public UpdateChecker() {
    }

    private UpdateChecker(
            String productId,
            String channel,
            String version,
            String deviceId,
            String model,
            String sdkVersion,
            String value1,
            String value2,
            String value3,
            String value4
    ) {
        this.productId = productId;
        this.channel = channel;
        this.version = version;
        this.deviceId = deviceId;
        this.model = model;
        this.sdkVersion = sdkVersion;
        this.encodedValue1 = encryptAndEncode(value1);
        this.encodedValue2 = encryptAndEncode(value2);
        this.encodedValue3 = encryptAndEncode(value3);
        this.encodedValue4 = encryptAndEncode(value4);
    }

    /**
     * 检测版本更新
     *
     * @param updateCallback 回调
     */
    public final boolean checkUpdate(UpdateCallback updateCallback) {
        // A null callback returns false without sending anything. True means only that the request
        // was dispatched, not that an update exists; the result arrives later through the
        // callback.
        if (updateCallback == null) return false;

        HttpUtils httpUtils = new HttpUtils();

        RequestParams params = new RequestParams();

        // The same version code is sent to the server and passed to the handler, which reports an
        // update only when the server's targetVer is strictly greater, e.g. installed 12 against
        // target 13.
        int currentVersion = AppVersion.getVersionCode();

        String encodedPid = "4";//pid:4
        String encodedVersion = String.valueOf(currentVersion);
        String encodedCid = "10001";
        String encodedDeviceId = DeviceInfo.getDeviceId();
        TelephonyManager telephonyManager = (TelephonyManager)TheTenApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String telephoneId = null;
        // Without the phone-state permission the id is sent empty.
        try {
            telephoneId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
        }
        // Telephony id, model, SDK level and CPU info go through EncryptUtils before being added,
        // while version, channel id and device id are sent as plain strings.
        String encodedTelephoneId = EncryptUtils.encrypt(telephoneId);
        String encodedModel = EncryptUtils.encrypt(Build.MODEL);
        String encodedSdkVersion = EncryptUtils.encrypt("" + Build.VERSION.SDK_INT);
        String encodedCpuInfo = EncryptUtils.encrypt(DeviceInfo.getCpuInfo());

        params.addQueryStringParameter("pid", encodedPid);
        params.addQueryStringParameter(EMPTY_STRING, encodedVersion);
        params.addQueryStringParameter(EMPTY_STRING, encodedCid);
        params.addQueryStringParameter(EMPTY_STRING, encodedDeviceId);
        params.addQueryStringParameter(EMPTY_STRING, encodedTelephoneId);
        params.addQueryStringParameter(EMPTY_STRING, encodedModel);
        params.addQueryStringParameter(EMPTY_STRING, encodedSdkVersion);
        params.addQueryStringParameter(EMPTY_STRING, encodedCpuInfo);


        logMessage("check update url is  " + "http://upgrade.example/upgrade/getconf");

        // The send is asynchronous: this method returns before the response, and the handler
        // answers later through onCheckFinished from its success or failure path.
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://upgrade.example/upgrade/getconf",
                params,
                new UpdateResponseHandler(
                        UpdateChecker.this,
                        currentVersion,
                        updateCallback
                )
        );

        return true;
    }

    /**
     * 打开下载网址
     *
     * @param activity activity
     */
    public final void openDownloadPage(Activity activity) {
        // The download URL comes from the package block of the stored reply and is opened with
        // ACTION_VIEW, leaving the choice of app to the system.
        if (upgradeBean != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(upgradeBean.data.packageInfo.downloadurl));
            activity.startActivity(intent);
        }
    }

    /**
     * 回调类
     *
     * @see UpdateChecker
     */
    public interface UpdateCallback {
        /**
         * hasUpdate is true only when the server's target version exceeds the installed one, and
         * forceUpdate additionally requires uptype 1. updateLog is the server's log text, or empty
         * when there is no update.
         */
        void onCheckFinished(boolean hasUpdate, boolean forceUpdate, String updateLog);
    }
}
