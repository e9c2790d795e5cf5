/*
 * Receives a payment outcome with its channel and the caller's extra object.
 */
package com.solnevik.webpay;

public interface PayResultListener {
    /**
     * @param channel         支付渠道
     */
    void onPayResult(int channel, PayResult result, Object extReferenceObj);
}
