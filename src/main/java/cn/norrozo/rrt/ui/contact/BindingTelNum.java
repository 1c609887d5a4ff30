/*
 * Lets the logged-in user submit a mobile number to bind to their account, and on success moves on
 * to the phone contacts screen. The OK button checks the typed number, then BindingPhone posts it
 * together with the user's token. The reply's "result" field decides between opening PhoneContacts
 * for a result and showing a failure toast. When PhoneContacts returns with request code 33, this
 * activity finishes as well.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingTelNum extends BaseUMActivity{
	private MyTitler myTitler;

	private EditText phoneNumberEdit;
	private Button ok;

	@Override
	protected void onRestart() {
		super.onRestart();
		// 设置头部背景颜色
		myTitler.setImageResource(((MyApplication) getApplication()).getTitleBackground());

	}

	@Override
	protected void onCreate() {
		setContentView(R.layout.bindingtelnum);
		initOthers();
		initTitler();
		initOkBtn();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code closes this screen. Code 33 is the request started only after a
		// successful bind.
		if (requestCode == 33) {
			finish();
		}
	}

	private void  initOthers(){
		phoneNumberEdit = (EditText) findViewById(R.id.phone_number_edit);
	}
	
	private void initTitler() {
		myTitler = (MyTitler) findViewById(R.id.mytitler_bindingtelnum);
		myTitler.setTextViewText(getResources().getString(R.string.add_phone_contacts));
		myTitler.setOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	private void initOkBtn(){
		ok= (Button) findViewById(R.id.btn_bindingtelnum);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phone = phoneNumberEdit.getText().toString();
				// 提交手机号
				if(TextUtils.matcherMobileNum(phone)){
					BindingPhone(phone);
				} else {
					Toast.showShortToast(BindingTelNum.this, "请输入合法的手机号");
				}
			}
		});
	}
	
	/*手机号绑定*/
	private void BindingPhone(String phone) {
		RoundDialog.showRoundProcessDialog(this);
		RequestParams params = new RequestParams();
		 // 附加参数
		 params.addBodyParameter("token", MyApplication.getInstance().getCurrentUser().getToken());
		 // 附加参数
		 params.addBodyParameter("phone", phone);
		 HttpRequest request = new HttpRequest(this);
		 request.post(UrlConst.BINDING_PHONE, params, new RequestResultCallBack() {
			 @Override
			 public void onResult(int code, Object object) {
				 // The dialog is dismissed first, so it closes on every reply, including failures
				 // and empty ones.
				 RoundDialog.cancelRoundDialog();
				 if (!TextUtils.isEmptyString("" + object)) {
					 try {
						 JSONObject result = new JSONObject("" + object);
						 // Success needs a "result" key equal to 1. A missing key or any other
						 // value shows the failure toast, and a reply that is not a JSON object
						 // ends in the catch block with the same toast.
						 if (result.has("result") && result.getInt("result") == 1) {
							 Intent intent=new Intent(BindingTelNum.this, PhoneContacts.class);
							 startActivityForResult(intent, 33);
						 }else{
							 Toast.showShortToast(BindingTelNum.this, "绑定失败!");
						 }

					 } catch (JSONException e) {
						 Toast.showShortToast(BindingTelNum.this, "绑定失败!");
						 e.printStackTrace();
					 }
				 }
			 }
		 });
	}
}
