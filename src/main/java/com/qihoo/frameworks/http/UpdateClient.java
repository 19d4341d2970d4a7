/*
 * Issues POST requests and file downloads through an HttpUtils instance that the caller passes in,
 * and is kept as one lazily created instance. Each POST is paired with a callback object that
 * carries this client and the caller's Callback: SendCallback for a bare POST and ParamsCallback
 * for a POST with a parameter set.
 */
package com.qihoo.frameworks.http;

import android.content.Context;

import org.alemon.lib.HttpUtils;
import org.alemon.lib.http.RequestParams;
import org.alemon.lib.http.client.HttpRequest;

public final class UpdateClient {

    private static UpdateClient instance;
    private Context context;


    public static interface Callback  {
        public void onSuccess();
        public void onFailure();
    }

    private Callback listener;

    /**
     * Creates the instance on the first call only, so the Context given then is kept and contexts
     * passed on later calls are ignored.
     */
    private static UpdateClient getInstance(Context context){
        if(instance == null){
            instance=new UpdateClient(context);
        }
        return instance;
    }

    private UpdateClient(Context context){
        this.context=context;
    }

    private void postWithCallback(HttpUtils http,String url,Callback listener){
        http.send(HttpRequest.HttpMethod.POST,url,new SendCallback(this,listener));
    }

    private void postWithParams(HttpUtils http,String url,Callback listener){
        RequestParams params = new RequestParams();

        http.send(HttpRequest.HttpMethod.POST,url,params ,new ParamsCallback(this, listener));
    }

    private static void download(HttpUtils http ,String savePath,String url){
        http.download(url,savePath,null);
    }

}
