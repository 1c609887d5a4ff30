/*
 * Lists the saved accounts with a footer row for adding an account, and offers logout. The list is
 * reloaded from MyApplication in both onCreate and onResume, so accounts added on the
 * AddNewAccount screen appear on return.
 */
package cn.norrozo.rrt.ui.setting;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norrozo.rrt.adapter.LoginedAccountAdapter;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.auth.AddNewAccount;
import cn.norrozo.rrt.ui.auth.OrdinaryAndPhoneLogin;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换帐号
 * 
 */
public class ChangeAccount extends BaseUMActivity {

    private LoginedAccountAdapter adapter;
    private ArrayList<UserModel> list = new ArrayList<UserModel>();
    private MyTitler myTitler;
    private ListView listView;

    @Override
    protected void onCreate() {
        setContentView(R.layout.account_manager);
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Builds a new adapter on each call instead of refreshing the old one, and replaces the
        // list field as well.
        list = MyApplication.getInstance().GetAllAccount();
        adapter = new LoginedAccountAdapter(this, list);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化view
     */
    private void initView() {
        myTitler = (MyTitler) findViewById(R.id.titler_change_account);
        myTitler.setTextViewText(getString(R.string.title_switch_account));
        myTitler.setOnBackListener(this);
        listView = (ListView) findViewById(R.id.change_account_listview);
        View view = getLayoutInflater().inflate(R.layout.item_change_account_footer, null);
        // The footer sits after the account rows, so its position equals list.size(); onItemClick
        // relies on this.
        listView.addFooterView(view);
        listView.setDividerHeight(0);
        listView.setSelector(R.color.white);
        listView.setOnItemClickListener(onItemClick);
        findViewById(R.id.account_login_out).setOnClickListener(onClickLoginOut);
    }

    private View.OnClickListener onClickLoginOut = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginOut();
        }
    };

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // When there are no accounts, any row opens AddNewAccount; otherwise only the footer
            // does, and this listener ignores account rows.
            if (list == null || list.size() == 0 || position == list.size()) {
                Intent intent = new Intent(ChangeAccount.this, AddNewAccount.class);
                startActivity(intent);
            } 
        }
    };

    @Override
    protected void onResume() {
        // Reloading before super.onResume keeps the list current after returning from another
        // screen.
        initData();
        super.onResume();
    }

    /**
     * With no saved accounts, the current user is cleared; otherwise the user is kept but marked
     * logged out. The login screen then opens, the stored notice data is cleared and this screen
     * finishes.
     */
    public void loginOut() {
        List<UserModel> allAccountList = MyApplication.getInstance().GetAllAccount();
        if (allAccountList == null || allAccountList.size() == 0) {
            MyApplication.getInstance().setCurrentUser(null);
        } else {
            UserModel model = MyApplication.getInstance().getCurrentUser();
            model.setLogin(false);
            MyApplication.getInstance().setCurrentUser(model);
        }
        startActivity(new Intent(this, OrdinaryAndPhoneLogin.class));
        ShareValueUtils.clearSendNoticeData(ChangeAccount.this);
        exit();
    }

    public void exit() {
        // Returns result code 1 with an intent naming TabMain to the activity that started this
        // one, then closes.
        setResult(1, new Intent(this, TabMain.class));
        finish();
    }
}
