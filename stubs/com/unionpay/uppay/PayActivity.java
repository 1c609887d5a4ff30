// Stand-in for UnionPay's com.unionpay.uppay.PayActivity (payment SDK, not served by any registry):
// billing that never takes money. The pay screen answers at once that the payment was cancelled
// ("pay_result" = "cancel", the extra the app reads).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
