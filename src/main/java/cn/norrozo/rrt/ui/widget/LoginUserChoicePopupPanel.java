/*
 * A popup listing saved users for login. Only the constructor that takes a context and a user list
 * builds the list view. It creates an adapter once, passing the row click listener and the height
 * container. A row click reads the row's position from its tag, reports the matching user and
 * dismisses. The adapter's empty-list callback is relayed to whatever callback the caller has set.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.norrozo.rrt.adapter.LoginUserChoiceAdapter;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;

public class LoginUserChoicePopupPanel extends BasePopupPanel {

    private Context context;
    private LoginUserChoiceAdapter adapter;
    private OnItemClickUserListener onItemClickUserListener;
    private ListView loginUserChoices;
    private LinearLayout userChoiceHeight;
    private ArrayList<UserModel> users;
    private LoginUserChoiceAdapter.ArraysEmptyCallback arraysEmptyCallback;

    public LoginUserChoicePopupPanel(View popupPanel, int weight, int heigh) {
        super(popupPanel, weight, heigh, true);
    }

    public LoginUserChoicePopupPanel(View popupPanel, int weight, int heigh, int animation) {
        super(popupPanel, weight, heigh, animation, true);
    }

    public LoginUserChoicePopupPanel(Context context, View popupPanel, ArrayList<UserModel> users, int weight) {
        // The width is the given value and the height is WRAP_CONTENT, so the popup grows with its
        // rows.
        super(popupPanel, weight, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.users = users;
        initView(popupPanel);
    }

    private void initView(View popupPanel) {
        loginUserChoices = (ListView) popupPanel.findViewById(R.id.login_user_choices);
        userChoiceHeight = (LinearLayout) popupPanel.findViewById(R.id.user_choice_height);
        openOrCloseUserChoice();
    }

    private void openOrCloseUserChoice() {
        // The adapter is created only on the first call, so a later call does not rebuild the
        // list.
        if (adapter == null) {
            adapter = new LoginUserChoiceAdapter(context, LoginUserChoicePopupPanel.this, userChoiceHeight, users, listener);
            // The relay reads the field each time it fires, so setArraysEmptyCallback can be
            // called after construction and still take effect.
            adapter.setArraysEmptyCallback(new LoginUserChoiceAdapter.ArraysEmptyCallback() {
                @Override
                public void arraysEmptyCallback() {
                    if (arraysEmptyCallback != null) {
                        arraysEmptyCallback.arraysEmptyCallback();
                    }
                }
            });
            loginUserChoices.setAdapter(adapter);
        }
    }

    public void setArraysEmptyCallback(LoginUserChoiceAdapter.ArraysEmptyCallback arraysEmptyCallback) {
        this.arraysEmptyCallback = arraysEmptyCallback;
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor hands it to the adapter.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the row's tag to be an Integer position. A position outside the user list
            // skips the callback, but the popup still dismisses.
            int position = (Integer) v.getTag();
            if (users != null && position < users.size()) {
                UserModel user = users.get(position);
                if (onItemClickUserListener != null) {
                    onItemClickUserListener.onItemClickUser(user);
                }
            }
            dismiss();
        }
    };

    public void setOnItemClickUserListener(OnItemClickUserListener onItemClickUserListener) {
        this.onItemClickUserListener = onItemClickUserListener;
    }

    public interface OnItemClickUserListener {
        public void onItemClickUser(UserModel user);
    }
}
