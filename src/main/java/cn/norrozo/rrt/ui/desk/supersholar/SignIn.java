/*
 * Shows a daily sign-in screen: it fetches the user's sign-in entries and points, reorders them
 * for a grid, and lets the user post one sign-in. The list field is shared by the fetch, both
 * notifyData methods and every adapter built over it. isSigned is set from the server's today flag
 * and after a successful post, and it stops postSign from sending again. The sign button and the
 * back image swap visibility, so only one shows at a time.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.SignGridAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.SignDataModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 签到页面
 * 
 */
public class SignIn extends BaseUMActivity implements View.OnClickListener {
	private GridView gridView;
	private ImageView image, imageBack;
	public int jifen;
	public TextView jifenTotal;
	private List<SignDataModel> list = new ArrayList<SignDataModel>();
	private long userId;
	/**
	 * Public and starts false, so a tap on the sign button before the list fetch returns posts at
	 * once.
	 */
	public boolean isSigned = false;

	@Override
	protected void onCreate() {
		setContentView(R.layout.supersholar_sign_in);
		jifenTotal = (TextView) findViewById(R.id.sign_in_jifen);
		gridView = (GridView) findViewById(R.id.sign_in_grade);
		TextView title = (TextView) findViewById(R.id.supersholar_title_name);
		title.setText(getResources().getString(R.string.sign));
		findViewById(R.id.supersholar_title_back).setOnClickListener(this);
		image = (ImageView) findViewById(R.id.sign_in_click);
		imageBack = (ImageView) findViewById(R.id.sign_in_click_back);
		image.setOnClickListener(this);
		imageBack.setOnClickListener(this);
		userId = MyApplication.getInstance().getSuperSholarUser().UserId;
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.supersholar_title_back:
		// The back image only becomes visible once signed, so after signing a tap on it closes the
		// screen.
		case R.id.sign_in_click_back:
			finish();
			break;
		case R.id.sign_in_click:
			postSign();
			break;
		default:
			break;
		}
	}

	public void postSign() {
		if (!isSigned) {
			HttpRequest httpRequest = new HttpRequest(SignIn.this);
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", userId + "");
			httpRequest.post(UrlConst.POST_Sign, params, new RequestResultCallBack() {
				@Override
				public void onResult(int status, Object data) {
					// The response is turned into text before this check; a body that cannot be
					// parsed as JSON reaches the catch below and shows the same failure message.
					if (TextUtils.isEmptyString(data + "")) {
						Toast.showShortToast(SignIn.this, "签到失败！");
					}else{
						try {
							JSONObject result;
							result = new JSONObject(data + "");
							// A response without status 200 shows no message and leaves isSigned
							// false, so the button can be tapped again.
							if (result.has("status") && result.getInt("status") == 200) {
								Toast.showShortToast(SignIn.this, "签到成功！");
								image.setVisibility(View.GONE);
								imageBack.setVisibility(View.VISIBLE);
								isSigned = true;
								notifyData();
							}
						} catch (JSONException e) {
							Toast.showShortToast(SignIn.this, "签到失败！");
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	private void notifyData() {
		// Walks the list in its displayed, reordered order and marks the first entry that is
		// unsigned but allowed as signed, then rebuilds the adapter.
		for (SignDataModel signDataModel : list) {
			if (!signDataModel.Status && signDataModel.IsAllow) {
				signDataModel.Status = true;
				signDataModel.IsAllow = false;
				break;
			}
		}
		gridView.setAdapter(new SignGridAdapter(this, list));
	}

	public void notifyData(SignDataModel model) {
		for (SignDataModel signDataModel : list) {
			// Compares ReSigninPay with ==, changes only the first match, then rebuilds the
			// adapter over the same list.
			if (signDataModel.ReSigninPay == model.ReSigninPay) {
				signDataModel.Status = true;
				signDataModel.IsAllow = false;
				break;
			}
		}
		gridView.setAdapter(new SignGridAdapter(this, list));
	}

	private void initData() {
		RoundDialog.showRoundProcessDialog(this);
		HttpRequest httpFunc = new HttpRequest(this);
		httpFunc.get(UrlConst.GET_Sign_List + userId, SignDataModel.SignDataResult.class,
				new RequestResultCallBack() {
					@Override
					public void onResult(int status, Object data) {
						// Dismissed before any branch so the dialog closes on failure as well as
						// on success.
						RoundDialog.cancelRoundDialog();
						if (data == null) {
							Toast.showShortToast(SignIn.this, "获取失败");
						} else {
							SignDataModel.SignDataResult signDataResult = (SignDataModel.SignDataResult) data;
							if (signDataResult.status == 200) {
								if (signDataResult.today) {
									image.setVisibility(View.GONE);
									imageBack.setVisibility(View.VISIBLE);
								} else {
									image.setVisibility(View.VISIBLE);
									imageBack.setVisibility(View.GONE);
								}
								jifen = signDataResult.integral;
								isSigned = signDataResult.today;
								// Cleared before refilling so a repeated fetch does not duplicate
								// entries.
								list.clear();
								list.addAll(sortList(signDataResult.list));
								SignGridAdapter adapter = new SignGridAdapter(SignIn.this, list);
								gridView.setAdapter(adapter);
								jifenTotal.setText("积分  " + signDataResult.integral);
							} else {
								Toast.showShortToast(SignIn.this, "获取失败");
							}
						}
					}
				});
	}

	/**
	 * 重新排序展示：每14个一组，后7个倒序
	 * @param rows
	 */
	private List<SignDataModel> sortList(List<SignDataModel> rows) {
		if(rows==null || rows.size()==0)return rows;
		// Number of full groups of 14; for 30 rows total is 2 and 2 rows remain.
		int total = rows.size()/14;
		List<SignDataModel> lastList = new ArrayList<SignDataModel>();
		for(int k=0;k<total;k++){
			for(int i=0;i<14;i++){
				if(i<7){
					lastList.add(rows.get(k*14+i));
				}else{
					// For i from 7 to 13 the offset 14-i+6 runs from 13 down to 7, so a group
					// 0..13 comes out as 0..6 then 13..7.
					lastList.add(rows.get(14*k+(14-i+6)));
				}
			}
		}
		int last = rows.size()%14;
		for(int j=0;j<last;j++){
			if(j<7){
				lastList.add(rows.get(total*14+j));
			}else{
				// A trailing partial group reverses only its entries past the seventh: with 10
				// left, j 7, 8 and 9 take offsets 9, 8 and 7.
				lastList.add(rows.get(total*14+(last-j+6)));
			}
		}
		return lastList;
	}
}
