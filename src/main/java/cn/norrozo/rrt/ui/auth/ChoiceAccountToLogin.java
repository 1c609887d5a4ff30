/*
 * Shows the accounts bound to a phone number and logs in with the one the user taps. onCreate
 * reads the phone and the serialized BindUserModel list from the "bundle" extra, masks the phone
 * and fills the list through BindUserAdapter. A tap sends a login request. On success the response
 * is parsed into the current user, and a second, quiet request refreshes the profile, registers
 * push and saves the account list; the screen then moves to TabMain. A null, failed or unparsable
 * login hands the same bundle to OrdinaryAndPhoneLogin and closes this screen.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.BindUserModel;
import cn.norrozo.rrt.data.bean.UserMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoiceAccountToLogin extends BaseUMActivity {
    private ListView listView;
    private MyTitler myTitler;
    private Bundle bundle;
    /**
     * Accounts from the "users" entry of the incoming bundle, shared by the adapter and the click
     * handler.
     */
    private List<BindUserModel> list;
    private String phone;
    private TextView phoneNumber;
    /**
     * Set in startToTabMain before initUserinfo is called, because the profile callback reads and
     * updates this field.
     */
    private UserModel currentUser;

    @Override
    protected void onCreate() {
        setContentView(R.layout.choice_account_to_login);
        myTitler = (MyTitler) findViewById(R.id.choice_account_contacts);
        myTitler.setTextViewText("登陆");
        myTitler.setHideBack();
        MyApplication.isUpdateMainInfo = -1;
        phoneNumber = (TextView) findViewById(R.id.choice_account_phone);
        listView = (ListView) findViewById(R.id.choice_account_list);
        Intent intent = getIntent();
        // Without the "bundle" extra the list stays empty and no click handler is attached.
        if (intent.hasExtra("bundle")) {
            bundle = intent.getBundleExtra("bundle");
            phone = bundle.getString("phone");
            // The phone must have at least 11 characters or substring throws; for example
            // 12345678901 becomes 123****8901.
            phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            phoneNumber.setText(phone);
            list = (List<BindUserModel>) bundle.getSerializable("users");
            listView.setAdapter(new BindUserAdapter(this, list));
            listView.setOnItemClickListener(OnItemClick);
            listView.setDividerHeight(0);
        }
    }

    private AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BindUserModel model = list.get((int) id);
            // The chosen entry's account is sent with a fixed string in place of a typed password.
            startToLogin(model.UserAccount, "YOUR_BIND_ACCOUNT_KEY");
        }
    };

    /**
     * 用户登陆
     *
     * @param account 用户账号
     * @param pwd     用户登陆密码
     */
    private void startToLogin(String account, final String pwd) {
        HttpRequest request = new HttpRequest(this);
        // The account and password are formatted into the login URL, and no result class is given,
        // so the callback treats the response as raw JSON text.
        request.get(String.format(UrlConst.getLogionByAccount, account, pwd), null, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                // A null response falls back to the ordinary login screen.
                if (object == null) {
                    startToLogin();
                    finish();
                } else {
                    startToTabMain(object + "", account, pwd);
                }
            }
        });
    }

    /**
     * 登陆成功，转到主界面
     */
    protected void startToTabMain(Object object, String account, String pwd) {
        try {
            // The status is read from "result" when that key is present, otherwise from "status".
            JSONObject jsonObject = new JSONObject(object + "");
            int status;
            if (jsonObject.has("result")) {
                status = jsonObject.getInt("result");
            } else {
                status = jsonObject.getInt("status");
            }
            String msg = jsonObject.getString("msg");

            // Only status 0 counts as success, and "msg" then holds the user payload passed to
            // JasonParsons.getCurrentUser.
            if (status == 0) {
                currentUser = JasonParsons.getCurrentUser(ChoiceAccountToLogin.this, msg);
                // The credentials just used, login type 1, the logged-in flag and the current time
                // are set on the user before it is published to MyApplication.
                currentUser.setPassword(pwd);
                currentUser.setAccount(account);
                currentUser.setLoginType(1);
                currentUser.setLogin(true);
                currentUser.setLoginTime(System.currentTimeMillis());
                // Starts the profile refresh with the new token and the head image known so far;
                // its callback later updates currentUser.
                initUserinfo(currentUser.getToken(), currentUser.getUserface());
                MyApplication.getInstance().setCurrentUser(currentUser);
                // 统计登录
                new CountAppClickTask().execute(ChoiceAccountToLogin.this, "39");
                BroadcastHelper.sendBroadcast("login", BroadcastHelper.RECONNECT);
                SharedPreferences.addUnReadAdv(ChoiceAccountToLogin.this);
                // An id of 0 shows the not-activated toast and keeps this screen open instead of
                // moving to TabMain.
                if (currentUser.getId() == 0) {
                    Toast.makeText(ChoiceAccountToLogin.this, "用户未激活", Toast.LENGTH_SHORT).show();
                } else {
                    StartToTabMain();
                }

            } else {
                // A non-zero status and a JSON error both hand over to the ordinary login screen.
                startToLogin();
            }
        } catch (JSONException e) {
            startToLogin();
            e.printStackTrace();
        }
    }

    /**
     * 再次获取用户信息
     */
    private void initUserinfo(String token, final String userFace) {
        HttpRequest request = new HttpRequest(this);
        request.setShowMessage(false);
        // Messages are switched off, so a failed refresh is silent; the token and "0" fill the
        // URL, and the response is parsed into UserMessageResult.
        request.get(String.format(UrlConst.GetUserByToKen, token, "0"), UserMessageModel.UserMessageResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                if (object != null) {
                    UserMessageModel.UserMessageResult result = (UserMessageModel.UserMessageResult) object;
                    // Only st 0 applies the data; otherwise currentUser keeps what the login
                    // response gave it.
                    if (result.st == 0) {
                        String userHead = result.msg.PictureUrl;
                        // The head image is replaced only when the new URL is non-empty and
                        // differs from the one known at login, and the changed user is then
                        // published again.
                        if (!TextUtils.isEmptyString(userHead) && !userHead.equals(userFace)) {
                            currentUser.setUserface(userHead);
                            MyApplication.getInstance().setCurrentUser(currentUser);
                        }
                        // Push registration is made only for users whose role is above 1.
                        if (currentUser.getUserrole() > 1) {
                            initPush(currentUser);
                        }
                        addUser(currentUser);
                        // The whole result is cached as text under "userInfo".
                        SharedPreferences.addChaceMainInfo(ChoiceAccountToLogin.this, "userInfo", JasonParsons.parseToString(result));
                    }
                }
            }
        });
    }

    /**
     * 绑定的手机错误跳转到正常登陆
     */
    private void startToLogin() {
        Intent inte = new Intent(this, OrdinaryAndPhoneLogin.class);
        // The bundle is passed on unchanged, so the next screen receives the same phone and
        // accounts.
        inte.putExtra("bundle", bundle);
        startActivity(inte);
        finish();
    }

    /**
     * 初始化推送服务
     */
    private void initPush(UserModel model) {
        String[] str = SharedPreferences.getPushChannelId(this);
        // The stored push pair needs at least two entries, with index 0 sent as Token and index 1
        // as ChannelId; otherwise registration is skipped.
        if (str == null || str.length < 2) {
            return;
        }
        if (model == null) return;
        RequestParams params = new RequestParams();
        params.addBodyParameter("Token", str[0]);
        params.addBodyParameter("UserId", model.getId() + "");
        params.addBodyParameter("DeviceType", "1");
        params.addBodyParameter("ChannelId", str[1]);
        HttpRequest request = new HttpRequest(MyApplication.context);
        request.post(UrlConst.REGISTER_PUSH_USER, params, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                try {
                    if (object != null) {
                        JSONObject obj = new JSONObject(object + "");
                        // Only a true "result" is logged, and parse errors are only printed.
                        if (obj.getBoolean("result")) {
                            Log.i("GetMessageTipReceiver", "初始化成功");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renders each bound account as a row with nickname, account name and photo, keeping a
     * ViewHolder in the view's tag so recycled rows skip the view lookups.
     */
    private class BindUserAdapter extends BaseAdapter<BindUserModel> {
        private ImageLoadUtil imageLoader;

        public BindUserAdapter(Context context, List<BindUserModel> list) {
            super(context, list);
            this.list = list;
            imageLoader = new ImageLoadUtil(context, R.drawable.default_head);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_change_account, null);
                vHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.account_content);
                vHolder.nikeName = (TextView) convertView.findViewById(R.id.account_nikename);
                vHolder.userName = (TextView) convertView.findViewById(R.id.account_name);
                vHolder.headImage = (CircleImageView) convertView.findViewById(R.id.account_head);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            // The background is set on every bind because a recycled row may come from another
            // position.
            setBackgroudForLinear(vHolder.linearLayout, position);
            vHolder.nikeName.setText(list.get(position).UserName);
            vHolder.userName.setText("用户名：" + list.get(position).UserAccount);
            imageLoader.display(vHolder.headImage, list.get(position).Photo);
            return convertView;
        }

        private class ViewHolder {
            private LinearLayout linearLayout;
            private TextView nikeName, userName;
            private CircleImageView headImage;
        }
    }

    /**
     * 设置item的背景
     *
     * @param line     item的布局
     * @param position item的位置
     */
    private void setBackgroudForLinear(LinearLayout line, int position) {
        // Rows cycle yellow, blue, green by position modulo 3; for example, position 4 gives 1,
        // which is blue.
        switch (position % 3) {
            case 0:
                line.setBackgroundResource(R.drawable.shape_frame_yellow);
                break;
            case 1:
                line.setBackgroundResource(R.drawable.shape_frame_blue);
                break;
            case 2:
                line.setBackgroundResource(R.drawable.shape_frame_green);
                break;
        }
        // Padding of 10dp is applied again after the background, because setting a background
        // drawable can change a view's padding.
        int p = DipAndPx.dip2px(this, 10);
        line.setPadding(p, p, p, p);
    }

    /**
     * 成功登陆进入
     */
    private void StartToTabMain() {
        Intent intent = new Intent(getApplicationContext(), TabMain.class);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
        finish();
    }

    /**
     * 保存登录用户到账号列表中
     *
     * @param user 要存入的用户
     */
    private void addUser(UserModel user) {
        MyApplication application = MyApplication.getInstance();
        // An entry with the same id is removed first and the user is appended, so each id appears
        // once and the latest login comes last.
        ArrayList<UserModel> list = application.GetAllAccount();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == user.getId()) {
                    list.remove(i);
                    break;
                }
            }
            list.add(user);
            application.setAllAccount(list);
        } else {
            // With no stored list, a new one holding only this user is saved.
            list = new ArrayList<UserModel>();
            list.add(user);
            application.setAllAccount(list);
        }
    }
}
