package com.qihoo.theten.h5;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TPLWebView extends WebView {

    public TPLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
