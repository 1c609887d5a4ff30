/*
 * Lays out the sign-in calendar as a grid of chest cells joined into a path, and handles taps that
 * either sign in or spend points to sign in a missed day. getViews picks connector images,
 * backgrounds, gravity and margins for each cell from its position, treating the first cell, the
 * turn cells and the last cell specially. Each cell's SignDataModel is stored, together with its
 * position, as the tag of its chest image, and one shared listener passes taps to postReSign. The
 * context must be the SignIn screen: the adapter calls its postSign, reads and lowers its jifen
 * points total and updates its points label after a paid sign-in.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.CardModel;
import cn.norrozo.rrt.data.bean.SignBackModel;
import cn.norrozo.rrt.data.bean.SignDataModel;
import cn.norrozo.rrt.enums.SignChestType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.supersholar.SignIn;
import cn.norrozo.rrt.ui.widget.CardBuyPopup;
import cn.norrozo.rrt.ui.widget.SignSuccessPopup;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class SignGridAdapter extends BaseAdapter<SignDataModel> {

	/**
	 * Gap used for the turn cells' padding, extra height and offset; the 10 here is replaced in
	 * the constructor by 10dp in pixels.
	 */
	private int padding = 10;
	/**
	 * Chest cell height, 45dp in pixels after the constructor runs.
	 */
	private int size = 45;

	public SignGridAdapter(Context mContext, List<SignDataModel> list) {
		super(mContext, list);
		padding = DipAndPx.dip2px(mContext, 10);
		size = DipAndPx.dip2px(mContext, 45);
	}

	@Override
	public View getViews(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;

		// Cells given special styling change padding, gravity, margins and layout params that the
		// plain branch never resets, so such views are not recycled and a fresh view is inflated
		// instead.
		if (convertView != null && ((ViewHolder) convertView.getTag()).styled) {
			convertView = null;
		}
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_sign_in, null);
			vHolder.background = (LinearLayout) convertView
					.findViewById(R.id.item_sign_in);
			vHolder.imageView = (ImageView) convertView
					.findViewById(R.id.sign_date);
			vHolder.layout = (FrameLayout) convertView
					.findViewById(R.id.layout_sign_in);
			vHolder.gravity = (FrameLayout) convertView
					.findViewById(R.id.layout_sign_gravity);
			vHolder.left = (ImageView) convertView.findViewById(R.id.sign_bg_one);
			vHolder.right = (ImageView) convertView.findViewById(R.id.sign_bg_two);
			vHolder.top = (ImageView) convertView.findViewById(R.id.sign_bg_three);
			vHolder.bottom = (ImageView) convertView.findViewById(R.id.sign_bg_four);
			vHolder.dianLayout = (RelativeLayout) convertView.findViewById(R.id.layout_sign_dian_gravity);
			vHolder.bigImage = (ImageView) convertView.findViewById(R.id.sign_date_big);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Assumed styled until the straight-cell branch below clears it; position 0 keeps it true.
		vHolder.styled = true;
		// Position 0 starts the path and shows only the right connector.
		if (position > 0) {
			// 6/20、7/21 为上方转弯处，13/27、14/28 为下方转弯处
			if (position == 6 || position == 20 || position == 7
					|| position == 21) {
				if (position == 6 || position == 20) {
					vHolder.top.setVisibility(View.GONE);
					vHolder.left.setVisibility(View.VISIBLE);
					vHolder.bottom.setVisibility(View.VISIBLE);
					vHolder.right.setVisibility(View.GONE);
					vHolder.layout.setBackgroundResource(R.drawable.shape_bg_sign_right_top);
				} else {
					vHolder.top.setVisibility(View.GONE);
					vHolder.left.setVisibility(View.GONE);
					vHolder.bottom.setVisibility(View.VISIBLE);
					vHolder.right.setVisibility(View.VISIBLE);
					vHolder.layout.setBackgroundResource(R.drawable.shape_bg_sign_left_top);
				}

				// Top turns pin the chest to the top and lengthen the layout by one padding, so
				// with the defaults the cell is 45dp + 10dp = 55dp tall.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vHolder.gravity.getLayoutParams();
				if (lp != null) {
					lp.gravity = Gravity.TOP;
				}

				vHolder.gravity.setLayoutParams(lp);
				vHolder.background.setPadding(0, padding, 0, 0);

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vHolder.layout.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(size + padding));
				} else {
					layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
					layoutParams.height = (size + padding);
				}
				
				layoutParams.gravity = Gravity.TOP;
				vHolder.layout
						.setLayoutParams(layoutParams);
				FrameLayout.LayoutParams layoutp = (FrameLayout.LayoutParams) vHolder.dianLayout
						.getLayoutParams();
				if (layoutp != null) {
					// Shifts the dot layout up by one padding, matching the top padding given to
					// the background.
					layoutp.setMargins(0, -padding, 0, 0);
				}
				vHolder.dianLayout.setLayoutParams(layoutp);
			} else if (position == 13 || position == 27 || position == 14
					|| position == 28) {
				// Bottom turns mirror the top-turn handling: BOTTOM gravity, bottom padding, the
				// same 55dp height and a negative bottom margin on the dot layout.
				if (position == 13 || position == 27) {
					vHolder.top.setVisibility(View.VISIBLE);
					vHolder.left.setVisibility(View.VISIBLE);
					vHolder.bottom.setVisibility(View.GONE);
					vHolder.right.setVisibility(View.GONE);
					vHolder.layout.setBackgroundResource(R.drawable.shape_bg_sign_right_bottom);
				} else {
					vHolder.top.setVisibility(View.VISIBLE);
					vHolder.left.setVisibility(View.GONE);
					vHolder.bottom.setVisibility(View.GONE);
					vHolder.right.setVisibility(View.VISIBLE);
					vHolder.layout.setBackgroundResource(R.drawable.shape_bg_sign_left_bottom);
				}

				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vHolder.gravity.getLayoutParams();
				if (lp != null) {
					lp.gravity = Gravity.BOTTOM;
				}

				vHolder.gravity.setLayoutParams(lp);
				vHolder.background.setPadding(0, 0, 0, padding);

				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vHolder.layout.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							(size + padding));
				} else {
					layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
					layoutParams.height = (size + padding);
				}
				
				layoutParams.gravity = Gravity.BOTTOM;
				vHolder.layout
						.setLayoutParams(layoutParams);
			
				FrameLayout.LayoutParams layoutp = (FrameLayout.LayoutParams) vHolder.dianLayout
						.getLayoutParams();
				if (layoutp != null) {
					layoutp.setMargins(0, 0, 0, -padding);
				}
				vHolder.dianLayout.setLayoutParams(layoutp);
			} else {
				// Straight cells change only connector visibility, so styled is cleared and their
				// views may be recycled by later cells.
				vHolder.top.setVisibility(View.GONE);
				vHolder.left.setVisibility(View.VISIBLE);
				vHolder.bottom.setVisibility(View.GONE);
				vHolder.right.setVisibility(View.VISIBLE);
				vHolder.styled = false;
			}
			
			// With exactly 28 days, cell 27 is the last one and gets the bottom end shape in place
			// of its turn shape; it keeps styled true from the turn branch.
			if(position == 27 && getCount() == 28){
				vHolder.layout.setBackgroundResource(R.drawable.shape_bg_sign_bottom);
			}else if(position > 27 && position == getCount() - 1){
				vHolder.layout.setBackgroundResource(R.drawable.shape_bg_sign_right);
				vHolder.styled = true;
			}
		} else {
			vHolder.top.setVisibility(View.GONE);
			vHolder.left.setVisibility(View.GONE);
			vHolder.bottom.setVisibility(View.GONE);
			vHolder.right.setVisibility(View.VISIBLE);
			vHolder.layout.setBackgroundResource(R.drawable.shape_bg_sign_left);
		}
		
		SignDataModel signData  = list.get(position);
		// The position is written onto the model so postReSign can find the previous day from the
		// tag alone.
		signData.position = position;
		// Big chests use a separate image view; the other view is hidden so a recycled cell never
		// shows both chests.
		if (signData.BoxType == SignChestType.CHEST_BIG.getValue()){
			vHolder.bigImage.setImageResource(SignChestType.getResouceId(signData.BoxType, signData.Status));
			vHolder.imageView.setVisibility(View.GONE);
			vHolder.bigImage.setVisibility(View.VISIBLE);
			
			vHolder.bigImage.setTag(signData);
			vHolder.bigImage.setOnClickListener(onClickListener);
		} else {
			vHolder.imageView.setVisibility(View.VISIBLE);
			vHolder.bigImage.setVisibility(View.GONE);
			
			vHolder.imageView.setImageResource(SignChestType.getResouceId(signData.BoxType, signData.Status));
			vHolder.imageView.setTag(signData);
			vHolder.imageView.setOnClickListener(onClickListener);
		}
		
		return convertView;
	}
	
	/**
	 * Missed days that allow re-signing go to the retroactive endpoint; any other model, including
	 * an already signed one, uses the plain sign endpoint.
	 */
	private String getUrl(SignDataModel model){
		if(model.IsAllow && !model.Status){
			return UrlConst.POST_Retroactive_Sign;
		}
		return UrlConst.POST_Sign;
	}

	protected void postReSign(View v){
		// A view without a model tag is ignored.
		SignDataModel model = (SignDataModel) v.getTag();
		if(model != null){
			int position = model.position;
			// Days must be signed in order: a tap on any cell after the first does nothing while
			// the previous day is still unsigned.
			if(position != 0){
				SignDataModel upModel = list.get(position - 1);
				// 判断上一个是否签到
				if(!upModel.Status){
					return ;
				}
			}
			
			// The work is delegated to the SignIn screen; the cast fails if the adapter was built
			// with another Context.
			if(model.ReSigninPay == 0){
				// 签到或补签 0为今天签到
				SignIn signIn = (SignIn) context;
				signIn.postSign();
			}else{
				//判断积分是否足够
				SignIn signIn = (SignIn) context;
				// For example, 15 points against a cost of 20 shows the not-enough-points notice;
				// a paid cell that is already signed or not allowed falls through with no action.
				if (signIn.jifen < model.ReSigninPay) {
					showPopup();
				} else {
					if(!model.Status && model.IsAllow){
						showReSignPopup(v,model);
					}
				}
			}
		}
	}
	
	
	/**
	 * One listener instance is shared by every chest image, and the day comes from the tapped
	 * view's tag.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			postReSign(v);
		}
	} ;

	/**
	 * The confirmation popup shows the cost; confirming dismisses it and posts the userId of the
	 * application's current user.
	 */
	private void showReSignPopup(final View view, final SignDataModel signDataModel) {
		View viewLayout = LayoutInflater.from(context).inflate(
				R.layout.popup_card_buy, null);
		final CardBuyPopup popup = new CardBuyPopup(viewLayout,
				"补签需要花费" + signDataModel.ReSigninPay + "积分", "补签", ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, false);

		popup.setOnCardBuyClickListener(new CardBuyPopup.onCardBuyClickListener() {
					@Override
					public void OnClickBuy(CardModel model) {
						popup.dismiss();
						HttpRequest request = new HttpRequest(context);
						RequestParams params = new RequestParams();
						params.addBodyParameter(
								"userId",
								""
										+ MyApplication.getInstance()
												.getSuperSholarUser().UserId);
						request.post(getUrl(signDataModel), params,
								new RequestResultCallBack() {
									@Override
									public void onResult(int code, Object object) {
										// A blank reply counts as a failed sign-in.
										if (TextUtils.isEmptyString("" + object)) {
											Toast.showShortToast(context, "补签失败！");
										} else {
											try {
												// Any exception while parsing or reading the result,
												// such as a null result or box, lands in the catch
												// and shows the failure toast.
												SignBackModel.SignBaclResult result = JasonParsons.parseToObject("" + object, SignBackModel.SignBaclResult.class);
												// On status 200 the SignIn screen is told about the
												// day, and points drop by the cost minus the box's
												// integral reward: with cost 20 and reward 5, jifen
												// falls by 15 and the label shows the new total.
												if (result.status == 200) {
													((SignIn)context).notifyData(signDataModel);
													view.setTag(signDataModel);
													((SignIn)context).jifen = ((SignIn)context).jifen - (signDataModel.ReSigninPay - result.box.integral);
													((SignIn)context).jifenTotal
														.setText("积分  " + ((SignIn)context).jifen);
													// Then the reward box is shown.
													showPropPopup(result.box);
												} else {
													Toast.showShortToast(context,
															result.msg);
												}
											} catch (Exception e) {
												e.printStackTrace();
												Toast.showShortToast(context, "补签失败！");
											}

										}
									}

								});
					}
				});

		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAtLocation(viewLayout, Gravity.CENTER, 0, 0);
		}
	}
	
	
	/**
	 * Shows a SignSuccessPopup for the returned box, centred on the screen.
	 */
	private void showPropPopup(SignBackModel box) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_sign_sccuess, null);
		final SignSuccessPopup popup = new SignSuccessPopup(context	,view, box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Notice for too few points; its single button only closes it.
	 */
	private void showPopup() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_card_buy, null);
		final CardBuyPopup popup = new CardBuyPopup(view, "积分不足！", "知道了",
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		
		popup.setOnCardBuyClickListener(new CardBuyPopup.onCardBuyClickListener() {
					@Override
					public void OnClickBuy(CardModel model) {
						popup.dismiss();
					}
				});

		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	private class ViewHolder {
		private LinearLayout background;// 背景
		private FrameLayout layout;// 整个布局
		private ImageView imageView;// 宝箱
		private ImageView bigImage;// 大宝箱
		private FrameLayout gravity;// 重心
		private ImageView left;// 左显示
		private ImageView right;// 右显示
		private ImageView top;// 上显示
		private ImageView bottom;// 下显示
		private RelativeLayout dianLayout;// 点布局
		/**
		 * True when the cell received layout changes beyond connector visibility; getViews then
		 * refuses to recycle this view.
		 */
		private boolean styled;
	}
}
