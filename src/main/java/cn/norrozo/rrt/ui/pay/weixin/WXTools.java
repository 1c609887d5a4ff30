/*
 * Starts a WeChat payment for a prepay id: it registers a result receiver once per instance, shows
 * a loading dialog, registers the app id and sends a PayReq. If the request cannot be sent, it
 * closes the dialog and itself broadcasts payCode -1 on ACTION_PAY_RESULT. A failed launch
 * therefore reaches the same receiver as a real result. The receiver, dialog and payCache are
 * public fields that other code can reach.
 */
package cn.norrozo.rrt.ui.pay.weixin;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.norrozo.rrt.data.bean.pay.PayCacheModel;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;

/**
 * 微信支付工具类:调起微信支付,结果以广播(int extra "payCode")交给 WXPayResultReceiver
 */
public class WXTools {
    /**
     * The registered IntentFilter and the failure broadcast both use this action, so a sender must
     * use the same string.
     */
    public static final String ACTION_PAY_RESULT = "cn.norrozo.rrt.action.WX_PAY_RESULT";
    public WXPayResultReceiver receiver;
    public LoadingDialog loadingDialog;
    public PayCacheModel payCache;
    private Context context;
    private IWXAPI api;

    public WXTools(Context context, PayCacheModel payCache) {
        this.context = context;
        this.payCache = payCache;
        api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
    }

    public void startToWXPay(String orderId, String packageName) {
        // Later calls reuse the receiver that is already registered, so one broadcast is not
        // delivered to two receivers of this instance.
        if (receiver == null) {
            receiver = new WXPayResultReceiver();
            context.registerReceiver(receiver, new IntentFilter(ACTION_PAY_RESULT));
        }
        // Each call makes a new dialog and replaces the field's reference.
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setLoadingTip("正在启动微信支付...");
        loadingDialog.showDialog();
        api.registerApp(Constants.APP_ID);
        PayReq req = new PayReq();
        req.appId = Constants.APP_ID;
        req.partnerId = Constants.MCH_ID;
        // The orderId parameter is sent as WeChat's prepay id.
        req.prepayId = orderId;
        req.packageValue = "Sign=WXPay";
        req.extData = packageName;
        if (!api.sendReq(req)) {
            // 微信未安装或无法调起:按支付错误通知
            loadingDialog.dismissDialog();
            context.sendBroadcast(new Intent(ACTION_PAY_RESULT).putExtra("payCode", -1));
        }
    }
}
