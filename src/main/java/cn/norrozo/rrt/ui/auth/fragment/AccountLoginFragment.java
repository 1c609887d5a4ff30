/*
 * Runs the account-and-password login form: it prefills the fields from saved accounts and the
 * current user, shows each field's clear button only when that field is focused and not empty, and
 * drops down a popup of saved accounts under the name row while rotating the arrow. The users list
 * filled by getAllAccount feeds both the prefill and the popup, and the two focus flags stop
 * text-change handling from touching the clear buttons until a field has changed focus. doLogin
 * sends the credentials through LoginTask behind a loading dialog, and a UserModel result opens
 * HomeActivity and finishes the host activity.
 */
package cn.norrozo.rrt.ui.auth.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.norrozo.rrt.adapter.LoginUserChoiceAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.data.task.LoginTask;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.WebNormalActivity;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.ui.widget.LoginUserChoicePopupPanel;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginFragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener,TextWatcher{
	private Context context;
	private EditText inputName;
	private EditText inputPwd;
	private LinearLayout loginUserChoice;
	private LinearLayout loginUserNameRelative;
	private LinearLayout loginUserNameClear;
	private LinearLayout loginUserPasswordClear;
	/**
	 * Content layout for the account popup, inflated once on the first open and then reused; it is
	 * separate from the fragment root built in onCreateView.
	 */
	private View view;
	private boolean isGetOverUserNameFocus = false;
	private boolean isGetOverPWDFocus = false;
	/**
	 * Saved accounts, reassigned on every getAllAccount call; the popup panel receives whichever
	 * list is held when the panel is first created.
	 */
	private ArrayList<UserModel> users;
	private LoginUserChoicePopupPanel loginUserChoicePopupPanel;
	
	public Context getContext() {
		return context;
	}
	/**
	 * A context set before onCreateView is kept; otherwise initView falls back to the host
	 * activity.
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_login_account,null);
		initView(view);
		return view;
	}
	private void initView(View view) {
		if(context == null){
			context = getActivity();
		}
		// The flags are reset before initData fills in the fields, so that programmatic text does
		// not make the clear buttons appear.
		isGetOverUserNameFocus = false;
		isGetOverPWDFocus = false;
		inputName = (EditText)view.findViewById(R.id.input_username);
		inputPwd = (EditText)view.findViewById(R.id.input_pwd);
		loginUserChoice = (LinearLayout)view.findViewById(R.id.login_user_choice);
		// Made visible here, but getAllAccount in initData hides it again when no saved account
		// exists.
		loginUserChoice.setVisibility(View.VISIBLE);
		loginUserNameRelative = (LinearLayout) view.findViewById(R.id.login_user_relative);
		loginUserNameClear = (LinearLayout)view.findViewById(R.id.login_user_name_clear);
		loginUserPasswordClear = (LinearLayout)view.findViewById(R.id.login_user_pwd_clear);
		loginUserChoice.setOnClickListener(this);
		loginUserNameClear.setOnClickListener(this);
		loginUserPasswordClear.setOnClickListener(this);
		inputName.setOnFocusChangeListener(this);
		inputName.addTextChangedListener(this);
		inputPwd.setOnFocusChangeListener(this);
		inputPwd.addTextChangedListener(this);
		view.findViewById(R.id.click_forget).setOnClickListener(this);
		initData();
	}
	/**
	 * 切换用户选择时的动画
	 * @param isShowOrHide
	 */
	private void userChoiceAnima(boolean isShowOrHide){
		ObjectAnimator objectAnimator;
		if(isShowOrHide){
			// Opening turns 0 to 180 and closing turns 180 to 360, so after one full cycle the
			// arrow sits at 360, which looks the same as 0.
			objectAnimator = ObjectAnimator.ofFloat(loginUserChoice, "rotation", 0,180);
		}else{
			objectAnimator = ObjectAnimator.ofFloat(loginUserChoice, "rotation", 180,360);
		}
		objectAnimator.setDuration(500);
		objectAnimator.start();
	}
	private void initData() {
		// The current user's account and password are filled in only when at least one saved
		// account exists.
		if(getAllAccount()){
			UserModel model =  MyApplication.getInstance().getCurrentUser();
			if(model!=null){
				inputName.setText(model.getAccount());
				inputPwd.setText(model.getPassword());
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.login_user_choice:
				openOrCloseUserChoice();
			break;
			case R.id.login_user_name_clear:
				inputName.getText().clear();
			break;
			case R.id.login_user_pwd_clear:
				inputPwd.getText().clear();
			break;
			case R.id.click_forget:
				forgetPassword();
				break;
		}
	}
	void forgetPassword(){
		Activity a = getActivity();
		// Does nothing once the fragment is detached, so startActivity is never reached without a
		// host.
		if(a==null||!this.isAdded()){
			return;
		}
		Intent i = new Intent(a,WebNormalActivity.class);
		i.putExtra("url", UrlConst.FindPassword);
		startActivity(i);
	}
	/**
	 * 打开关闭用户列表
	 */
	private void openOrCloseUserChoice(){
		// The opening rotation runs on every call; when this call ends by dismissing the panel,
		// the dismiss listener starts the closing rotation.
		userChoiceAnima(true);
		if(view==null){
			view = LayoutInflater.from(context).inflate(R.layout.login_user_choice_popup, null);
		}
		if(loginUserChoicePopupPanel==null){
			// Built lazily on the first click, and its width is taken from the name row as
			// measured at that moment.
			loginUserChoicePopupPanel = new LoginUserChoicePopupPanel(context, view,users,loginUserNameRelative.getMeasuredWidth());
			loginUserChoicePopupPanel.setOnItemClickUserListener(new LoginUserChoicePopupPanel.OnItemClickUserListener() {
				@Override
				public void onItemClickUser(UserModel user) {
					if(user!=null){
						inputName.setText(user.getAccount());
						inputPwd.setText(user.getPassword());
					}
				}
			});
			loginUserChoicePopupPanel.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					userChoiceAnima(false);
				}
			});
			loginUserChoicePopupPanel.setArraysEmptyCallback(new LoginUserChoiceAdapter.ArraysEmptyCallback() {
				@Override
				public void arraysEmptyCallback() {
					// When the adapter reports an empty list, the saved accounts are read again;
					// if none remain, both fields are cleared, and getAllAccount has already
					// hidden the arrow.
					if(!getAllAccount()){
						inputName.getText().clear();
						inputPwd.getText().clear();
					}
				}
			});
		}
		if(loginUserChoicePopupPanel.isShowing()){
			loginUserChoicePopupPanel.dismiss();
		}else{
			loginUserChoicePopupPanel.showAsDropDown(loginUserNameRelative, 0, 0);
		}	
	}
	/**
	 * 获得所有账号
	 */
	private boolean getAllAccount(){
		boolean result = false;
		MyApplication myApplication = MyApplication.getInstance();
		if(myApplication!=null){
			users = myApplication.getAllAccount();
			if(users!=null&&users.size()>0){
				result = true;
			}
		}
		// INVISIBLE rather than GONE, so the arrow keeps its space in the row.
		loginUserChoice.setVisibility(result?View.VISIBLE:View.INVISIBLE);
		return result;
	}
	/**
	 * 添加或移除RelativeLayout的属性
	 * @param isAddOrRemove
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void addOrRemoveRule(boolean isAddOrRemove){
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams ) loginUserNameClear.getLayoutParams();
		if(isAddOrRemove){
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}else{
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1){
				layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}else{
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			}
		}
	}
	private void startToTabMain(){
		Activity a = getActivity();
		if(a==null||!this.isAdded()){
			return;
		}
		Intent intent = new Intent(a, HomeActivity.class);
		startActivity(intent);
		finish();
	}
	private void finish(){
		getActivity().finish();
	}
	
	public void doLogin(){
		// Concatenating with an empty string turns the Editable into a String that is never null.
		String userName = inputName.getText()+"";
		String passWord = inputPwd.getText()+"";
		// If either field is empty, a toast is shown and no request is made.
		if("".equals(userName)||"".equals(passWord)){
			Toast.makeText(context, R.string.notice_username_null, Toast.LENGTH_SHORT).show();
			return ;
		}
		final LoadingDialog loading = new LoadingDialog(getActivity());
		loading.setLoadingTip(getResources().getString(R.string.login_loading));
		loading.showDialog();
		new LoginTask(context, userName, passWord, new RequestResultCallBack() {
			@Override
			public void onResult(int requestCode, Object object) {
				loading.dismissDialog();
				if (object instanceof UserModel){
					startToTabMain();
				}else {
					toast((String)object);
				}
			}
		});
	}
	void toast(String msg){
		cn.norrozo.rrt.utils.Toast.showShortToast(context,msg);
	}
	
	/**
	 * A "result" key takes precedence over "status", and 0 means success. On success, "msg" holds
	 * the user JSON. For any other status, or a JSONException, nothing is stored and the round
	 * dialog is cancelled; a JSONException also shows a failure toast.
	 */
	protected void startToTabMain(Object object,final String account,final String pwd) {
		try {
			// A null result becomes the string "null", which JSONObject rejects, so that case ends
			// in the failure toast.
			JSONObject json = new JSONObject(""+object);
			int status;
			// For example, {"result":0,"status":1,"msg":"{...}"} is read as status 0, which is
			// success.
			if (json.has("result")){
				 status = json.getInt("result");
			}else{
				 status = json.getInt("status");
			}
			String msg = json.getString("msg");
			if (status == 0) {
				MyApplication.getInstance().getCurrentUser();
				UserModel user;
				user = JasonParsons.getCurrentUser(msg);
				user.setPassword(pwd);
				user.setAccount(account);
				user.setLoginType(1);
				user.setLogin(true);
				MyApplication.getInstance().setCurrentUser(user);
				new CountAppClickTask().execute(context, "39");
				SharedPreferences.addUnReadAdv(context);
				
				// The user has already been stored as current at this point; an id of 0 shows the
				// not-activated toast and returns without saving the account or navigating.
				if(user.getId()==0){
					Toast.makeText(context, "用户未激活", Toast.LENGTH_SHORT).show();
					RoundDialog.cancelRoundDialog();
					return;
				}
				ViewTool.addUser(user);
				startToTabMain();
			}
		} catch (JSONException e) {
			toast("登录失败");
		}
		// This runs after navigation, after a non-zero status, and after a JSONException; the id-0
		// path cancels the dialog itself before returning.
		RoundDialog.cancelRoundDialog();
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// One listener serves both fields; the view id picks the matching clear button, and the
		// flag is set on both gaining and losing focus.
		int id = v.getId();
		View closeView = null;
		if(id == R.id.input_username){
			closeView = loginUserNameClear;
			isGetOverUserNameFocus = true;
		}else if(id == R.id.input_pwd){
			closeView = loginUserPasswordClear;
			isGetOverPWDFocus = true;
		}
		isEditText(v, hasFocus, closeView);
	}
	/**
	 * 得到焦点后的处理
	 * @param v
	 * @param hasFocus
	 * @param closeView
	 */
	private void isEditText(View v, boolean hasFocus,View closeView) {
		// The clear button is visible only when the field is focused and not empty; an empty field
		// always hides it.
		if(v instanceof EditText){
			int length = ((EditText) v).getText().length();
			if(length!=0){
				showOrHideCloseView(closeView,hasFocus);
			}else{
				showOrHideCloseView(closeView,false);
			}
		}
	}
	/**
	 * 显示或隐藏关闭视图
	 * @param closeView
	 * @param isShow
	 */
	private void showOrHideCloseView(View closeView,boolean isShow){
		if(isShow){
			closeView.setVisibility(View.VISIBLE);
		}else{
			closeView.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		affterChange(s);
	}
	/**
	 * 文本改变后处理
	 * @param s
	 */
	private void affterChange(Editable s){
		Editable userNameEditable = inputName.getText();
		Editable pwdEditable = inputPwd.getText();
		// afterTextChanged receives the field's own Editable, so comparing identity with each
		// field's getText() tells which field changed.
		int lenght = s.length();
		View closeView = null;
		if(s==userNameEditable){
			if(!isGetOverUserNameFocus){
				return;
			}
			closeView = loginUserNameClear;
		}else if(s==pwdEditable){
			if(!isGetOverPWDFocus){
				return;
			}
			closeView = loginUserPasswordClear;
		}
		boolean isShow = lenght!=0?true:false;
		// When the button is already visible and text remains, nothing needs changing; in every
		// other case the visibility follows whether the text is empty.
		if(closeView.getVisibility()==View.VISIBLE&&isShow){
			return;
		}
		showOrHideCloseView(closeView, isShow);
	}
}
