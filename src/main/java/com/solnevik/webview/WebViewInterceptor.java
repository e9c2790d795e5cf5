package com.solnevik.webview;

import android.app.Activity;

/**
 * The host of a CommonWebView: gives the activity that payments run in and hears how they end.
 */
public interface WebViewInterceptor {

    Activity getActivity();

    void onPayFinish(int channel, String memo, boolean success, String extra);
}
