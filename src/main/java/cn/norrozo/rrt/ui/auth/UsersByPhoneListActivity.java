/*
 * Lets someone who verified a phone number by SMS pick one of several accounts tied to that
 * number. Input arrives in a "bundle" extra holding "phone", "code" and a serializable "users"
 * list. The number is masked for display, while the raw copy in mobile is sent to loginSms along
 * with the code and the chosen account's userId. A valid login finishes with RESULT_OK and no
 * data; a failure shows a toast and finishes without a result.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.UserAccount;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.v1.ui.R;

import java.util.List;

/**
 * Phone login, choice a user to login
 */
public class UsersByPhoneListActivity extends BaseActivity {
    private List<UserAccount> list;
    private ListView listView;
    private TextView phoneNumber;
    /**
     * Holds the masked form shown on screen; mobile keeps the raw number used in the login
     * request.
     */
    private String phone;
    private String mobile;
    private String code;

    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = false;
        setContentView(R.layout.activity_choice_account_to_login);
        setMyTitle("登录");
        phoneNumber = (TextView) findViewById(R.id.choice_account_phone);
        listView = (ListView) findViewById(R.id.choice_account_list);

        Intent intent = getIntent();
        // Without the "bundle" extra, the list stays unset and no adapter or click handler is
        // attached.
        if (intent.hasExtra("bundle")) {
            bundle = intent.getBundleExtra("bundle");
            phone = bundle.getString("phone");
            mobile = bundle.getString("phone");
            code = bundle.getString("code");
            // Keeps the first three and last four digits of an 11-digit number, so "13812345678"
            // becomes "138****5678"; the number must be at least 11 characters long.
            phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            phoneNumber.setText(phone);

            list = (List<UserAccount>) bundle.getSerializable("users");

            listView.setAdapter(new BindUserAdapter(this, list));
            listView.setOnItemClickListener(OnItemClick);
            listView.setDividerHeight(0);

        }
    }

    private AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the row id, cast to int, as the list index, which relies on the adapter's item
            // id matching the position.
            UserAccount user = list.get((int) id);
            startLoading();
            UserManager.INSTANCE.loginSms(mobile, code, user.userId, new DataCallback<UserModel>() {
                @Override
                public void call(final UserModel user) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelLoading();
                            // A failed login also finishes the screen, so the caller sees no
                            // RESULT_OK and can offer another attempt.
                            if (user.isValid()) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                toast("登录失败，请稍后再试！");
                                finish();
                            }
                        }
                    });
                }
            });
        }
    };


    private class BindUserAdapter extends AeduAdapter<UserAccount> {

        public BindUserAdapter(Context context, List<UserAccount> list) {
            super(context, list);
            setList(list);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            // A row is inflated and its child views looked up only when no recycled view is
            // supplied; otherwise the holder cached in the tag is reused.
            if(convertView == null){
                holder = new ViewHolder();
                view = UsersByPhoneListActivity.this.getLayoutInflater().inflate(R.layout.item_change_account, null);
                holder.linearLayout = view.findViewById(R.id.account_content);
                holder.nikeName = view.findViewById(R.id.account_nikename);
                holder.userName = view.findViewById(R.id.account_name);
                holder.headImage = view.findViewById(R.id.account_head);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            // The background is set on every bind because a recycled row still carries the colour
            // from its previous position.
            setBackgroudForLinear(holder.linearLayout, position);
            UserAccount user = getList().get(position);
            holder.nikeName.setText(user.userName);
            holder.userName.setText("用户名："+user.userAccount);
            // The avatar loader is given the account's userId here, not an image address.
            GlideTools.avatar(UsersByPhoneListActivity.this.glide, holder.headImage, user.userId);

            return view;
        }

        private class ViewHolder {
            private LinearLayout linearLayout;
            private TextView nikeName;
            private TextView userName;
            private ImageView headImage;
        }
    }

    private void setBackgroudForLinear(LinearLayout linearLayout, int position) {
        // Position modulo 3 cycles through yellow, blue and green frames; for example, position 4
        // gives 1, which is blue.
        int p = position % 3;
        if (p == 0) {
            linearLayout.setBackgroundResource(R.drawable.shape_frame_yellow);
        }
        if (p == 1) {
            linearLayout.setBackgroundResource(R.drawable.shape_frame_blue);
        }
        if (p == 2) {
            linearLayout.setBackgroundResource(R.drawable.shape_frame_green);
        }
        // The 10 dp padding is applied after the background, because setting a background resource
        // can replace the view's padding with the drawable's own.
        int padding = DensityUtil.dip2px(this, 10.0F);
        linearLayout.setPadding(padding, padding, padding, padding);
    }
}
