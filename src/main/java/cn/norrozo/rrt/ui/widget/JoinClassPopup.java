/*
 * A popup offering create class, join class and close. Every click dismisses it. Join and create
 * start a LoginWebTask against the login URL in the CLASS_JOIN or CLASS_CREATE mode, passing the
 * stored account and password. Close only dismisses. The credentials are read once, at
 * construction, from the application's current user.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.view.View;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.task.LoginWebTask;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.v1.ui.R;

public class JoinClassPopup extends BasePopupPanel implements
        View.OnClickListener {

    private Context context;
    private String userName, password;

    /**
     * This constructor leaves context, userName and password unset and connects no buttons.
     */
    public JoinClassPopup(View popupPanel, int weight, int heigh,
                          int animationStyle) {
        super(popupPanel, weight, heigh, animationStyle, true);
    }

    public JoinClassPopup(Context context, View popupPanel, int weight,
                          int heigh) {
        super(popupPanel, weight, heigh, true);
        // Outside touches are turned off, and the outside-cancel setting is then applied by the
        // base panel.
        setOutsideTouchable(false);
        setOutSideCancelable();
        this.context = context;
        UserModel currentUser = MyApplication.getInstance().getCurrentUser();
        // With no current user, userName and password stay null and are passed to the task that
        // way.
        if (currentUser != null) {
            userName = currentUser.getAccount();
            password = currentUser.getPassword();
        }
        initView();
    }

    private void initView() {
        popupPanel.findViewById(R.id.click_create_class).setOnClickListener(
                this);
        popupPanel.findViewById(R.id.click_join_class).setOnClickListener(this);
        popupPanel.findViewById(R.id.close_join_class).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any of the three buttons closes the popup first. Only join and create go on to start a
        // task.
        dismiss();
        if (v.getId() == R.id.click_join_class) {
            new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.CLASS_JOIN, context)
                    .execute(userName, password);
        } else if (v.getId() == R.id.click_create_class) {
            new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.CLASS_CREATE, context)
                    .execute(userName, password);
        }

    }
}
