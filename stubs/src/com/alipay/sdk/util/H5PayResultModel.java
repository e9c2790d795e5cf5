// Stands in for the Alipay SDK's H5PayResultModel (com.alipay.sdk.util.H5PayResultModel), which is not served.
package com.alipay.sdk.util;

public class H5PayResultModel {
    private String returnUrl;

    public String getReturnUrl() {
        return returnUrl;
    }
}
