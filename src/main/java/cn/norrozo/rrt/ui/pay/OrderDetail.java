/*
 * Shows one order's details and lets a pending order be paid. onCreate runs init, initView and
 * initListener in that order: init reads the order and its list position from the intent, initView
 * binds the views and renders any order that is not pending, and initListener first refreshes a
 * pending order (status 0) from the server and the local pay cache before rendering it. Paying
 * routes by the order's PaySN to alipay, wxPay, or addOrder followed by unionPay. Results come
 * back through showPayToastDialog and onActivityResult. When a payment has succeeded, the updated
 * order and its position are returned to the caller on leaving.
 */
package cn.norrozo.rrt.ui.pay;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.OrderModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.bean.pay.PayCacheModel;
import cn.norrozo.rrt.data.business.PayFuncation;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.pay.ali.AliTools;
import cn.norrozo.rrt.ui.pay.union.UnionTools;
import cn.norrozo.rrt.ui.pay.weixin.WXTools;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.ConstTools;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.pay.PayUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

public class OrderDetail extends BaseUMActivity implements ConstTools.PayStatusTool {

	private MyTitler myTitle;
	/**
	 * Full-width yen sign put before the price; showData shrinks only this one character.
	 */
	private String moneyMark = "\uffe5";
	private OrderModel order;
	private TextView orderStatusButton;
	private LinearLayout orderButtonLayout;
	private UserModel user;
	private PayFuncation payFuncation;
	private TextView orderNumber;
	private TextView payType;
	private TextView orderTime;
	private TextView businessNumber;
	private TextView appNumber;
	private TextView orderPrice;
	private TextView orderTerm;
	private TextView orderTitle;
	private BitmapUtils bitmapUtils;
	private ImageView orderImage;
	private UnionTools unionTools;
	/**
	 * Local pay cache record for this order. initData looks it up by LineId, and showData creates
	 * it when none exists; this is the record handed to the payment tools.
	 */
	public PayCacheModel payCache;
	/**
	 * Index of the order in the caller's list, read from a long extra and sent back unchanged by
	 * setResult.
	 */
	private int position;
	// 支付成功过后进行数据共享
	private boolean isPaySuccess = false;
	/**
	 * Created on the first wxPay call. The lifecycle methods at the end dismiss its loading dialog
	 * and unregister its receiver.
	 */
	private WXTools wxTools;

	@Override
	protected void onCreate() {
		// The order matters: initView needs the layout and order set by init, and initListener
		// needs the views bound by initView.
		init();
		initView();
		initListener();
	}

