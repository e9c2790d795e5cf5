// Stands in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), which is not served: with no Alipay
// client to pay in, every payment ends unpaid and no page is taken over as an Alipay H5 payment.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers as the SDK does when the user leaves without paying: resultStatus 6001.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }

    /**
     * Intercepts nothing: the caller loads the url itself.
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        return false;
    }
}
