/*
 * Runs one Alipay payment off the UI thread and hands the outcome back to the UI thread.
 */
package com.solnevik.webpay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

// Runnable for alipay custom code (API v2)
final class AlipayPayTask implements Runnable {
    final Activity   activity;
    final PayResultListener listener;
    final String     payInfo;
    final Object extra;

    AlipayPayTask(Activity activity, String payInfo,
                         PayResultListener listener, Object extReferenceObj) {
        this.activity = activity;
        this.payInfo = payInfo;
        this.listener = listener;
        this.extra = extReferenceObj;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask(activity);
        // payV2 blocks until the payment ends, which is why this runs on the thread PayManager
        // starts; the map becomes a PayResult posted to the UI thread through AlipayResultPoster.
        Map<String, String> result = alipay.payV2(payInfo, true);
        PayResult payResult = new PayResult(result);
        activity.runOnUiThread(new AlipayResultPoster(this, payResult));
    }
}
