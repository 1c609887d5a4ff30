/*
 * Confirms a finished registration and signs the new user in. init reads the phone number from the
 * intent and shows the account and the initial password, the last six digits of that number, as
 * styled HTML. The enter button runs doLogin, which completes the UserModel passed as the "msg"
 * extra and stores it as the current user. doLogin then starts push registration and a profile
 * request and, for teachers and leaders, loads cached limits, before opening WelcomeActivity with
 * action REGISTER and closing.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.WelcomeActivity;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccess extends BaseUMActivity implements View.OnClickListener {

    private MyTitler title;
    private TextView notice;
    private String number;
    /**
     * Kept as a field so the initUserinfo callback updates the same object that doLogin stored.
     */
    private UserModel userModel;

    @Override
    protected void onCreate() {
        setContentView(R.layout.register_success);
        init();
    }

    private void init() {
        notice = (TextView) findViewById(R.id.register_success_notice);
        number = getIntent().getStringExtra("phone");
        // number must be non-null and at least six characters long, since getText takes its last
        // six.
        notice.setText(getText(number));

        title = (MyTitler) findViewById(R.id.title_register_success);
        title.setTextViewText("注册成功");
        title.setOnBackListener(this);
        findViewById(R.id.register_success_enter).setOnClickListener(this);
    }

    private CharSequence getText(String number) {
        // For phone 12345678901, the substring covers indices 5 to 11 and yields 678901, shown in
        // green as the password.
        String result = "您的<font color=\"#34cb3a\">账号</font>为"
                + "<font color=\"#34cb3a\">" + number
                + "</font>，"
                + "<font color=\"#34cb3a\">密码</font>为"
                + "<font color=\"#34cb3a\">手机号码后六位("
                + number.substring(number.length() - 6, number.length()) + ")</font>，"
                + " 登录后记得及时修改密码";
        return Html.fromHtml(result);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_success_enter) {
            doLogin();
        }
    }

    /**
     * 登录
     */
    private void doLogin() {
        Intent intent = new Intent("com.norrozo.vi.ui.REGISTER");
        sendBroadcast(intent);
        userModel = (UserModel) getIntent().getSerializableExtra("msg");
        // The password is derived exactly as getText displays it, so the shown and stored values
        // match.
        userModel.setPassword(number.substring(number.length() - 6, number.length()));
        userModel.setAccount(number);
        userModel.setLoginType(0);
        userModel.setLogin(true);

        initPush(userModel);
        // The profile callback sets the picture and calls addUser and setCurrentUser again, so the
        // stored user is refreshed whenever that response arrives.
        initUserinfo(userModel.getToken(), userModel.getUserface());
        ViewTool.addUser(userModel);
        MyApplication.getInstance().setCurrentUser(userModel);

        BroadcastHelper.sendBroadcast("login", BroadcastHelper.RECONNECT);

        CountAppClickTask task = new CountAppClickTask();
        task.execute(this, "39");

        /**
         * 添加获取消息返回未读消息
         */
        SharedPreferences.addUnReadAdv(this);

        // Only teachers and leaders restore the cached send-object choices and input limit into
        // MyApplication statics.
        if (userModel.isTeacher() || userModel.isLeader()) {
            initHomeSchoolAuthor();
        }

        Intent intent1 = new Intent(this, WelcomeActivity.class);
        intent1.setAction("REGISTER");
        startActivity(intent1);
        finish();
    }

    private void initHomeSchoolAuthor() {
        // json holds a two-dimensional string array and str a single integer; when either cache
        // entry is empty, the matching static keeps its current value.
        String json = SharedPreferences.getChaceMainInfo(this, "send_object_choices_author");
        String str = SharedPreferences.getChaceMainInfo(this, "send_word_limit");
        Gson gson = new Gson();
        if (!TextUtils.isEmptyString(json)) {
            MyApplication.sendObjectChoices = gson.fromJson(json, new TypeToken<String[][]>() {
            }.getType());
        }
        if (!TextUtils.isEmptyString(str)) {
            MyApplication.maxInputLimit = gson.fromJson(str, Integer.class).intValue();
        }
    }

    private void initUserinfo(String token, final String userFace) {
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.setShowMessage(false);
        httpRequest.get(String.format(UrlConst.GetUserByToKen, token, "0"), UserMessageModel.UserMessageResult.class,
                new RequestResultCallBack() {

                    @Override
                    public void onResult(int st, Object obj) {
						/**
						 * ----1获取用户个人信息---模块
						 */
                        if (obj != null) {
                            UserMessageModel.UserMessageResult userMessageResult = (UserMessageModel.UserMessageResult) obj;
                            // st 0 means success; on a null result or any other st, nothing
                            // changes.
                            if (userMessageResult.st == 0) {
                                //头像
                                String userHead = userMessageResult.msg.PictureUrl;
                                userModel.setUserface(userHead);
                                MyApplication.getInstance().setCurrentUser(userModel);
                                ViewTool.addUser(userModel);
								/*
								 * 把用户头像返回给用户信息
								 */
                                userMessageResult.msg.PictureUrl = userHead;

                                // The whole profile response, including the picture, is cached as
                                // JSON under "userInfo".
                                SharedPreferences.addChaceMainInfo(RegisterSuccess.this,
                                        "userInfo", JasonParsons.parseToString(userMessageResult));
                            }
                        }
                    }
                });
    }

    /**
     * 注册推送
     */
    private void initPush(UserModel userModel) {
        // params[0] is sent as Token and params[1] as ChannelId; with null params, fewer than two
        // entries or a null user, no request is made.
        String[] params = SharedPreferences.getPushChannelId(this);
        if (params != null && params.length >= 2 && userModel != null) {
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("Token", params[0]);
            requestParams.addBodyParameter("UserId", userModel.getId() + "");
            requestParams.addBodyParameter("DeviceType", "1");
            requestParams.addBodyParameter("ChannelId", params[1]);

            HttpRequest httpRequest = new HttpRequest(MyApplication.context);
            httpRequest.post(UrlConst.REGISTER_PUSH_USER, requestParams, new RequestResultCallBack() {
                @Override
                public void onResult(int status, Object obj) {
                    try {
                        if (obj != null) {
                            JSONObject jsonObject = new JSONObject("" + obj);
                            // Only a true "result" is logged; false is silent, and a missing key
                            // throws JSONException, which is caught below.
                            if (jsonObject.getBoolean("result")) {
                                Log.i("GetMessageTipReceiver", "初始化成功");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
