/*
 * Handles the detail response for CheckPushService. It trims any text before the first brace and
 * parses a PushResult. A result with errno 0 goes to showNotification with the topic id and url;
 * anything else is reported.
 */
package com.qihoo.theten.push;

import com.google.gson.Gson;
import com.qihoo.theten.log.ErrorReporter;

import org.alemon.lib.http.ResponseInfo;
import org.alemon.lib.http.callback.RequestCallBack;
import org.alemon.lib.http.exception.HttpException;

final class TopicInfoCallback extends RequestCallBack<String> {
    final CheckPushService service;
    private final String topicId;
    private final String url;

    TopicInfoCallback(CheckPushService service, String topicId, String url) {
        this.service = service;
        this.topicId = topicId;
        this.url = url;
    }

    @Override
    public void onSuccess(ResponseInfo<String> info) {
        String resultData = info.result;
        PushResult pushResult = null;
        try {
            // With no brace, indexOf returns -1 and substring throws. The catch then leaves
            // pushResult null, which is reported like a nonzero errno.
            String json = resultData.substring(resultData.indexOf("{"));
            Gson gson = new Gson();
            pushResult = gson.fromJson(json, PushResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pushResult == null || pushResult.errno != 0){
            ErrorReporter.report(1001, "头条新闻push消息获取 errno 不为0");
        } else {
            service.showNotification(pushResult, topicId, url);
        }
    }

    @Override
    public void onFailure(HttpException exceptional, String result) {
        // Network failures are only reported, and no notification is shown.
        ErrorReporter.report(1002, "头条新闻push消息获取失败");
        String logLine = "get push info erro " + result;
    }
}
