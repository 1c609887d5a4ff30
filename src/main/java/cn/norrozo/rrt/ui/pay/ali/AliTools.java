/*
 * Builds an Alipay order string from the order fields, runs the Alipay SDK's payV2 on a background
 * thread, and reduces the returned status map to a success flag. That flag and the cached payment
 * then go to the OrderDetail screen's own dialog, or to PayUtils.setResult for any other context.
 * The context has to be an Activity, because PayTask is built from it by a cast.
 */
package cn.norrozo.rrt.ui.pay.ali;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import cn.norrozo.rrt.data.bean.pay.PayCacheModel;
import cn.norrozo.rrt.ui.pay.OrderDetail;
import cn.norrozo.rrt.utils.pay.PayUtils;

/**
 * 支付宝支付工具类
 */
public class AliTools {
    /** 支付宝返回的支付成功状态码 */
    private static final String RESULT_SUCCESS = "9000";
    /**
     * Never read here. It is handed unchanged to whichever result handler is chosen.
     */
    private PayCacheModel payCache;
    private Context context;

    public AliTools(PayCacheModel payCache, Context context) {
        this.payCache = payCache;
        this.context = context;
    }

    /**
     * 以订单号、商品名、描述和金额组成订单信息,调起支付宝支付
     */
    public void pay(String orderId, String subject, String body, String price) {
        // Values are joined as given, with no encoding, and body is left out when null: orderId
        // "A1", subject "Book", body null and price "9.90" give
        // "out_trade_no=A1&subject=Book&total_amount=9.90".
        final String orderInfo = "out_trade_no=" + orderId + "&subject=" + subject
                + (body == null ? "" : "&body=" + body) + "&total_amount=" + price;
        new AsyncTask<Void, Void, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Void... voids) {
                // payV2 blocks until the payment ends, so it runs off the main thread. A context
                // that is not an Activity fails here with a ClassCastException.
                return new PayTask((Activity) context).payV2(orderInfo, true);
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                // Runs on the main thread. A null map or any status other than the success code
                // counts as a failure.
                showToastDialog(result != null && RESULT_SUCCESS.equals(result.get("resultStatus")));
            }
        }.execute();
    }

    private void showToastDialog(boolean isSuccess) {
        // An OrderDetail shows its own dialog; every other context is answered through PayUtils.
        if (context instanceof OrderDetail) {
            ((OrderDetail) context).showPayToastDialog(isSuccess, payCache);
        } else {
            PayUtils.setResult(context, isSuccess, payCache);
        }
    }
}
