/*
 * Handles the "payali" and "paywechat" web commands, matched case-insensitively, and always
 * returns null. Both URL-decode argParams' "argString" as UTF-8 and split off a report part after
 * "<p>", which is passed to PayManager as the extra object. When PayManager reports back, the
 * page's payResult JavaScript function gets "1" on success or "2" otherwise, and the view's
 * interceptor is told through notifyPayResult.
 */
package com.solnevik.webpay;

import com.alibaba.fastjson.JSONObject;
import com.solnevik.webview.CommonWebView;
import com.solnevik.webview.protocol.handler.AbstractCommandHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class PayCommandHandler extends AbstractCommandHandler {
    final static String WECHAT_COMMAND = "paywechat";
    final static String ALI_COMMAND = "payali";

    public PayCommandHandler() {
        registerCommand(WECHAT_COMMAND);
        registerCommand(ALI_COMMAND);
    }

    public Object handleCommand(final CommonWebView view, String command, JSONObject params, JSONObject argParams) {
        if (ALI_COMMAND.equalsIgnoreCase(command)) {
            payAli(view, command, params, argParams);
        } else if (WECHAT_COMMAND.equalsIgnoreCase(command)) {
            payWechat(view, command, params, argParams);
        }
        return null;
    }

    /**
     * 微信支付
     */
    private void payWechat(final CommonWebView view, String command, JSONObject params, JSONObject argParams) {
        String argString = argParams.getString("argString");
        try {
            argString = URLDecoder.decode(argString, "utf-8");
            String reportJson = "";
            if (argString.contains("<p>")) {
                String[] splits = argString.split("<p>");
                if (splits.length >= 2) {
                    reportJson = splits[1];
                    argString = splits[0];
                }
            }
            // The payment part is key=value pairs joined by "<br>", so "appid=a<br>sign=b" gives
            // {appid=a, sign=b}; a pair that does not split into exactly two parts is dropped, so
            // a package value must carry "_WNL_" instead of "=" for PayManager to restore it.
            String[] list = argString.split("<br>");
            Map<String, String> payInfo = new HashMap<>();
            for (int i = 0; i < list.length; i++) {
                String[] pairs = list[i].split("=");
                if (pairs.length == 2) {
                    payInfo.put(pairs[0], pairs[1]);
                }
            }

            PayManager.payWechat(view.getWebViewInterceptor().getActivity(), payInfo, reportJson, new PayResultListener() {
                @Override
                public void onPayResult(int channel, PayResult result, Object extReferenceObj) {
                    view.getJsBridge().executeJavaScriptNow("payResult(" + result.getResultCode() + ")", null);
                    notifyPayResult(view, channel, result, String.valueOf(extReferenceObj));
                }
            });
        } catch (Exception e) {
            // Any exception here, including one from a null argString, reports "2" to the page,
            // since an empty PayResult is never a success.
            view.getJsBridge().executeJavaScriptNow("payResult(" + new PayResult(null).getResultCode() + ")", null);
        }
    }


    /**
     * 支付宝支付
     */
    protected void payAli(final CommonWebView view, String command, JSONObject params, JSONObject argParams) {
        String argString = argParams.getString("argString");
        try {
            argString = URLDecoder.decode(argString, "utf-8");
            String reportJson = null;
            if (argString.contains("<p>")) {
                // The -1 limit keeps a trailing empty part, so "info<p>" still yields list[1] as
                // ""; text after a second "<p>" is dropped, and with no "<p>" reportJson stays
                // null.
                String[] list = argString.split("<p>", -1);
                argString = list[0];
                reportJson = list[1];
            }
            PayManager.payAlipay(view.getWebViewInterceptor().getActivity(), argString, reportJson, new PayResultListener() {
                @Override
                public void onPayResult(int channel, PayResult result, Object extReferenceObj) {
                    view.getJsBridge().executeJavaScriptNow("payResult(" + result.getResultCode() + ")", null);
                    notifyPayResult(view, channel, result, String.valueOf(extReferenceObj));

                }
            });
        } catch (UnsupportedEncodingException e) {
            // Only the encoding exception is caught; unlike payWechat, nothing is reported to the
            // page on this path.
            e.printStackTrace();
        }

    }


    /**
     * A null result is sent as an empty memo and failure; the extra arrives already converted by
     * String.valueOf, so a null report becomes "null".
     */
    protected void notifyPayResult(CommonWebView view, int channel, PayResult result, String extReferenceObj) {
        if (view.getWebViewInterceptor() != null) {
            view.getWebViewInterceptor()
                    .onPayFinish(channel, result == null ? "" : result.memo, result != null && result.isSuccess(), extReferenceObj);
        }
    }
}
