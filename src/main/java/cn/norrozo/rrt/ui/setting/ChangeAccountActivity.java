/*
 * Shows the accounts stored by the application, and lets the user switch to one, delete one, add a
 * new one through the list footer, or log out. The activity reloads the account list from
 * MyApplication on create and on every resume. The inner adapter draws each account and handles
 * switching and deleting through MyApplication's current-user and account-list state. Switching
 * clears cached data, sets the chosen user as current and restarts at WelcomeActivity with that
 * user. Logging out, or deleting the current account, goes to LoginActivity. Both paths end in
 * exit(), which disconnects Connecter, sets result code 1 and finishes.
 */
package cn.norrozo.rrt.ui.setting;

import aedu.im.rrt.Connecter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.WelcomeActivity;
import cn.norrozo.rrt.ui.auth.AddNewAccountActivity;
import cn.norrozo.rrt.ui.auth.LoginActivity;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;
import cn.norrozo.v1.ui.R;

import com.squareup.picasso.PicassoTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐号切换
 */
public class ChangeAccountActivity extends BaseActivity {

    /**
     * Replaced in initData by the list from getAllAccount and handed to the adapter as the same
     * object, so the adapter's clear/addAll in deleteUser also changes what this field holds and
     * keeps its size equal to the adapter count.
     */
    private ArrayList<UserModel> list = new ArrayList<UserModel>();
    private ChangeAccountAdapter adapter;
    private ListView listView;
    private MyTitle myTitle;
    private View.OnClickListener onClickLoginOut = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loginOut();
        }
    };
    /**
     * Only handles the footer row or an empty list; data rows react through the listeners that
     * getView sets on each row's content layout.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapter,
                                View view, int position, long itemId) {
            // The footer comes after the data rows, so its position equals list.size(): with 3
            // accounts the footer is position 3 and opens AddNewAccountActivity.
            if (list == null || list.size() ==0 || position == list.size()) {
                Intent intent = new Intent(ChangeAccountActivity.this,
                        AddNewAccountActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_account);
        initView();
        initData();
    }

    private void initData() {
        // Runs again in onResume, so an account added in AddNewAccountActivity shows when the user
        // returns; each call builds a new adapter, and on first start it runs twice (onCreate,
        // then onResume).
        list = MyApplication.getInstance().getAllAccount();
        adapter = new ChangeAccountAdapter(ChangeAccountActivity.this, list);
        listView.setAdapter(adapter);

    }

    private void initView() {
        myTitle = (MyTitle) findViewById(R.id.titler_change_account);
        myTitle.setTextViewText(getString(R.string.title_switch_account));
        myTitle.setOnBackListener(this);
        listView = (ListView) findViewById(R.id.change_account_listview);
        // initView runs before initData, so the footer is added before setAdapter, which older
        // ListView versions require.
        View footer = getLayoutInflater().inflate(
                R.layout.item_change_account_footer, null);
        listView.addFooterView(footer);
        listView.setDividerHeight(0);
        listView.setSelector(R.color.white);
        listView.setOnItemClickListener(onItemClick); // 添加新帐号
        findViewById(R.id.account_login_out).setOnClickListener(onClickLoginOut);
    }

    @Override
    protected void onResume() {
        initData();
        super.onResume();
    }

    class ChangeAccountAdapter extends BaseAdapter {
        private ArrayList<UserModel> list;
        private Context context;
        protected final static int bottom = 0;
        /**
         * Holder of the row most recently bound by getView; setBackgroudForLinear reads it, so it
         * must be assigned before that call.
         */
        private ViewHolder vHolder = null;

        public ChangeAccountAdapter(Context context, ArrayList<UserModel> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            // Counts only accounts; the ListView adds the footer row on top of this.
            return list == null || list.size()==0 ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_change_account, null);
                vHolder.relativeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.item_change_account);
                vHolder.linearLayout = (LinearLayout) convertView
                        .findViewById(R.id.account_content);
                vHolder.deleteImage = (ImageView) convertView
                        .findViewById(R.id.account_delete);
                vHolder.nikeName = (TextView) convertView
                        .findViewById(R.id.account_nikename);
                vHolder.accountId = (TextView) convertView
                        .findViewById(R.id.account_name);
                vHolder.headImage = (CircleImageView) convertView
                        .findViewById(R.id.account_head);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            // Background cycles by position % 3, for example position 4 gives 1 and so blue.
            setBackgroudForLinear(position);
            // Recycled rows may still show a delete icon or changed padding from a long-click on
            // another row, so every bind resets them.
            vHolder.relativeLayout.setPadding(10, 0, 10, 0);
            vHolder.linearLayout.setPadding(10, 10, 10, 10); // 恢复到初始状态
            vHolder.deleteImage.setVisibility(View.GONE);
            final UserModel userModel = list.get(position);
            //用户自定义名字
            String fauxName = PicassoTools.readUserName(userModel.getId());
            if(TextUtils.isEmpty(fauxName)){
                fauxName = userModel.getUsername();
            }
            // Usernames containing "的家长" are shown without a role suffix; any other name "A" with
            // role "B" shows as "A(B)".
            if (!userModel.getUsername().contains("的家长")) {
                vHolder.nikeName
                        .setText(fauxName + "(" + userModel.getUserRoleName() + ")");
            } else {
                vHolder.nikeName.setText(fauxName);
            }
            vHolder.accountId.setText(context.getString(
                    R.string.label_user,userModel.getAccount()));
            //用户头像
            String url = PicassoTools.readAvatar(userModel.getId());
            // The avatar URL is looked up by user id; the default avatar shows until the image
            // loads, and fit() scales it to the view.
            PicassoTools.instance().load(url).placeholder(R.drawable.avatar_default)
                    .fit().into(vHolder.headImage);

            vHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    vHolder.deleteImage.setVisibility(View.GONE);
                    vHolder.relativeLayout.setPadding(10, 0, 10, 0);
                    deleteUser(position);
                }
            });
            // The content layout carries its own row's delete icon as its tag, so the long-click
            // and click listeners find the right icon from the view they are given.
            vHolder.linearLayout.setTag(vHolder.deleteImage);
            final LinearLayout relativeLayout = vHolder.linearLayout;
            relativeLayout
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        // Returning true consumes the long press, so the click listener below does
                        // not also fire and switch accounts.
                        public boolean onLongClick(View view) {
                            ((ImageView) view.getTag()).setVisibility(View.VISIBLE);
                            return true;
                        }
                    });
            // A click while the delete icon is visible only cancels delete mode; otherwise it
            // switches to this row's account.
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    int visiable = ((ImageView) relativeLayout.getTag())
                            .getVisibility();
                    if (visiable == View.VISIBLE) {
                        ((ImageView) relativeLayout.getTag())
                                .setVisibility(View.GONE);
                        vHolder.relativeLayout.setPadding(10, 0, 10, 0);
                    } else {
                        if (position == list.size()) {
                            return;
                        }
                        changeUser(position);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            private LinearLayout linearLayout;
            private ImageView deleteImage;
            private TextView nikeName;
            private TextView accountId;
            private CircleImageView headImage;
            private RelativeLayout relativeLayout;
        }

        private void setBackgroudForLinear(int position) {
            int id = position % 3;
            if (id == 0) {
                vHolder.linearLayout.setBackgroundResource(R.drawable.shape_frame_yellow);

            }
            if (id == 1) {
                vHolder.linearLayout.setBackgroundResource(R.drawable.shape_frame_blue);
            }
            if (id == 2) {
                vHolder.linearLayout.setBackgroundResource(R.drawable.shape_frame_green);

            }
        }

        /**
         * 删除帐户
         *
         * @param postion
         */
        private void deleteUser(int postion) {
            // Guards against a position taken before the list shrank.
            if (postion >= list.size()) {
                return;
            }
            UserModel userModel = list.get(postion);
            // Rebuilds from the application's stored list, leaving out every account whose id
            // matches the deleted one, then saves it and mirrors it into the adapter's list.
            List<UserModel> temp = MyApplication.getInstance().getAllAccount();
            ArrayList<UserModel> newList = new ArrayList<UserModel>();
            for (UserModel model : temp) {
                if (userModel.getId() != model.getId()) {
                    newList.add(model);
                }
            }
            MyApplication.getInstance().setAllAccount(newList);
            list.clear();
            list.addAll(newList);
            notifyDataSetChanged();
            UserModel model = MyApplication.getInstance().getCurrentUser();
            // Deleting the account that is currently logged in also logs out.
            if (model.getId() == userModel.getId()) {
                // 当前用户
                loginOut();
            }
        }

        /**
         * 切换帐户模块
         *
         * @param position
         */
        private void changeUser(int position) {
            if (position >= list.size()) {
                return;
            }
            final UserModel user = list.get(position);
            UserModel loginUser = MyApplication.getInstance().getCurrentUser();
            // Accounts are matched by account string; picking the current account just closes this
            // screen.
            if (loginUser != null
                    && user.getAccount().equals(loginUser.getAccount())) {
                ChangeAccountActivity.this.finish();
            } else {
                // Cached data is cleared before the new current user is set, so the previous
                // user's cache does not carry over.
                clearAccount(); // 清除以前登录用户的数据
                MyApplication.getInstance().setCurrentUser(user);
                ShareValueUtils.clearSendNoticeData(context);
                changeToken();
            }
        }

        /**
         * 清理上次登录账户的信息
         */
        private void clearAccount() {
            MyApplication.getInstance().clearAllCache();
        }

        /**
         * 切换新的token
         */
        private void changeToken() {
            SharedPreferences.addUnReadAdv(context);
            UserModel currentUser = MyApplication.getInstance().getCurrentUser();
            //跳转到welcome页面
            Intent intent = new Intent(context, WelcomeActivity.class);
            // Passing the user as an extra requires UserModel to be Serializable or Parcelable.
            intent.putExtra("user", currentUser);
            // exit() disconnects and finishes this activity first; the start request for
            // WelcomeActivity still goes through the same context.
            exit();
            context.startActivity(intent);
        }
    }

    /**
     * With no stored accounts, the current user is cleared. Otherwise the current user is kept but
     * marked as not logged in. After that it opens the login screen, clears send-notice data and
     * exits.
     */
    public void loginOut() {
        List<UserModel> lists = MyApplication.getInstance().getAllAccount();
        if (lists == null || lists.size() == 0) {
            MyApplication.getInstance().setCurrentUser(null);
        } else {
            UserModel userModel = MyApplication.getInstance().getCurrentUser();
            userModel.setLogin(false);
            MyApplication.getInstance().setCurrentUser(userModel);
        }
        startActivity(new Intent(ChangeAccountActivity.this,
                LoginActivity.class));
        ShareValueUtils.clearSendNoticeData(ChangeAccountActivity.this);
        exit();
    }

    public void exit() {
        Connecter.disconnect();
        // Result code 1 is handed back to the activity that started this screen.
        setResult(1, new Intent(ChangeAccountActivity.this, HomeActivity.class));
        finish();
    }

}
