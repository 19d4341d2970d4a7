package com.qihoo.frameworks.security;

import android.webkit.WebChromeClient;

/**
 * Base of the app's chrome clients.
 */
public class SafeWebChromeClient extends WebChromeClient {
}
