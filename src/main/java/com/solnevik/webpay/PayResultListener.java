package com.solnevik.webpay;

public interface PayResultListener {
    /**
     * @param channle         支付渠道
     */
    void onPayResult(int channle, PayResult result, Object extReferenceObj);
}
