/*
 * Turns the raw reply of an update check into the three values of UpdateCallback.onCheckFinished,
 * and publishes the parsed bean on the owning UpdateChecker for openDownloadPage. HTTP failure, a
 * body without JSON and a parse error are each reported to ErrorReporter and answered as no
 * update. A parsed reply without a newer version is answered the same way.
 */
package com.qihoo.theten.settings;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qihoo.theten.log.ErrorReporter;

import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.exception.HttpException;

final class UpdateResponseHandler extends RequestCallBack<String> {

    /**
     * 此updatehandler所属的UpdateChecker
     */
    final UpdateChecker owner;

    /**
     * 当前版本
     */
    private final int currentVersion;

    /**
     * 回调
     */
    private final UpdateChecker.UpdateCallback callback;

    /**
     * constructor for UpdateResponseHandler
     *
     * @param owner          updatehandler所属的updatechecker
     * @param version        当前版本
     * @param updateCallback 检测更新的回调
     */
    UpdateResponseHandler(UpdateChecker owner, int version, UpdateChecker.UpdateCallback updateCallback) {
        this.owner = owner;
        currentVersion = version;
        callback = updateCallback;
    }

    @Override
    public final void onSuccess(ResponseInfo<String> responseInfo) {
        String responseString = responseInfo.result;
        if (null == responseString || !responseString.contains("{")) {
            ErrorReporter.reportWithDetail(1002, getRequestUrl(), responseInfo.result);
            // 返回交互错误，当前没有可用的新版本
            callback.onCheckFinished(false, false, "");
        } else {
            // Anything before the first brace is dropped, so a body like abc{"errno":0} parses as
            // {"errno":0}.
            String jsonData = responseString.substring(responseString.indexOf("{"));
            UpgradeBean upgradeBean = null;
            try {
                upgradeBean = new Gson().fromJson(jsonData, UpgradeBean.class);
            } catch (JsonSyntaxException jsonSyntaxException) {
                ErrorReporter.reportWithDetail(1002, getRequestUrl(), jsonSyntaxException.toString());
                jsonSyntaxException.printStackTrace();
            }
            // Assigned even when parsing failed, which clears any bean kept from an earlier check.
            owner.upgradeBean = upgradeBean;
            // Equal versions count as no update. With currentVersion 20, targetVer 20 gives
            // (false, false, ""), while targetVer 21 with uptype 1 gives (true, true, log).
            if (null != upgradeBean && null != upgradeBean.data && upgradeBean.data.targetVer > currentVersion) {
                // 有可用的更新，并且有新版本在线
                callback.onCheckFinished(true, upgradeBean.data.uptype == 1, upgradeBean.data.log);
            } else {
                // 没有可用的新版本
                callback.onCheckFinished(false, false, "");
            }
        }
    }

    @Override
    public final void onFailure(HttpException exception, String msg) {
        // 下载检测更新失败，没有可用的新版本
        ErrorReporter.reportWithDetail(1000, getRequestUrl(), msg);
        callback.onCheckFinished(false, false, "");
    }
}
