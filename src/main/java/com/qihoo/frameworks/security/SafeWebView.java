/*
 * A WebView that offers only the constructor used when inflating from a layout with attributes.
 */
package com.qihoo.frameworks.security;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SafeWebView extends WebView {

    public SafeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
