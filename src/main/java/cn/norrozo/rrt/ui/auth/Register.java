/*
 * Collects a name, phone number and role, validates them and sends a registration request; on
 * success it opens RegisterSuccess with the phone number and the parsed user. onCreate calls
 * initView before initData because initData fills inputPhone and needs the views already found.
 * Tapping one of three role layouts resets all three with initRole, then highlights the chosen one
 * and stores its UserType value in userRole. Focus changes swap the background drawables of the
 * two input rows so the focused row looks active.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends BaseUMActivity implements View.OnFocusChangeListener{

	private EditText inputName;
	private EditText inputPhone;

	private LinearLayout nameLayout;
	private LinearLayout phoneLayout;

	private ImageView teacherIcon;
	private ImageView parentIcon;
	private ImageView studentIcon;
	
	private TextView teacherText;
	private TextView parentText;
	private TextView studentText;
	
	private MyTitler title;

	/**
	 * -1 means no role chosen yet; submitRegistor accepts only values above 0.
	 */
	private int userRole = -1;

	/**
	 * Initial padding values for the role labels, replaced in initData by DipAndPx.dip2px results
	 * for 10 and 5.
	 */
	private int left = 10;
	private int  top = 5;

	@Override
	protected void onCreate() {
		setContentView(R.layout.register);
		initView();
		initData();
	}

	private void initData(){
		left = DipAndPx.dip2px(this,10);
		top = DipAndPx.dip2px(this,5);
		initPhoneNum();
	}

	private void initPhoneNum() {

		// Pre-fills the phone field with the number the telephony service reports; when
		// getLine1Number gives null or an empty string, the field stays empty.
		TelephonyManager phoneMgr=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		if (phoneMgr!=null) {
			String phone = phoneMgr.getLine1Number();
			if(!TextUtils.isEmptyString(phone)){
				inputPhone.setText(phone);
			}
		}
	}

	private void initView(){

		title = (MyTitler) findViewById(R.id.title_registor);
		title.setTextViewText(getResources().getString(R.string.registor));
		title.setOnBackListener(this);

		inputName = (EditText) findViewById(R.id.input_registor_name);
		inputPhone = (EditText) findViewById(R.id.input_registor_phone);

		teacherIcon = (ImageView) findViewById(R.id.role_teacher_icon);
		parentIcon = (ImageView) findViewById(R.id.role_parent_icon);
		studentIcon = (ImageView) findViewById(R.id.role_studnet_icon);

		teacherText = (TextView) findViewById(R.id.role_teacher_text);
		parentText = (TextView) findViewById(R.id.role_parent_text);
		studentText = (TextView) findViewById(R.id.role_studnet_text);

		nameLayout = (LinearLayout) findViewById(R.id.layout_registor_name);
		phoneLayout = (LinearLayout) findViewById(R.id.layout_registor_phone);

		initOnclick();
	}

	private void initOnclick(){
		// All four click targets share this activity's onClick, which dispatches by view id.
		findViewById(R.id.layout_role_teacher).setOnClickListener(this);
		findViewById(R.id.layout_role_parent).setOnClickListener(this);
		findViewById(R.id.layout_role_studnet).setOnClickListener(this);
		findViewById(R.id.registor_ensure).setOnClickListener(this);

		inputName.setOnFocusChangeListener(this);
		inputPhone.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_role_teacher:
			teacherChecked();
			break;
		case R.id.layout_role_parent:
			parentChecked();
			break;
		case R.id.layout_role_studnet:
			studentChecked();
			break;
		case R.id.registor_ensure:
			submitRegistor();
			break;
			
		default:
			break;
		}
	}
	
	private void teacherChecked(){
		// initRole runs first so a new choice clears the previous highlight. Padding is set again
		// after setBackgroundResource because a new background drawable can replace the view's
		// padding.
		initRole();
		userRole = UserType.Teacher.getValue();
		teacherIcon.setImageResource(R.drawable.teacher_checked);
		teacherText.setTextColor(Color.WHITE);
		teacherText.setBackgroundResource(R.drawable.shape_registor_role_checked);
		teacherText.setPadding(left,top,left,top);
	}
	
	private void parentChecked(){
		initRole();
		userRole = UserType.Parent.getValue();
		parentIcon.setImageResource(R.drawable.parent_checked);
		parentText.setTextColor(Color.WHITE);
		parentText.setBackgroundResource(R.drawable.shape_registor_role_checked);
		parentText.setPadding(left,top,left,top);
	}
	
	private void studentChecked(){
		initRole();
		userRole = UserType.Student.getValue();
		studentIcon.setImageResource(R.drawable.student_checked);
		studentText.setTextColor(Color.WHITE);
		studentText.setBackgroundResource(R.drawable.shape_registor_role_checked);
		studentText.setPadding(left,top,left,top);
	}
	
	/**
	 * Resets every role icon and label to the unselected look; it leaves userRole alone, which the
	 * caller then overwrites.
	 */
	private void initRole(){
		
		teacherIcon.setImageResource(R.drawable.teacher_normal);
		parentIcon.setImageResource(R.drawable.parent_normal);
		studentIcon.setImageResource(R.drawable.student_normal);
		
		teacherText.setTextColor(getResources().getColor(R.color.bg_title));
		teacherText.setBackgroundResource(R.drawable.shape_registor_role_normal);
		teacherText.setPadding(left,top,left,top);
		parentText.setTextColor(getResources().getColor(R.color.bg_title));
		parentText.setBackgroundResource(R.drawable.shape_registor_role_normal);
		parentText.setPadding(left,top,left,top);
		studentText.setTextColor(getResources().getColor(R.color.bg_title));
		studentText.setBackgroundResource(R.drawable.shape_registor_role_normal);
		studentText.setPadding(left,top,left,top);
	}
	


	private void submitRegistor() {
		// Concatenating with "" turns the Editable into a String.
		final String name = inputName.getText() + "";
		final String phone = inputPhone.getText() + "";

		// Checks run in order, so a blank field is reported first, then an over-long name, and the
		// role last. For example, a nine-letter name gets the length message even when no role is
		// chosen.
		if (TextUtils.isEmptyString(name) || TextUtils.isEmptyString(phone)) {
			Toast.showShortToast(this, "姓名和手机号不能为空");
		} else if (name.length() > 6) {
			Toast.showShortToast(this, "姓名长度不能超过6个字符");
		} else if (userRole <= 0) {
			Toast.showShortToast(this, "必须选择角色");
		} else {
			submitRegistor(name, phone);
		}
	}

	private void submitRegistor(final String name, final String phone) {
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("username",name);
		params.addBodyParameter("phone",phone);
		params.addBodyParameter("role","" + userRole);

		HttpRequest httpRequest = new HttpRequest(this);
		// The name and phone are URI-encoded into the GET_Registor format together with the role,
		// and this URL is what the GET sends; a space in the name, for example, goes out as %20.
		String url = String.format(UrlConst.GET_Registor,Uri.encode(name),Uri.encode(phone),userRole+"");
		httpRequest.get(url, null, new RequestResultCallBack() {

			@Override
			public void onResult(int status, Object obj) {
				// The dialog is dismissed first so it closes on every outcome, parse errors
				// included.
				dialog.dismissDialog();
				if (TextUtils.isEmptyString("" + obj)) {
					Toast.showShortToast(Register.this, "注册失败");
				} else {
					try {
						JSONObject jsonObject = new JSONObject("" + obj);
						// A response without a status field is treated as a failure and its msg is
						// shown.
						if (!jsonObject.has("status")) {
							Toast.showShortToast(Register.this, jsonObject.getString("msg"));
						} else {
							int status1 = jsonObject.getInt("status");
							// Only status 0 counts as success. The msg field is turned into a user
							// object by JasonParsons.getCurrentUser and passed as the "msg" extra
							// with the raw phone, which RegisterSuccess uses for the account and
							// password.
							if (status1 == 0) {
								Intent intent = new Intent(Register.this, RegisterSuccess.class);
								intent.putExtra("phone", phone);
								intent.putExtra("msg", JasonParsons.getCurrentUser(Register.this, jsonObject.getString("msg")));
								startActivity(intent);
								finish();
							} else {
								Toast.showShortToast(Register.this, jsonObject.getString("msg"));
							}
						}
					} catch (JSONException e) {
						// Malformed JSON or a missing msg field ends here with a generic error
						// toast.
						Toast.showShortToast(Register.this, "注册出现错误");
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// hasFocus is not checked, so the swap runs whenever either field gains or loses focus.
		switch (v.getId()) {
		case R.id.input_registor_name:
			nameLayout.setBackgroundResource(R.drawable.bg_input);
			phoneLayout.setBackgroundResource(R.drawable.cursor_normal);
			break;
		case R.id.input_registor_phone:
			nameLayout.setBackgroundResource(R.drawable.cursor_normal);
			phoneLayout.setBackgroundResource(R.drawable.bg_input);
			break;

		default:
			break;
		}
	}
	
	

}
