/*
 * Delivers a finished Alipay result on the UI thread to the task's listener, with channel ALIPAY
 * and the task's extra object.
 */
package com.solnevik.webpay;

// Runnable for post main ui thread
class AlipayResultPoster implements Runnable {

    final PayResult result;
    final AlipayPayTask payTask;

    AlipayResultPoster(AlipayPayTask payTask, PayResult result) {
        this.payTask = payTask;
        this.result = result;
    }

    @Override
    public void run() {
        payTask.listener.onPayResult(PayManager.ALIPAY, this.result, payTask.extra);
    }
}
