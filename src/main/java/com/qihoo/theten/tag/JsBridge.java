/*
 * Object exposed to a WebView's JavaScript that answers lookups for the page's tag, forwards page
 * events to the shared EventBus, opens linked detail pages and reports page errors. The
 * constructor stores the owning TagDetailActivity and the tag id, news id, color, template version
 * and news md5 that these calls read. The integer key passed by the page selects each action. Only
 * methods marked @JavascriptInterface can be called from the page.
 */
package com.qihoo.theten.tag;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.qihoo.theten.R;
import com.qihoo.theten.task.EventBus;
import com.qihoo.theten.task.NamedPairEvent;
import com.qihoo.theten.task.ThreeFieldEvent;
import com.qihoo.theten.log.ErrorReporter;
import com.qihoo.theten.web.WebViewActivity;

import java.io.Serializable;

public final class JsBridge implements Serializable{
    public TagDetailActivity mActivity;
    public String tid;
    public String newsid;
    public String tagcolor;
    public String tplVersion;
    public String newsmd5;

    public JsBridge(TagDetailActivity activity, String tagid, String newsid, String color,String tplVer,String md5) {
        this.mActivity = activity;
        this.tid = tagid;
        this.newsid = newsid;
        this.tagcolor = color;
        this.tplVersion=tplVer;
        this.newsmd5=md5;
    }

    /**
     * Error type from the page that makes onError replace the activity with the error screen.
     */
    public static final int ERROR_DATA = 1;

    /**
     * Key 1 returns the template version and key 2 the tag color, each as "ERROR" when null or
     * empty. Key 5 and any other key return the empty string.
     */
    @JavascriptInterface
    public final String invoke(int key) {
        String result = "";
        switch (key) {
            case 5:
                result = "";
                break;
            case 1:
                result = TextUtils.isEmpty(tplVersion)?"ERROR":tplVersion;
                break;
            case 2:
                result=TextUtils.isEmpty(tagcolor)?"ERROR":tagcolor;
                break;
        }
        return result;
    }

    /**
     * Keys 1 and 2 behave as in the one-argument form; every other key returns "suc". Key 3
     * enqueues the tag id with each "|" in param turned into ","; key 4 enqueues the tag id, param
     * and news md5.
     */
    @JavascriptInterface
    public final String invoke(int key, String param) {
        String result = "suc";
        switch (key) {
            case 1:
                result = TextUtils.isEmpty(tplVersion)?"ERROR":tplVersion;
                break;
            case 2:
                result=TextUtils.isEmpty(tagcolor)?"ERROR":tagcolor;
                break;
            case 3:
                if(!TextUtils.isEmpty(param)){
                    EventBus.getInstance().enqueue(new NamedPairEvent(tid,param.replace("|",",")));
                }
                break;
            case 4:
                // Only the part after "@" is kept when the split gives exactly two parts, e.g.
                // "x@y" gives "y". "x@" splits into one part and "a@b@c" into three, so the whole
                // param stays.
                if(param.contains("@")){
                    String[] ext=param.split("@");
                    if(ext.length==2){
                        param=ext[1];
                    }
                }
                EventBus.getInstance().enqueue(new ThreeFieldEvent(tid,param,newsmd5));
                break;
        }
        return result;

    }

    /**
     * Opens the URL in WebViewActivity, passing the tag id, the news md5 under KEY_NEWS_ID and the
     * activity's subtitle as the share title.
     */
    @JavascriptInterface
    public final void toDetail(String url) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);

        intent.setData(Uri.parse(url));
        intent.putExtra("KEY_TAG_ID", tid);
        intent.putExtra("KEY_NEWS_ID", newsmd5);
        intent.putExtra("key_sharetitle",mActivity.getSubTitle());
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public final void onError(int type, String desc) {
        // Every error is reported under code 2000 as tab-separated type, news id and description,
        // before the type is checked.
        ErrorReporter.report(2000, String.format("%d\t%s\t%s", type, newsid, desc));
        switch (type) {
            case ERROR_DATA:
                // For data errors the error screen replaces the detail page; finish keeps back
                // navigation from returning to it.
                Intent intent = new Intent(mActivity, ShitActivity.class);
                intent.putExtra("KEY_DESCRIPTION", mActivity.getString(R.string.tag_error_shade));
                mActivity.startActivity(intent);
                mActivity.finish();
                break;
        }
    }
}
