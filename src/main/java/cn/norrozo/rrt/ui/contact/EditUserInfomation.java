/*
 * Edits one field of the user's profile. The launching intent names the field by key and supplies
 * its current value, the prompt text, the title and the UserInfoModel to update. On confirm,
 * updateInfo rejects empty or unchanged input. Next, isLegalAndUpdateUserInfo checks the value for
 * its key and writes it into the model, and only then is the change sent through
 * ContactFunction.updateUserInfomation. A successful reply returns the model to the caller with
 * RESULT_OK and closes the screen. A failure keeps the screen open and shows a toast.
 */
package cn.norrozo.rrt.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UserInfoModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ContactFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

/***
 * 个人资料编辑页面
 */
public class EditUserInfomation extends BaseUMActivity implements View.OnClickListener {
    // 用户资料实体模型
    UserInfoModel userInfoModel;
    // 参数key
    String paramsKey;
    // 参数名
    public static final String PARAMS_KEY = "key";
    // 参数名
    public static final String PARAMS_VALUE = "value";
    // 用户资料模型
    public static final String USER_INFO_MODEL = "user_info";
    // 昵称key
    public static final String KEY_NICK = "NickName";
    // 简介key
    public static final String KEY_INTRO = "Introduction";
    // 邮箱key
    public static final String KEY_EMAIL = "AccountEmail";
    // QQkey
    public static final String KEY_QQ = "QQ";
    // 手机号key
    public static final String KEY_MOBILE = "Mobile";
    // 地址key
    public static final String KEY_NOW_AREA_CODE = "NowAreaCode";
    // 性别key
    public static final String KEY_GENDER = "Gender";
    // 生日key
    public static final String KEY_BIRTHDAY = "Birthday";
    public static final String TIP = "tip";
    public static final String TITLE = "title";
    // 参数value
    String paramsValue;
    // 编辑用户资料标题控件
    private MyTitler myTitler;
    // 提示标题
    private TextView inputNotice;
    // 输入内容控件
    private EditText content;
    // 提示内容
    String tip;
    // 标题
    String title;

    @Override
    protected void onCreate() {
        setContentView(R.layout.edit_user_infomation);
        init();
        initView();
    }

    // 初始化
    private void init() {
        Intent intent = getIntent();
        paramsKey = intent.getStringExtra(PARAMS_KEY);
        paramsValue = intent.getStringExtra(PARAMS_VALUE);
        // This is the model that isLegalAndUpdateUserInfo writes into and resultIntent hands back.
        // It must be present whenever the key names a field that gets written.
        userInfoModel = (UserInfoModel) intent.getSerializableExtra(USER_INFO_MODEL);
        tip = intent.getStringExtra(TIP);
        title = intent.getStringExtra(TITLE);
    }

    private void initView() {
        inputNotice = (TextView) findViewById(R.id.txt_pde_ts);
        content = (EditText) findViewById(R.id.et_pde);
        findViewById(R.id.personal_info_edit_cancel).setOnClickListener(this);
        findViewById(R.id.personal_info_edit_ensure).setOnClickListener(this);
        myTitler = (MyTitler) findViewById(R.id.mytitler_personaldetailedit);
        // With the title's back arrow hidden, the cancel button is the on-screen way to close
        // without saving.
        myTitler.setHideBack();
        initInfo();
    }

    // 初始化提示,标题,输入框
    private void initInfo() {
        inputNotice.setText(tip);
        myTitler.setTextViewText(title);
        content.setText(paramsValue);
        if (!TextUtils.isEmptyString(paramsValue)) {
            // Puts the cursor after the prefilled text. It is skipped when the value is empty.
            content.setSelection(paramsValue.length());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.personal_info_edit_ensure) { // 确认
            updateInfo();
        } else if (id == R.id.personal_info_edit_cancel) { // 取消
            finish();
        }
    }

