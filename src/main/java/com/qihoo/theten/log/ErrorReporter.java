/*
 * Sends error reports to a logging endpoint and also counts each one as an analytics event. The
 * static report methods go through one shared instance, which also serves as the callback for
 * every upload request. Each upload signs its data together with the device id.
 */
package com.qihoo.theten.log;

import android.os.Build;

import com.qihoo.frameworks.zip.DeviceInfo;
import com.qihoo.frameworks.zip.EncryptUtils;
import com.qihoo.theten.TheTenApplication;
import com.umeng.analytics.MobclickAgent;

import org.alemon.lib.HttpUtils;
import org.alemon.lib.http.RequestParams;
import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.client.HttpRequest;
import org.alemon.lib.http.exception.HttpException;

public final class ErrorReporter extends RequestCallBack<Object> {
    private static ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    private ErrorReporter() {

    }

    public static void reportWithDetail(int code, String msg, String detail) {

        // Joins message and detail with a tab before reporting.
        report(code, String.format("%s\t%s", msg, detail));
    }

    public static void report(int code, String msg) {

        instance.upload(code, msg);
    }


    public final void upload(int code, String msg) {
        TheTenApplication app = TheTenApplication.getInstance();

        // Recorded under ErrorNum with the code as its value, before the upload is sent.
        MobclickAgent.onEvent(app, "ErrorNum", String.valueOf(code));

        HttpUtils httpUtils = app.getHttpUtils();
        RequestParams params = new RequestParams();
        // Tab-separated SDK level, code zero-padded to four digits, and message. Code 7 on SDK 19
        // with message x gives 19, 0007, x. A negative code keeps its sign inside the width, so -7
        // becomes -007.
        String data = String.format("%d\t%04d\t%s", Build.VERSION.SDK_INT, code, msg);
        params.addBodyParameter("data", data);
        // The sign covers the device id plus this exact data string, so the body parameter must
        // carry the same data unchanged.
        String strUrl = String.format("%s?%s&sign=%s", "http://log.newsapp.example/api/log", TheTenApplication.commonParams, computeSign(DeviceInfo.getDeviceId(), data));
        httpUtils.send(HttpRequest.HttpMethod.POST, strUrl, params, this);
    }

    /**
     * Returns characters 8 through 15 of the string EncryptUtils.md5 produces for the id followed
     * by the data.
     */
    private static String computeSign(String id, String data) {

        return EncryptUtils.md5(id + data).substring(8, 16);
    }

    @Override
    public final void onSuccess(ResponseInfo<Object> responseInfo) {
        Object result = responseInfo.result;
    }


    @Override
    public final void onFailure(HttpException error, String msg) {

    }
}
