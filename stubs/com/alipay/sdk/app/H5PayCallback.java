// Stand-in for the Alipay SDK's callback of PayTask.payInterceptorWithUrl (payment SDK, not served by
// any registry); the app passes it as a lambda.
package com.alipay.sdk.app;

public interface H5PayCallback {

    void onPayResult(H5PayResultModel result);
}
