/*
 * Composes a class notice from a title and a body and posts both with the current user's id and
 * token. Only an empty body is refused up front. A progress dialog covers the request; a reply
 * whose "result" is 1 closes the screen with ClassNoticeActivity.RESPONSE_PUBLISHED_CODE, and any
 * other outcome leaves it open with a retry toast.
 */
package cn.norrozo.rrt.ui.desk;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

/**
 * 发布班级通知: a title and a text body posted to UrlConst.CLASSNOTICESEND (the endpoint the
 * detail screen posts replies to, here without a messageId). On result 1 the list screen gets
 * ClassNoticeActivity.RESPONSE_PUBLISHED_CODE and reloads.
 */
public class ClassNoticeSendActivity extends BaseUMActivity {

	private EditText et_title;
	private EditText et_content;

	@Override
	protected void onCreate() {
		setContentView(R.layout.classnotice_send);
		MyTitler myTitler = (MyTitler) findViewById(R.id.mytitler_classnotice_send);
		myTitler.setTextViewText("发布班级通知");
		myTitler.setOnBackListener(this);
		et_title = (EditText) findViewById(R.id.et_title_classnotice_send);
		et_content = (EditText) findViewById(R.id.et_content_classnotice_send);
		findViewById(R.id.btn_send_classnotice_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the trimmed body is checked; the title may be empty.
				if (TextUtils.isEmptyString(et_content.getText().toString().trim())) {
					Toast.makeText(ClassNoticeSendActivity.this, "请输入文字内容", Toast.LENGTH_SHORT).show();
				} else {
					send();
				}
			}
		});
	}

	private void send() {
		UserModel model = MyApplication.getInstance().getCurrentUser();
		RequestParams params = new RequestParams();
		// Appending "" turns the Editable into a String; the text is sent untrimmed.
		params.addBodyParameter("title", et_title.getText() + "");
		params.addBodyParameter("body", et_content.getText() + "");
		params.addBodyParameter("sendUserId", model.getId() + "");
		params.addBodyParameter("token", model.getToken());
		// Shown before posting and cancelled first thing in the callback, whatever the outcome.
		RoundDialog.showRoundProcessDialog(this);
		new HttpRequest(this).post(UrlConst.CLASSNOTICESEND, params, new RequestResultCallBack() {
			@Override
			public void onResult(int isConnectNet, Object object) {
				RoundDialog.cancelRoundDialog();
				try {
					// "" + object turns a null reply into "null", which fails to parse and falls
					// through to the failure toast.
					if (new JSONObject("" + object).getInt("result") == 1) {
						setResult(ClassNoticeActivity.RESPONSE_PUBLISHED_CODE);
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached for a result other than 1, for unparseable replies and for any answer
				// regardless of isConnectNet.
				Toast.makeText(ClassNoticeSendActivity.this, "发送失败，请重试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
