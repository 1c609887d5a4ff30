/*
 * Starts app payments through the Alipay and WeChat SDKs, each on an AsyncTask so the SDK call
 * runs off the UI thread. The Alipay path passes the order string to PayTask.payV2 and only logs
 * the returned map on the UI thread. The WeChat path parses a JSON message into a WechatPay on the
 * caller's thread, then sends the built PayReq from the background. Neither method returns a
 * result to its caller.
 */
package cn.norrozo.rrt.ui.pay;

import android.app.Activity;
import android.os.AsyncTask;

import cn.norrozo.rrt.data.transfer.WechatPay;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.JasonParsons;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

public class PayTools {
    public static void ali(Activity activity, final String orderInfo) {
        AsyncTask<Object, Object, Map<String, String>> asyncTask = new AsyncTask<Object, Object, Map<String, String>>() {
            @Override
            protected Map<String, String> doInBackground(Object... url) {
                // The PayTask is built on the worker thread, so payV2 blocks that thread and not
                // the UI while the payment runs.
                PayTask payTask = new PayTask(activity);
                return payTask.payV2(orderInfo, true);
            }

            @Override
            protected void onPostExecute(Map<String, String> result) {
                super.onPostExecute(result);

                // Each key and value of the Alipay result map is logged; nothing else reads the
                // result.
                for (String key : result.keySet()) {
                    Echo.INSTANCE.web_url("ali pay js result, key:%s, value:%s", key, result.get(key));
                }
            }

        };

        asyncTask.execute();
    }

    public static void wechat(final IWXAPI wxapi, String msg) {
        // Parsing happens before the task starts, so a malformed message is handled on the calling
        // thread rather than in the background.
        final WechatPay wechatPay = JasonParsons.parseToObject(msg, WechatPay.class);
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                PayReq payReq = wechatPay.toPayReq();
                // sendReq reports only whether the request was handed to WeChat, not whether the
                // payment succeeded.
                boolean result = wxapi.sendReq(payReq);
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
            }
        };

        asyncTask.execute();
    }
}
