/*
 * Static helpers for the payment flow that link the local PayCache store, the server-side order
 * update and the result handed back to the calling activity. saveCache records a new order with
 * status 0. On success, showPayToastDialog marks that record as status 1 and asks the server to
 * update the order, and a confirmed update refreshes the user's service list in SharedPreferences.
 * setResult returns the outcome and the record to the previous screen and finishes the activity.
 */
package cn.norrozo.rrt.utils.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AppServiceModel;
import cn.norrozo.rrt.data.bean.OrderModel;
import cn.norrozo.rrt.data.bean.pay.PayCacheModel;
import cn.norrozo.rrt.data.business.PayFuncation;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.pay.OrderDetail;
import cn.norrozo.rrt.ui.pay.PayToastDialog;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

public class PayUtils {

    /**
     * context must be an Activity, since it is cast both to set the result and to finish.
     */
    public static void setResult(Context context, boolean isPaySuccess, PayCacheModel payCache) {
        Intent intent = new Intent();
        intent.putExtra("is_success", isPaySuccess);
        intent.putExtra("package_name", payCache.getPackageName());
        intent.putExtra("pay_cache", payCache);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }

    public static PayCacheModel saveCache(Context context, OrderModel orderModel) {
        PayCacheModel payCacheModel = new PayCacheModel();
        // LineId must be a numeric string, because Long.parseLong throws on anything else. A newly
        // saved record starts with status 0.
        payCacheModel.setOrderId(Long.parseLong(orderModel.LineId));
        payCacheModel.setOrderStatus(0);
        payCacheModel.setPackageName(orderModel.PackageName);
        // The cash order id is only set when the order carries a PayTN.
        if (!TextUtils.isEmpty(orderModel.PayTN)) {
            payCacheModel.setCashOrderId(orderModel.PayTN);
        }
        payCacheModel.setCash(orderModel.Cash);
        PayCache payCache = new PayCache(context);
        payCache.saveBindingId(payCacheModel);
        return payCacheModel;
    }

    public static void updateCache(Context context, PayCacheModel payCacheModel) {
        // Status 1 is the value applied after a successful payment in showPayToastDialog.
        updateCache(context, payCacheModel, 1);
    }

    public static void updateCache(Context context, PayCacheModel payCacheModel, int orderStatus) {
        PayCache payCache = new PayCache(context);
        // An id of 0 means the model is not tied to a stored row, so the row with the same orderId
        // is loaded and updated instead; if none exists, the given model itself is saved.
        if (payCacheModel.getId() == 0) {
            PayCacheModel resultPayChache = payCache.find(payCacheModel.getOrderId());
            if (resultPayChache != null) {
                payCacheModel = resultPayChache;
            }
        }
        payCacheModel.setOrderStatus(orderStatus);
        payCache.save(payCacheModel);
    }

    public static void delCache(Context context, PayCacheModel payCacheModel) {
        PayCache payCache = new PayCache(context);
        payCache.delete(payCacheModel.getId());
    }

    public static PayCacheModel findCache(Context context, long orderId) {
        PayCache payCache = new PayCache(context);
        return payCache.find(orderId);
    }

    public static void updateOrderStatus(final Context context, PayCacheModel payCacheModel) {
        PayFuncation payFuncation = new PayFuncation(context);
        // The server identifies the order by its id as text together with the cash order id.
        payFuncation.updateOrder(String.valueOf(payCacheModel.getOrderId()), payCacheModel.getCashOrderId(), new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object result) {
                if (result != null) {
                    OrderModel.OrderResult orderResult = (OrderModel.OrderResult) result;
                    // Only a confirmed update refreshes the service list.
                    if (orderResult.Result) {
                        initApplicationService(context);
                    }
                }
            }
        });
    }

    private static void initApplicationService(final Context context) {
        HttpRequest httpRequest = new HttpRequest(context);
        // The request URL is the service list address with the current user's token appended.
        httpRequest.get(UrlConst.GET_USERSERVICE_LIST + MyApplication.getInstance().getCurrentUser().getToken(),
                AppServiceModel.AppServiceResult.class, new RequestResultCallBack() {
                    @Override
                    public void onResult(int status, Object result) {
                        if (result != null) {
                            // The result is stored as a string, and a null result stores an empty
                            // string instead.
                            SharedPreferences.writeUserAppService(context, JasonParsons.parseToString(result));
                        } else {
                            SharedPreferences.writeUserAppService(context, "");
                        }
                    }
                });
    }

    public static void showPayToastDialog(final Context context, final boolean isPaySuccess, final PayCacheModel payCache) {
        PayToastDialog dialog = new PayToastDialog(context);
        if (isPaySuccess) {
            dialog.setToastTitle(context.getString(R.string.pay_success));
            String buySuccess = context.getString(R.string.buy_success);
            // The package name is appended to the success text and then coloured: if buy_success
            // has 4 characters and the name has 6, the span covers characters 4 to 10.
            String toastContent = buySuccess
                    + payCache.getPackageName();
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(toastContent);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pay_dialog_title_background)),
                    buySuccess.length(),
                    toastContent.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            dialog.setToastContent(spannableStringBuilder);
            // On success the local record is marked as status 1 first, and then the server is
            // asked to update the order.
            PayUtils.updateCache(context, payCache);
            PayUtils.updateOrderStatus(context, payCache);
        } else {
            dialog.setToastTitle(context.getString(R.string.pay_fail));
            // When the context is OrderDetail, the failure dialog shows only its title.
            if (!(context instanceof OrderDetail)) {
                dialog.setToastContent(context.getString(R.string.buy_fail_toast));
            }
        }
        dialog.setToastTitleColorResource(context.getResources().getColor(R.color.pay_dialog_title_background));
        dialog.setPositiveText(context.getString(R.string.ensure));
        dialog.showDialog();
    }
}
