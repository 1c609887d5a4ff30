// Stand-in for UnionPay's com.unionpay.UPPayAssistEx (payment SDK, not served by any registry):
// starts the given pay screen for result (request code 10, which the app's UnionTools reads) with the
// order's transaction number and mode.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;
    public static final String EXTRA_TN = "tn";
    public static final String EXTRA_MODE = "mode";

    public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                     String orderInfo, String mode) {
        Intent intent = new Intent(activity, payActivity);
        intent.putExtra(EXTRA_TN, orderInfo);
        intent.putExtra(EXTRA_MODE, mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