    /**
     * 更新用户资料
     */
    private void updateInfo() {
        String value = content.getText().toString();
        // Empty input and unchanged input both keep focus on the box and send nothing.
        if (TextUtils.isEmptyString(value)) {
            Toast.makeText(getApplicationContext(), "修改信息不能为空,请输入要修改的内容", Toast.LENGTH_SHORT).show();


            content.requestFocus();
            content.setFocusable(true);
        }
        else if (value.equals(paramsValue)) {
            Toast.makeText(getApplicationContext(), "内容未修改!", Toast.LENGTH_SHORT).show();
            content.requestFocus();
            content.setFocusable(true);
        }
        // 信息合法性验证
        else if (isLegalAndUpdateUserInfo(value)) {
            MyApplication myApplication = MyApplication.getInstance();
            if (myApplication != null) {
                UserModel user = myApplication.getCurrentUser();
                // userId stays null when there is no current user. The spinner and the request
                // happen only when isEmptyString reports a non-empty id.
                String userId = null;
                if (user != null) {
                    userId = String.valueOf(user.getId());
                }
                if (!TextUtils.isEmptyString(userId)) {
                    ContactFunction contactFunction = new ContactFunction(this);
                    RoundDialog.showRoundProcessDialog(EditUserInfomation.this);
                    contactFunction.updateUserInfomation(userId, paramsKey, value, new RequestResultCallBack() {

                        @Override
                        public void onResult(int code, Object object) {
                            RoundDialog.cancelRoundDialog();
                            try {
                                // A null reply makes toString throw. That, and any parse error, is
                                // caught and reported as a failure, just like a nonzero st.
                                ResultModel result = JasonParsons.parseToObject(object.toString(), ResultModel.class);
                                if (result.getSt() == 0) {
                                    Toast.makeText(getApplicationContext(), "更新用户资料成功", Toast.LENGTH_SHORT).show();
                                    // The result is set before finish so the calling screen
                                    // receives it.
                                    resultIntent();
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), "更新用户资料失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(), "更新用户资料失败", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                }
            }
        }
    }

    /**
     * 返回修改结果
     */
    private void resultIntent() {

        Intent intent = new Intent();
        // Returns the same model instance that validation updated, now holding the new value.
        intent.putExtra(USER_INFO_MODEL, userInfoModel);

        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * 合法性验证并更新用户资料回调
     */
    private boolean isLegalAndUpdateUserInfo(String value) {
        // Each key maps to one model field; the Mobile key writes AccountMobile. A key that
        // matches none of the branches changes nothing and still passes.
        if (KEY_NICK.equals(paramsKey)) {
            userInfoModel.NickName = value;
        } else if (KEY_INTRO.equals(paramsKey)) {
            userInfoModel.Introduction = value;
        } else if (KEY_EMAIL.equals(paramsKey)) {
            if (TextUtils.matcherEmail(value)) {
                userInfoModel.AccountEmail = value;
            } else {
                Toast.makeText(getApplicationContext(), "邮箱格式不合法", Toast.LENGTH_LONG).show();
                return false;
            }
        } else if (KEY_QQ.equals(paramsKey)) {
            try {
                // The QQ value must parse as a long. "12345" passes, while "12a" or a 20-digit
                // number throws and is rejected before the model changes.
                Long.parseLong(value);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "请输入正确QQ号码", Toast.LENGTH_LONG).show();
                return false;
            }
            userInfoModel.QQ = value;
        } else if (KEY_MOBILE.equals(paramsKey)) {

            if (TextUtils.matcherMobileNum(value)) {
                userInfoModel.AccountMobile = value;
            } else {
                Toast.makeText(getApplicationContext(), "手机号格式不合法", Toast.LENGTH_LONG).show();
                return false;
            }

        } else if (KEY_NOW_AREA_CODE.equals(paramsKey)) {
            userInfoModel.NowAreaCode = value;
        } else if (KEY_GENDER.equals(paramsKey)) {

        } else if (KEY_BIRTHDAY.equals(paramsKey)) {
            userInfoModel.Birthday = value;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics calls, paired in onResume and onPause, record the time spent on this
        // page.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
