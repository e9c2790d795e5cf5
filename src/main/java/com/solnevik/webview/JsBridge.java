/*
 * Wraps the owning WebView so callers can evaluate script in its page, with the result string
 * handed to the callback.
 */
package com.solnevik.webview;

import android.webkit.ValueCallback;
import android.webkit.WebView;

/**
 * Runs script in the page.
 */
public class JsBridge {

    private final WebView webView;

    JsBridge(WebView webView) {
        this.webView = webView;
    }

    public void executeJavaScriptNow(String js, ValueCallback<String> callback) {
        webView.evaluateJavascript(js, callback);
    }
}
