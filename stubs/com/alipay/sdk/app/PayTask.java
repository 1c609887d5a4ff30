// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (payment SDK, not served by any registry):
// billing that never takes money. Every payment answers as cancelled by the user (resultStatus 6001),
// and an Alipay H5 pay page is taken over and answered the same way (no return url to load).
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String STATUS_CANCELLED = "6001";

    public PayTask(Activity activity) {
    }

    /** Pays orderInfo; the stand-in answers that the user cancelled. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_CANCELLED);
        result.put("result", "");
        result.put("memo", "cancelled");
        return result;
    }

    /**
     * Takes over url when it is an Alipay pay page (alipay/alipays scheme or an alipay.com host) and
     * reports the cancelled payment to callback; other urls are left to the caller (false).
     */
    public boolean payInterceptorWithUrl(String url, boolean showPayLoading, H5PayCallback callback) {
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null || uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String host = uri == null || uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        boolean payPage = scheme.startsWith("alipay") || host.equals("alipay.com") || host.endsWith(".alipay.com");
        if (!payPage) {
            return false;
        }
        if (callback != null) {
            callback.onPayResult(new H5PayResultModel(STATUS_CANCELLED, ""));
        }
        return true;
    }
}
