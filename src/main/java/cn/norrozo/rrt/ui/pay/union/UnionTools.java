/*
 * Starts a UnionPay payment for an order's transaction number and turns the result returned to the
 * host Activity into a success or failure prompt. The same instance must handle both steps,
 * because the transaction number saved by startToUnionPay is written into the pay cache on
 * success.
 */
package cn.norrozo.rrt.ui.pay.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.OrderModel;
import cn.norrozo.rrt.data.bean.pay.PayCacheModel;
import cn.norrozo.rrt.ui.pay.OrderDetail;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.pay.PayUtils;
import cn.norrozo.v1.ui.R;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 银联支付工具类
 * 
 */
public class UnionTools {
    private String useMode = "00"; // 银联使用模式
    private Context context;
    private String cashOrderId;
    private PayCacheModel payCache;

    public UnionTools(Context context,PayCacheModel payCache) {
        this.context=context;
        this.payCache=payCache;
    }

    public void setPayCache(PayCacheModel payCache) {
        this.payCache = payCache;
    }

    public void startToUnionPay(OrderModel order) {
        this.cashOrderId=order.PayTN;
        //获取订单号失败
        if (TextUtils.isEmpty(cashOrderId)) {
            Toast.showCustomToast(context,R.string.geting_serial_number_error, 1000);
        } else {
            // The context must be an Activity for this cast. onActivityResult below expects that
            // Activity to forward its result.
            UPPayAssistEx.startPayByJAR((Activity) context, PayActivity.class, null, null, cashOrderId, useMode);
        }
    }

    /**
     * Only request code 10 with a pay_result extra is handled. "success" shows success, "fail" and
     * "cancel" both show failure, and any other value shows nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle.containsKey("pay_result")) {
                String result = bundle.getString("pay_result");
                if (result.equalsIgnoreCase("success")) {
                    payCache.setCashOrderId(cashOrderId);
                    showToastDialog(true);
                } else if (result.equalsIgnoreCase("fail")) {
                    // 支付失败！
                    showToastDialog(false);
                } else if (result.equalsIgnoreCase("cancel")) {
                    showToastDialog(false);
                }
            }
        }
    }
    /**
     * An OrderDetail host shows its own dialog; any other context hands the result to
     * PayUtils.setResult.
     */
    private void showToastDialog(boolean isSuccess){
        if(context instanceof OrderDetail){
            ((OrderDetail)context).showPayToastDialog(isSuccess,payCache);
        }else{
            PayUtils.setResult(context,isSuccess,payCache);
        }
    }
}
