package com.qihoo.frameworks.security;

import android.webkit.WebViewClient;

/**
 * Base of the app's page clients.
 */
public class SafeWebViewClient extends WebViewClient {
}
