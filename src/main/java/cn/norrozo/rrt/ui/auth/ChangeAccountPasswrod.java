/*
 * Changes the signed-in user's password. The submit button runs changePwd, which checks the fields
 * in order: all three filled, the new entries matching, length 6 to 18, only digits, letters and
 * underscore, and different from the old password. It stops at the first failure with a toast.
 * submitNewPwd then posts the user id with the old and new passwords. When the reply's st is 0,
 * updateCache writes the new password into the current user and moves that account to the front of
 * the saved account list, and the screen closes.
 */
package cn.norrozo.rrt.ui.auth;

import android.view.View;
import android.widget.EditText;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccountPasswrod extends BaseUMActivity {
	
	private EditText inputOldPwd;
	private EditText inputNewPwd;
	private EditText inputNewPwdRepeat;
	private MyTitler titler;
	
	private View.OnClickListener onClickToSubmit=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			changePwd();
		}
	};

	@Override
	protected void onCreate() {
		setContentView(R.layout.change_account_pwd);
		initView();
	}
	
	private void initView(){
		titler=(MyTitler)findViewById(R.id.title_change_account_pwd);
		titler.setOnBackListener(this);
		titler.setTextViewText("修改密码");
		
		inputOldPwd=(EditText)findViewById(R.id.input_oldpwd);
		inputNewPwd=(EditText)findViewById(R.id.input_newpwd);
		inputNewPwdRepeat=(EditText)findViewById(R.id.input_newpwd_repeat);
		
		findViewById(R.id.click_to_submit_newpwd).setOnClickListener(onClickToSubmit);
	}
	
	/**
	 * 修改密码
	 */
	private void changePwd(){
		String oldPwd=""+inputOldPwd.getText();
		String newPwd=""+inputNewPwd.getText();
		String reNewPwd=""+inputNewPwdRepeat.getText();
		if(TextUtils.isEmptyString(oldPwd)
				||TextUtils.isEmptyString(newPwd)
				||TextUtils.isEmptyString(reNewPwd)){
			Toast.showShortToast(this, "旧密码和新密码都必须输入");
			return;
		}
		if(!newPwd.equals(reNewPwd)){
			Toast.showShortToast(this, "两次密码输入不一致");
			return;
		}
		// For example, "abc12" (5 characters) fails here, while "abc_123" (7 characters) goes on
		// to the character check.
		if(newPwd.length()>18||newPwd.length()<6){
			Toast.showShortToast(this, "密码长度限制在6-18位");
			return;
		}
		if(!isLegital(newPwd)){
			Toast.showShortToast(this, "密码只能输入数字、字母、下划线");
			return;
		}
		// Equality with the old password is checked last, once the new password is known to be
		// well formed.
		if(oldPwd.equals(newPwd)){
			Toast.showShortToast(this, "新旧密码一致，不需要修改");
			return;
		}
		submitNewPwd(oldPwd,newPwd);
	}
	
	private void submitNewPwd(String oldPwd,final String newPwd){
		
		// The round dialog is cancelled at the top of the callback whatever the reply is.
		RoundDialog.showRoundProcessDialog(this);
		RequestParams params=new RequestParams();
		params.addBodyParameter("userId", ""+MyApplication.getInstance().getCurrentUser().getId());
		params.addBodyParameter("oldPwd", oldPwd);
		params.addBodyParameter("newPwd", newPwd);
		
		HttpRequest httpRequest=new HttpRequest(this);
		httpRequest.post(UrlConst.POST_ChangePassword, params, new RequestResultCallBack() {
			
			@Override
			public void onResult(int code, Object object) {
				RoundDialog.cancelRoundDialog();
				// A null reply or unparseable JSON leaves the screen open with no message.
				if(object!=null){
					try {
						JSONObject jsonObject=new JSONObject(object+"");
						// st of 0 means success. Any other value shows the server's msg text.
						int st=jsonObject.getInt("st");
						if(st==0){
							Toast.showShortToast(ChangeAccountPasswrod.this, "密码修改成功！");
							updateCache(newPwd);
							finish();
						}else{
							
							Toast.showShortToast(ChangeAccountPasswrod.this,jsonObject.getString("msg"));
						}
					} catch (JSONException e) {
						
					}
				}
			}
		});
	}
	
	/**
	 * 修改成功后,更新当前用户和账号列表缓存
	 */
	private void updateCache(String newPwd){
		UserModel userModel=MyApplication.getInstance().getCurrentUser();
		userModel.setPassword(newPwd);
		// The same object is set back, so the application's current user carries the new password.
		MyApplication.getInstance().setCurrentUser(userModel);
		
		ArrayList<UserModel> list=MyApplication.getInstance().GetAllAccount();
		// Only the first entry whose id matches the current user is removed. The updated user is
		// then inserted at index 0, so the changed account comes first.
		for(int i=0;i<list.size();i++){
			if(list.get(i).getId()==userModel.getId()){
				list.remove(i);
				break;
			}
		}
		list.add(0, userModel);
		
		MyApplication.getInstance().setAllAccount(list);
	}
	
	private boolean isLegital(String newPwd){
		// The ^ and $ anchors with + require the whole string to be one or more of these
		// characters. An empty string fails, though changePwd has already rejected it.
		Pattern pattern = Pattern.compile("^[0-9a-zA-Z_]+$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(newPwd);
		
		return matcher.matches();
	}
}
