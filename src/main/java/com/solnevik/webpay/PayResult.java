/*
 * Holds a payment outcome built from Alipay's result map, copying only the resultStatus, result
 * and memo keys; a null map leaves all three null. Only status "9000" counts as success, which
 * WechatPayActivity also sets for a successful WeChat payment, and getResultCode turns that into
 * "1", anything else into "2".
 */
package com.solnevik.webpay;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    public boolean isSuccess() {
        return TextUtils.equals(resultStatus, "9000");
    }

    public String getResultCode() {
        return isSuccess() ? "1" : "2";
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={"
                + result + "}";
    }
}