	protected void init() {
		setContentView(R.layout.activity_order_detail);

		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(this);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_download_fail_icon);
			bitmapUtils.configDefaultLoadingImage(R.drawable.image_download_fail_icon);
		}

		Intent intent = getIntent();
		if (intent != null) {
			order = (OrderModel) intent.getSerializableExtra("detail");
			// Cast to int; when the extra is missing the position stays -1.
			position = (int) intent.getLongExtra("position", -1L);
		}
		payFuncation = new PayFuncation(this);
		// A failure here is swallowed and user stays null, in which case initData renders the
		// intent's order without asking the server.
		try {
			user = MyApplication.getInstance().getCurrentUser();
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化控件，非待支付订单直接展示数据
	 */
	protected void initView() {

		myTitle = (MyTitler) findViewById(R.id.order_detail_title);
		myTitle.setTextViewText(getString(R.string.order_detail));
		orderStatusButton = (TextView) findViewById(R.id.order_button);
		orderButtonLayout = (LinearLayout) findViewById(R.id.order_button_layout);
		orderNumber = (TextView) findViewById(R.id.order_number);
		payType = (TextView) findViewById(R.id.pay_type);
		orderTime = (TextView) findViewById(R.id.order_time);
		businessNumber = (TextView) findViewById(R.id.business_number);
		appNumber = (TextView) findViewById(R.id.app_number);
		orderPrice = (TextView) findViewById(R.id.order_price);
		orderTerm = (TextView) findViewById(R.id.order_term);
		orderTitle = (TextView) findViewById(R.id.order_title);
		orderImage = (ImageView) findViewById(R.id.order_image);

		// Pending orders (PayStatus 0) are rendered later, after initData has checked the server
		// and the pay cache.
		if (order.PayStatus != 0) {
			showData();
		}
	}

	/**
	 * 展示数据
	 */
	private void showData() {
		if (order != null) {
			// The cache may already record status 1 while the order does not, meaning the payment
			// finished earlier. In that case the order is marked paid, the change is persisted and
			// isPaySuccess is set so the caller is told.
			if (payCache != null) {
				if (payCache.getOrderStatus() == 1 && order.PayStatus != 1) {
					order.PayStatus = 1;
					isPaySuccess = true;
					updateOrderStatus();
				}
			} else {
				// With no cache yet, one is created from the order so that a later payment has a
				// record to update.
				payCache = PayUtils.saveCache(this, order);
			}
			// Cash is reset on every call because order may have been replaced by the server's
			// copy.
			payCache.setCash(order.Cash);
			showStatusButton();
			orderNumber.setText(order.getOrderNumber());
			if (TextUtils.isEmptyString(order.PayBank)) {
				payType.setText(R.string.order_pay_method_empty);
			} else {
				payType.setText(order.PayBank);
			}
			orderTime.setText(order.getDate());
			businessNumber.setText(order.getBusinessNumber());
			appNumber.setText(order.getAppNumber());
			SpannableStringBuilder spannable = new SpannableStringBuilder(moneyMark + order.getPrice());
			// The size span covers indexes 0 to moneyMark.length(), which is only the sign: a
			// price of "30" shows as the yen sign at 10sp followed by "30" at the view's own size.
			spannable.setSpan(new AbsoluteSizeSpan(DipAndPx.sp2px(this, 10)), 0, moneyMark.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
			orderPrice.setText(spannable);
			orderTerm.setText(order.getTerm());
			orderTitle.setText(order.getTitle());

			bitmapUtils.display(orderImage, order.getImagePath());

		}
	}

	private void updateOrderStatus() {
		PayUtils.updateOrderStatus(this, payCache);
	}

	/**
	 * 显示不同的操作状态 0:待支付;1:支付成功;-1中断交易
	 */
	private void showStatusButton() {
		// These defaults (black text, white strip, no button drawable, empty text) stay in place
		// for any status other than 0, 1 or -1.
		int orderDetailButtonBackground = 0;
		int buttonTextColor = getResources().getColor(R.color.black);
		int orderButtonLinearLayoutBackground = R.color.white;
		String string = "";
		// Status 0 gets a coloured strip with white pay-now text. Statuses 1 and -1 keep the white
		// strip and get the success or closed drawable.
		if (order.getStatus() == 0) {
			string = getString(R.string.pay_immediately);
			buttonTextColor = getResources().getColor(R.color.white);
			orderButtonLinearLayoutBackground = R.color.pay_dialog_title_background;
		} else if (order.getStatus() == 1) {
			string = getString(R.string.trade_success);
			orderDetailButtonBackground = R.drawable.trade_success;
		} else if (order.getStatus() == -1) {
			string = getString(R.string.trade_close);
			orderDetailButtonBackground = R.drawable.trade_close;
		}
		orderButtonLayout.setBackgroundResource(orderButtonLinearLayoutBackground);
		ViewTool.setTextColorDrawable(orderStatusButton, buttonTextColor, orderDetailButtonBackground);
		orderStatusButton.setText(string);
	}

	/**
	 * 监听
	 */
	protected void initListener() {
		myTitle.setOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The result is set before finishing so that a successful payment reaches the
				// caller.
				setResult();
				finish();
			}
		});

		// Only a pending order gets a pay click handler and a server refresh. The round dialog
		// opened here is closed in initData on both of its branches.
		if (order != null && order.getStatus() == 0) {
			orderButtonLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startToPay();
				}
			});

			RoundDialog.showRoundProcessDialog(this);
			initData();
		}
	}

	/**
	 * 获取支付缓存订单后查询其是否支付成功
	 */
	private void initData() {
		// This can return null, in which case showData creates a new cache.
		payCache = PayUtils.findCache(this, Long.valueOf(order.LineId));
		if (user != null) {
			payFuncation.getOrderDetail(user.getToken(), order.LineId, new RequestResultCallBack() {

				@Override
				public void onResult(int result, Object object) {
					RoundDialog.cancelRoundDialog();
					// A null reply or a false Result keeps the intent's order. showData runs
					// either way, so the screen is filled even when the request fails.
					if (object != null) {
						OrderModel.OrderResult orderResult = (OrderModel.OrderResult) object;
						if (orderResult.Result) {
							order = orderResult.Item;
						}
					}
					showData();
				}
			});
		} else {
			RoundDialog.cancelRoundDialog();
			showData();
		}
	}

	/**
	 * 开始支付操作，按订单的支付方式分别处理
	 */
	private void startToPay() {
		// Any other PaySN value does nothing.
		if (order.PaySN == 1002) {
			alipay(payCache);
		} else if (order.PaySN == 1003) {
			wxPay(payCache);
		} else if (order.PaySN == 1001) {
			// The 1001 path first creates a fresh order on the server and only then starts paying.
			addOrder();
		}

	}

	private void wxPay(PayCacheModel payCache) {
		// Built once with the cache current at that time, then reused on later taps.
		if (wxTools == null) {
			wxTools = new WXTools(this, payCache);
		}
		wxTools.startToWXPay(order.LineId,order.PackageName);
	}

	private void unionPay(PayCacheModel payCache) {
		if (unionTools == null) {
			unionTools = new UnionTools(this, payCache);
		}
		unionTools.startToUnionPay(order);
	}

	private void addOrder() {
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadingTip("正在生成订单...");
		loadingDialog.showDialog();

		// Re-sends the order's package id and type, its pay code as a string and its bank to get a
		// new order record.
		payFuncation.addOrder(MyApplication.getInstance().getCurrentUser().getToken(), order.PackageId, order.PackageType, String.valueOf(order.PaySN), order.PayBank, new RequestResultCallBack() {

			@Override
			public void onResult(int result, Object object) {
				try {
					// A reply that is not a String, or one that fails to parse, lands in the catch
					// and shows the failure dialog.
					OrderModel.OrderResult parseToObject = JasonParsons.parseToObject((String) object, OrderModel.OrderResult.class);
					if (parseToObject != null) {
						if (parseToObject.Result && parseToObject.Item != null) {
							// The new order replaces the current one, so later showData and
							// setResult calls use it.
							order = parseToObject.Item;
							payCache = PayUtils.saveCache(OrderDetail.this, order);
							// Cleared so that unionPay builds a UnionTools holding the new order's
							// cache.
							unionTools = null;
							unionPay(payCache);
						} else {
							showToastDialog();
						}
					} else {
						showToastDialog();
					}
				} catch (Exception e) {
					showToastDialog();
				}
				// Reached on every path, including after an exception.
				loadingDialog.dismissDialog();
			}
		});
	}

	private void showToastDialog() {
		PayToastDialog payToastDialog = new PayToastDialog(OrderDetail.this, "订单生成失败", "亲,程序员哥哥不给力哦,请再来一遍", null, "确定");
		payToastDialog.showDialog();
	}

	private void alipay(PayCacheModel payCache) {
		AliTools aliTools = new AliTools(payCache, this);
		// The amount is passed as the string form of Cash, and the third argument is null.
		aliTools.pay(order.LineId, order.PackageName, null, String.valueOf(order.Cash));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Only request code 10 is forwarded, and only when addOrder has created a UnionTools.
		if (requestCode == 10) {
			if (data != null && unionTools != null) {
				unionTools.onActivityResult(requestCode, resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示支付结果，成功时更新订单状态并刷新界面
	 * 
	 * @param isSuccess
	 * @param payCache
	 */
	public void showPayToastDialog(boolean isSuccess, PayCacheModel payCache) {
		// On success the order is marked paid locally and rendered again, so the status strip
		// switches to the success style. The result dialog is shown for both outcomes.
		if (isSuccess) {
			order.PayStatus = 1;
			isPaySuccess = true;
			showData();
		}
		PayUtils.showPayToastDialog(this, isSuccess, payCache);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key repeats are ignored so the result is set once; super then handles the back press as
		// usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setResult() {
		// When no payment succeeded nothing is set, so the caller gets the activity's default
		// cancelled result and keeps its old row.
		if (isPaySuccess) {
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("detail", order);
			setResult(RESULT_OK, intent);
		}
	}

	// 解绑广播接收器
	@Override
	protected void onDestroy() {
		// The receiver belongs to wxTools and is unregistered only when wxPay created one.
		if (wxTools != null && wxTools.receiver != null) {
			unregisterReceiver(wxTools.receiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// onPause and onStop both close this dialog so it is not left showing while the activity
		// is hidden.
		if (wxTools != null && wxTools.loadingDialog != null) {
			wxTools.loadingDialog.dismissDialog();
		}
		super.onStop();
	}

	@Override
	protected void onPause() {
		if (wxTools != null && wxTools.loadingDialog != null) {
			wxTools.loadingDialog.dismissDialog();
		}
		super.onPause();
	}
}
