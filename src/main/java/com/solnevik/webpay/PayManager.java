/*
 * Starts Alipay and WeChat payments and routes their results to a PayResultListener. Alipay runs
 * on a new thread and reports through the listener itself, so payAlipay only clears the shared
 * state. WeChat answers later through WechatPayActivity, so a successful payWechat stores the
 * listener and extra object in static fields that dispatchResult uses once and clears; only one
 * WeChat payment can be pending, and a newer payWechat or payAlipay call replaces or clears it.
 */
package com.solnevik.webpay;

import android.app.Activity;
import android.text.TextUtils;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.solnevik.webview.CommonWebView;

import java.lang.ref.SoftReference;
import java.util.Map;

public class PayManager {
    public static final int ALIPAY = 0;
    public static final int WECHAT = 1;

    /**
     * Held softly, so the listener may be collected under memory pressure; dispatchResult then
     * drops the result and leaves pendingExtra in place.
     */
    private static SoftReference<PayResultListener> callbackRef;
    private static Object pendingExtra;

    public static void dispatchResult(int channel, PayResult result){

        PayResultListener listener = callbackRef == null ? null : callbackRef.get();
        if (listener != null) {
            listener.onPayResult(channel, result, pendingExtra);
            callbackRef = null;
            pendingExtra = null;
        }

    }

    public static void payAlipay(final Activity activity,
                                 final String payInfo,
                                 Object extReferenceObj,
                                 final PayResultListener listener) {
        pendingExtra = null;
        callbackRef = null;
        Runnable payRunnable = new AlipayPayTask(activity, payInfo, listener, extReferenceObj);

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static void payWechat(final Activity activity,
                                 Map<String, String> payInfo,
                                 Object extReferenceObj,
                                 final PayResultListener listener) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, null);
        PayReq request = new PayReq();
        request.appId = payInfo.get("appid");
        request.partnerId = payInfo.get("partnerid");
        request.prepayId = payInfo.get("prepayid");
        String packageValue = payInfo.get("package");
        if (!TextUtils.isEmpty(packageValue)) {
            // Restores "=" that the web side sent as "_WNL_", since PayCommandHandler drops pairs
            // whose value contains "=".
            request.packageValue = packageValue.replaceAll("_WNL_", "=");
        }
        request.nonceStr = payInfo.get("noncestr");
        request.timeStamp = payInfo.get("timestamp");
        request.sign = payInfo.get("sign");
        api.registerApp(payInfo.get("appid"));
        // If the request cannot be sent, the listener is called at once on this thread with status
        // "-1", and nothing is stored for dispatchResult.
        if (!api.sendReq(request)) {
            PayResult errorResult = new PayResult(null);
            errorResult.memo = "初始化失败";
            errorResult.resultStatus = "-1";
            listener.onPayResult(WECHAT, errorResult, extReferenceObj);
        } else {
            pendingExtra = extReferenceObj;
            callbackRef = new SoftReference<>(listener);
        }
    }

    public static boolean interceptH5Pay(final CommonWebView webView, final String url) {
        final Activity activity = webView.getWebViewInterceptor().getActivity();
        final PayTask task = new PayTask(activity);

        // Returns whether the Alipay SDK takes over this URL; a non-empty return URL is loaded on
        // the UI thread, where WebView calls belong.
        return task.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(final H5PayResultModel payH5Result) {
                final String returnUrl = payH5Result.getReturnUrl();
                if (!TextUtils.isEmpty(returnUrl)) {
                    // 支付跳转结果回调
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(returnUrl);
                        }
                    });
                }
            }
        });
    }
}
