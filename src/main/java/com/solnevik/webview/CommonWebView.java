/*
 * A JavaScript-enabled WebView that uses page navigations as a command channel. Registering a
 * handler lowercases each of its commands into one shared map. On a jsbridge navigation, the host
 * is lowercased and looked up there. Every other URL goes to PayManager.interceptH5Pay, and its
 * boolean decides whether the WebView still loads that URL. The bridge and the interceptor are
 * plain per-view state for the host to use.
 */
package com.solnevik.webview;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.webpay.PayManager;
import com.solnevik.webview.protocol.handler.AbstractCommandHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A WebView whose page sends commands by navigating to "jsbridge://command?argString", the argString
 * URL-encoded. Each command goes to the handler registered for it; other navigations go through
 * PayManager.interceptH5Pay first.
 */
public class CommonWebView extends WebView {

    public static final String COMMAND_SCHEME = "jsbridge";

    /**
     * Keyed by lowercased command; a later handler registering the same command replaces the
     * earlier one.
     */
    private final Map<String, AbstractCommandHandler> handlers = new HashMap<>();
    private final JsBridge jsBridge = new JsBridge(this);
    private WebViewInterceptor webViewInterceptor;

    public CommonWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (COMMAND_SCHEME.equals(uri.getScheme())) {
                    // Commands match in any case, as the handlers compare them.
                    String command = uri.getHost();
                    AbstractCommandHandler handler = command == null ? null : handlers.get(command.toLowerCase(Locale.ROOT));
                    if (handler != null) {
                        JSONObject argParams = new JSONObject();
                        argParams.put("argString", uri.getEncodedQuery());
                        // The handler receives the host in its original case and an empty params
                        // object, so only argParams carries the page's data.
                        handler.handleCommand(CommonWebView.this, uri.getHost(), new JSONObject(), argParams);
                    }
                    // A jsbridge URL is consumed even when no handler matches, so the WebView
                    // never tries to load it.
                    return true;
                }
                return PayManager.interceptH5Pay(CommonWebView.this, url);
            }
        });
    }

    public void registerCommandHandler(AbstractCommandHandler handler) {
        for (String command : handler.getCommands()) {
            // Lowercased here and at lookup, so "Pay" and "pay" reach the same handler.
            handlers.put(command.toLowerCase(Locale.ROOT), handler);
        }
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    public WebViewInterceptor getWebViewInterceptor() {
        return webViewInterceptor;
    }

    public void setWebViewInterceptor(WebViewInterceptor webViewInterceptor) {
        this.webViewInterceptor = webViewInterceptor;
    }
}
