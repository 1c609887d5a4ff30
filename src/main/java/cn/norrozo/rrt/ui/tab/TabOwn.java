package cn.norrozo.rrt.ui.tab;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import cn.norrozo.rrt.adapter.ChatHistoryAdapter;
import cn.norrozo.rrt.data.bean.ChatHistory;
import cn.norrozo.rrt.data.bean.UserMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtil;
import com.squareup.picasso.PicassoTools;
import cn.norrozo.v1.ui.R;

/**
 * The "own" page of the old main screen (TabMain): the signed-in user, the unread counts of notices
 * and friend recommendations that TabMain hands on, the points of the cached user info, and the
 * recent chats.
 */
public class TabOwn extends Fragment {

    public ChatHistoryAdapter adapter;
    public CircleImageView head;
    private Context context;
    private TextView nameView, noticeView, recommendView, integralView;
    private int noticeUnread, recommendUnread;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_own, container, false);
        head = (CircleImageView) view.findViewById(R.id.tab_own_head);
        nameView = (TextView) view.findViewById(R.id.tab_own_name);
        noticeView = (TextView) view.findViewById(R.id.tab_own_notices);
        recommendView = (TextView) view.findViewById(R.id.tab_own_recommends);
        integralView = (TextView) view.findViewById(R.id.tab_own_integral);
        adapter = new ChatHistoryAdapter(getActivity(), new ArrayList<ChatHistory>());
        ((ListView) view.findViewById(R.id.tab_own_chats)).setAdapter(adapter);
        notifyNotice();
        showIntegral();
        setAvatar();
        return view;
    }

    /** The user's name and both counts again (after the avatar or the user changed). */
    public void notifyNotice() {
        if (nameView == null) {
            return;
        }
        UserModel user = MyApplication.getInstance().getCurrentUser();
        nameView.setText(user == null ? "" : user.getNickname());
        noticeView.setText(getString(R.string.tab_own_notices, noticeUnread));
        recommendView.setText(getString(R.string.tab_own_recommends, recommendUnread));
    }

    public void notifyNotice(int unread) {
        noticeUnread = unread;
        notifyNotice();
    }

    public void notifyRecommend(int unread) {
        recommendUnread = unread;
        notifyNotice();
    }

    /** One more friend recommendation came in. */
    public void notifyRecommend() {
        notifyRecommend(recommendUnread + 1);
    }

    /** The current user's avatar, looked up by the user's id. */
    public void setAvatar() {
        UserModel user = MyApplication.getInstance().getCurrentUser();
        if (head != null && user != null) {
            PicassoTools.instance().load(PicassoTools.readAvatar(user.getId()))
                    .fit().placeholder(R.drawable.avatar_default).into(head);
        }
    }

    public void notifyItemChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The points of the user info that the login cached under "userInfo". */
    public void showIntegral() {
        Context ctx = context != null ? context : getActivity();
        if (integralView == null || ctx == null) {
            return;
        }
        String userInfo = SharedPreferences.getChaceMainInfo(ctx, "userInfo");
        if (TextUtil.isEmptyString(userInfo)) {
            return;
        }
        UserMessageModel.UserMessageResult result = JasonParsons.parseToObject(userInfo,
                UserMessageModel.UserMessageResult.class);
        if (result != null && result.msg != null) {
            integralView.setText(getString(R.string.tab_own_integral, result.msg.Point));
        }
    }
}
