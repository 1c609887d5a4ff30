// Stand-in for the Alipay SDK's result of an intercepted H5 payment (payment SDK, not served by any
// registry): the result code and the url the page should go to afterwards ("" when there is none).
package com.alipay.sdk.app;

public class H5PayResultModel {

    private final String resultCode;
    private final String returnUrl;

    public H5PayResultModel(String resultCode, String returnUrl) {
        this.resultCode = resultCode;
        this.returnUrl = returnUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
