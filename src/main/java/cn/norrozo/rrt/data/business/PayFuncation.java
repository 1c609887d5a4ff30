/*
 * Makes order and payment requests through this object itself. The class extends the app's
 * HttpRequest, so each method fills a UrlConst template and calls the inherited get or post with
 * the result class to decode into. All methods share the instance, including the inherited
 * isLoadingCache flag that two of them clear.
 */
package cn.norrozo.rrt.data.business;

import android.content.Context;
import android.text.TextUtils;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AppModel;
import cn.norrozo.rrt.data.bean.OrderModel;
import cn.norrozo.rrt.data.bean.pay.PayServicePackageModel;
import cn.norrozo.rrt.data.bean.pay.PayWayModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;

import com.lidroid.xutils.http.RequestParams;

public class PayFuncation extends HttpRequest {

	public PayFuncation(Context context) {
		super(context);
	}

	public void getOrderList(String token, String index, String pageSize, RequestResultCallBack callBack) {
		String url = String.format(UrlConst.MY_ORDERS, token, index, pageSize);
		get(url, OrderModel.OrderResult.class, callBack);
	}

	public void getOrderDetail(String token, String orderId, RequestResultCallBack callBack) {
		String url = String.format(UrlConst.ORDER_DETAIL, token, orderId);
		get(url, OrderModel.OrderResult.class, callBack);
	}

	public void getPayWay(String token, String packageId, String packageType, RequestResultCallBack callBack) {
		String url = String.format(UrlConst.ORDER_DETAIL, token, packageId, packageType);
		get(url, PayWayModel.PayWayResult.class, callBack);
	}
	
	public void getAppServiceInfo(String token, String appId, RequestResultCallBack callBack) {
		String url = String.format(UrlConst.APP_INFO, token, appId);
		// Clears the inherited isLoadingCache flag before this request; nothing here sets it back.
		isLoadingCache = false;
		get(url, AppModel.AppResult.class, callBack);
	}
	
	public void getPackageInfo(String token, String appId, String packageId, RequestResultCallBack callBack) {
		String url = String.format(UrlConst.PACKAGE_INFO, token, appId);
		if (!TextUtils.isEmpty(packageId)) {
			// packageId is added only when non-empty, e.g. "9" appends &packageId=9 to the
			// formatted url.
			url += "&packageId=" + packageId;
		}
		isLoadingCache = false;
		get(url, PayServicePackageModel.ServicePackageResult.class, callBack);
	}
	
	public void addOrder(String token, String packageId, String packageType, String payId, String payName, RequestResultCallBack callBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("packageId", packageId);
		params.addBodyParameter("packageType", packageType);
		params.addBodyParameter("methodId", payId);
		params.addBodyParameter("methodName", payName);
		// payId must be an integer string or Integer.valueOf throws. The value 1001 also adds
		// isIOS=true.
		if (Integer.valueOf(payId) == 1001) {
		    params.addBodyParameter("isIOS", "true");
		}
		post(UrlConst.ADD_ORDER, params, callBack);
	}
	
	public void updateOrder(String orderId, String cashOrderID, RequestResultCallBack callBack) {
		// The token comes from the current user in MyApplication, so a user must be logged in
		// before this is called.
		String url = String.format(UrlConst.UPDATE_ORDER_STATUS, MyApplication.getInstance().getCurrentUser().getToken(), orderId, cashOrderID);
		get(url, OrderModel.OrderResult.class, callBack);
	}
}
