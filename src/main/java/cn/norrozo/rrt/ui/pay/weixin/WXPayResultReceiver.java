/*
 * Receives the WeChat Pay result broadcast and passes success or failure to the screen that
 * started the payment.
 */
package cn.norrozo.rrt.ui.pay.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.norrozo.rrt.data.bean.pay.PayCacheModel;
import cn.norrozo.rrt.ui.pay.BuyPackage;
import cn.norrozo.rrt.ui.pay.BuyService;
import cn.norrozo.rrt.ui.pay.BuyServicePackage;
import cn.norrozo.rrt.ui.pay.OrderDetail;
import cn.norrozo.rrt.utils.pay.PayUtils;

/**
 * 微信支付结果广播接收器
 * 
 */
public class WXPayResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing payCode defaults to -3 and falls to the last branch. Only 0 counts as success;
        // -1, -2 and every other code give failure.
        int code=intent.getIntExtra("payCode", -3);
        if(code==0){//支付成功
            showToastDialog(context,true);
        }else if(code==-1){//支付错误
            showToastDialog(context,false);
        }else if(code==-2){//支付取消
            showToastDialog(context,false);
        }else{//统一提示错误信息
            showToastDialog(context, false);
        }
    }
    
    private void showToastDialog(Context context, boolean isSuccess){
        if(context instanceof OrderDetail){
            PayCacheModel payCache=((OrderDetail)context).payCache;
            ((OrderDetail)context).showPayToastDialog(isSuccess,payCache);
        }else if(context instanceof BuyService||context instanceof BuyPackage){
            // For BuyService or BuyPackage, the context is cast to BuyServicePackage. If its
            // payDialog is null, or the context is any other type, nothing is shown.
            if(((BuyServicePackage) context).payDialog!=null){
                PayUtils.setResult(context,isSuccess,((BuyServicePackage)context).payDialog.getWxTools().payCache);
            }
        }
    }
}
