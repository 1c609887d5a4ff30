package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrozo.rrt.data.bean.UserAccount;
import cn.norrozo.rrt.ui.contact.AddFriendsActivity;
import cn.norrozo.rrt.ui.contact.SendCheckingActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Find a user and send a friend request. */
@RunWith(RobolectricTestRunner.class)
public class AuthFindFriendTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void searchOpensTheUser_thenRequestReachesTheServer() {
        AuthScreens.signIn("teacher01", "teach123");
        AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.edit_friend_id_addfriends)).setText("teacher02");
        add.findViewById(R.id.btn_search_addfriends).performClick();
        Intent detail = AuthScreens.started(add, "cn.norrozo.rrt.ui.contact.UserDetailActivity");
        assertEquals(10004L, detail.getLongExtra("cn.norrozo.rrt.ui.contact.UserDetailActivity.Key", 0));

        // what UserDetailActivity's add button sends
        UserAccount user = new UserAccount();
        user.userId = 10004;
        user.userName = "Chen Gang";
        Intent sendIntent = new Intent(RuntimeEnvironment.getApplication(), SendCheckingActivity.class)
                .putExtra("user", user).putExtra("Type", "AddFriends");
        SendCheckingActivity send = Robolectric.buildActivity(SendCheckingActivity.class, sendIntent).setup().get();
        ((EditText) send.findViewById(R.id.et_sendchecking)).setText("I am Wang Li");
        AuthScreens.clickTitleAction(send);
        AuthScreens.waitFor(send::isFinishing);

        JsonObject sent = server.store().find("friendRequests", "toUserId", 10004);
        assertEquals(10001, sent.get("applyUserId").getAsLong());
        assertEquals("I am Wang Li", sent.get("message").getAsString());
    }

    @Test
    public void emptyOrUnknownKeyword_saysSo() {
        AuthScreens.signIn("teacher01", "teach123");
        AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class).setup().get();
        add.findViewById(R.id.btn_search_addfriends).performClick();
        assertEquals("请输入账号", AuthScreens.latestToast());
        ((EditText) add.findViewById(R.id.edit_friend_id_addfriends)).setText("nobody-here");
        add.findViewById(R.id.btn_search_addfriends).performClick();
        AuthScreens.waitFor(() -> "未找到匹配用户".equals(AuthScreens.latestToast()));
        assertEquals("未找到匹配用户", AuthScreens.latestToast());
    }
}
