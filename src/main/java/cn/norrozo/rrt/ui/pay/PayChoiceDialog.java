/*
 * Lets the user pick a payment method for a package and starts that payment. setPayWays keeps only
 * method ids 1001, 1002 and 1003. loadingDialog builds a titled list with one clickable row per
 * method, and a click dismisses the dialog and reports the row's position and MethodId to the item
 * listener. The default listener creates an order on the server for packageId and packageType,
 * saves a pay cache for it, and hands the new order to alipay, wxPay or unionPay by method id. The
 * WXTools and UnionTools instances are kept between payments and can be read or supplied from
 * outside through their getters and setters.
 */
package cn.norrozo.rrt.ui.pay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.OrderModel;
import cn.norrozo.rrt.data.bean.pay.PayCacheModel;
import cn.norrozo.rrt.data.bean.pay.PayWayModel;
import cn.norrozo.rrt.data.business.PayFuncation;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.pay.ali.AliTools;
import cn.norrozo.rrt.ui.pay.union.UnionTools;
import cn.norrozo.rrt.ui.pay.weixin.WXTools;
import cn.norrozo.rrt.ui.widget.dialog.BaseDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.pay.PayUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class PayChoiceDialog extends BaseDialog {
	/**
	 * Called with (null, row view, position, MethodId). Replacing it through
	 * setOnItemClickListener also drops the order creation done by payItemClick.
	 */
	protected AdapterView.OnItemClickListener onItemClickListener;
	private String title = "选择支付方式";
	private int titleBackgroudResource = R.drawable.shape_orange;
	private int contentTextRightImageResource = R.drawable.pay_dialog_right_arrow;
	/**
	 * Holds a colour value rather than a resource id: the constructor resolves both of these
	 * fields through getColor.
	 */
	private int titleTextColorResource;
	private int contentTextColorResource;
	private List<PayWayModel> payWays;
	private String packageId;
	private String packageType;
	private PayFuncation payFuncation;
	private WXTools wxTools;
	private UnionTools unionTools;
	private int titleGravity = android.view.Gravity.LEFT;

	public PayChoiceDialog(Context context) {
		super(context);
		titleTextColorResource = context.getResources().getColor(R.color.white);
		contentTextColorResource = context.getResources().getColor(R.color.pay_dialog_title_background);
		// Installs the order-creating listener as the default.
		setOnItemClickListener(payItemClick);
		payFuncation = new PayFuncation(context);
	}

	public WXTools getWxTools() {
		return wxTools;
	}

	public void setWxTools(WXTools wxTools) {
		this.wxTools = wxTools;
	}

	public UnionTools getUnionTools() {
		return unionTools;
	}

	public void setUnionTools(UnionTools unionTools) {
		this.unionTools = unionTools;
	}

	public String getPackageType() {
		return packageType;
	}

	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}

	public List<PayWayModel> getPayWays() {
		return payWays;
	}

	public void setPayWays(List<PayWayModel> payWays) {
		// Filters into a new list, so null input gives an empty list and the caller's list is not
		// kept. For example, ids 1001, 1004, 1003 leave 1001 and 1003, in that order.
		List<PayWayModel> newPayWays = new ArrayList<PayWayModel>();
		if (payWays != null) {
			for (PayWayModel payWayModel : payWays) {
				if (payWayModel.MethodId == 1002L || payWayModel.MethodId == 1003L || payWayModel.MethodId == 1001L) {
					newPayWays.add(payWayModel);
				}
			}
		}
		this.payWays = newPayWays;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	/**
	 * 
	 * @param context
	 * @param payWays
	 */
	public PayChoiceDialog(Context context, List<PayWayModel> payWays) {
		this(context);
		setPayWays(payWays);
	}

	@Override
	protected void loadingDialog(View view) {
		LinearLayout contentLinear = (LinearLayout) view.findViewById(R.id.content_linear);
		// With no pay ways, nothing is added and content_linear stays empty.
		if (payWays != null && payWays.size() != 0) {

			// A 15dp padding shared by the title and every row.
			int padding = DipAndPx.dip2px(context, 15);

			// 创建主View
			LinearLayout centerLayout = new LinearLayout(context);
			LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			centerLayout.setOrientation(LinearLayout.VERTICAL);
			centerLayout.setLayoutParams(centerParams);
			centerLayout.setBackgroundResource(R.drawable.shape_white);

			// 创建标题View
			LinearLayout titleLayout = new LinearLayout(context);
			titleLayout.setPadding(padding, padding, padding, padding);
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleLayout.setLayoutParams(titleParams);
			titleLayout.setGravity(titleGravity);
			titleLayout.setBackgroundResource(titleBackgroudResource);
			TextView titleView = new TextView(context);
			titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			titleView.setText(title);
			titleView.setTextColor(titleTextColorResource);
			titleView.setTextSize(16);
			titleLayout.addView(titleView);

			// 创建数据View
			int length = payWays.size();
			// A single params object for the text and a single one for the arrow are shared by all
			// rows.
			RelativeLayout.LayoutParams textRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			textRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams imageRelativeParams = null;
			// A zero resource means no arrow view is added to the rows.
			if (contentTextRightImageResource != 0) {
				imageRelativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				imageRelativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			for (int i = 0; i < length; i++) {
				// 创建行View
				RelativeLayout choiceLayout = new RelativeLayout(context);
				choiceLayout.setPadding(padding, padding, padding, padding);
				choiceLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				// The last row, which is the only row when length is 1, uses the bottom-edged
				// selector; every other row uses the plain one.
				if (length == 1) {
					choiceLayout.setBackgroundResource(R.drawable.selector_color_white_plain_bottom);
				} else {
					if (i == length - 1) {
						choiceLayout.setBackgroundResource(R.drawable.selector_color_white_plain_bottom);
					} else {
						choiceLayout.setBackgroundResource(R.drawable.selector_color_white);
					}
				}

				TextView choiceText = createTextView(textRelativeParams, payWays.get(i).MethodName, contentTextColorResource, 0);
				choiceLayout.addView(choiceText);
				if (contentTextRightImageResource != 0) {
					// An empty text view carrying only the arrow drawable, placed at the row's
					// right edge by its params.
					TextView rightText = createTextView(imageRelativeParams, "", 0, contentTextRightImageResource);
					choiceLayout.addView(rightText);
				}
				// Copied into a final local so that each row's listener keeps its own index.
				final int finalI = i;
				choiceLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes before the listener runs, so it is already gone while
						// an order is being created.
						dismissDialog();
						if (onItemClickListener != null) {
							// MethodId travels as the id argument, which payItemClick uses as the
							// pay code.
							onItemClickListener.onItemClick(null, v, finalI, payWays.get(finalI).MethodId);
						}
					}
				});
				centerLayout.addView(choiceLayout);
				// A 1px grey divider follows every row except the last: three pay ways give rows
				// 0, 1 and 2 with two dividers between them.
				if (i != payWays.size() - 1) {
					View view2 = new View(context);
					view2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					view2.setBackgroundResource(R.color.line_gray);
					centerLayout.addView(view2);
				}
			}
			contentLinear.addView(titleLayout);
			contentLinear.addView(centerLayout);
		}
	}

	private TextView createTextView(ViewGroup.LayoutParams layoutParams, String text, int textColorResource, int textImageResource) {
		TextView choiceText = new TextView(context);
		choiceText.setLayoutParams(layoutParams);
		// Empty text leaves the view unstyled, as with the arrow view.
		if (!android.text.TextUtils.isEmpty(text)) {
			choiceText.setText(text);
			choiceText.setTextColor(contentTextColorResource);
			choiceText.setTextSize(14);
		}
		if (textImageResource != 0) {
			// The drawable goes in the text view's left slot.
			choiceText.setCompoundDrawablesWithIntrinsicBounds(textImageResource, 0, 0, 0);
		}
		return choiceText;
	}

	@Override
	protected void initLayout() {
		layoutResource = R.layout.choice_dialog;
		isOnTouchOutside = true;
	}

	@Override
	protected void dialogWindow(Window window) {
		window.setBackgroundDrawableResource(R.drawable.transparent_white);
	}

	public AdapterView.OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	private AdapterView.OnItemClickListener payItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position picks the name from the filtered payWays, and id is that row's
			// MethodId.
			addOrder(id, payWays.get(position).MethodName);
		}

	};

	private void addOrder(final long payId, String payName) {
		// Throws before any request is made when either value is null or empty, so both setters
		// must be called before a row is clicked.
		if (TextUtils.isEmpty(packageId) || TextUtils.isEmpty(packageType)) {
			throw new NullPointerException("业务与套餐的编号或类型不能为空");
		}
		final LoadingDialog loadingDialog = new LoadingDialog(context);
		loadingDialog.setLoadingTip("正在生成订单...");
		loadingDialog.showDialog();
		// Uses the current user's token. payId is sent as the pay code string and payName as the
		// bank field.
		payFuncation.addOrder(MyApplication.getInstance().getCurrentUser().getToken(), packageId, packageType, String.valueOf(payId), payName, new RequestResultCallBack() {

			@Override
			public void onResult(int result, Object object) {
				try {
					// A reply that is not a String, or one that fails to parse, goes to the catch
					// and shows the failure dialog.
					OrderModel.OrderResult parseToObject = JasonParsons.parseToObject((String) object, OrderModel.OrderResult.class);
					if (parseToObject != null) {
						if (parseToObject.Result && parseToObject.Item != null) {
							// payId is the method the user picked, not a value taken from the
							// reply.
							startToPay(parseToObject.Item, payId);
						} else {
							showToastDialog();
						}
					} else {
						showToastDialog();
					}
				} catch (Exception e) {
					showToastDialog();
				}
				// Runs on every path, including after an exception.
				loadingDialog.dismissDialog();
			}
		});
	}

	private void showToastDialog() {
		PayToastDialog payToastDialog = new PayToastDialog(context, "订单生成失败", "亲,程序员哥哥不给力哦,请再来一遍", null, "确定");
		payToastDialog.showDialog();
	}

	private void startToPay(OrderModel order, long id) {
		// Every new order gets its own saved cache, with cash set from the order before any
		// payment tool sees it.
		PayCacheModel payCache = PayUtils.saveCache(context, order);
		payCache.setCash(order.Cash);
		// With the default listener, ids can only be these three, because setPayWays keeps no
		// others.
		if (id == 1002L) {
			alipay(payCache, order);
		} else if (id == 1003L) {
			wxPay(payCache, order);
		} else if (id == 1001L) {
			unionPay(payCache, order);
		}
	}

	private void wxPay(PayCacheModel payCache, OrderModel order) {
		// Created on first use unless supplied through setWxTools, then reused for later payments
		// from this dialog, each handing it its own order's cache.
		if (wxTools == null) {
			wxTools = new WXTools(context, payCache);
		}
		wxTools.payCache = payCache;
		wxTools.startToWXPay(order.LineId,order.PackageName);
	}

	private void unionPay(PayCacheModel payCache, OrderModel order) {
		// Created on first use unless supplied through setUnionTools, then given the current
		// order's cache before each payment.
		if (unionTools == null) {
			unionTools = new UnionTools(context, payCache);
		}
		unionTools.setPayCache(payCache);
		unionTools.startToUnionPay(order);
	}

	private void alipay(PayCacheModel payCache, OrderModel order) {
		// A new AliTools for every payment; the amount is passed as the string form of Cash and
		// the third argument is null.
		AliTools aliTools = new AliTools(payCache, context);
		aliTools.pay(order.LineId, order.PackageName, null, String.valueOf(order.Cash));
	}

}
