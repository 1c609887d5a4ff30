/*
 * Signs in, opens the add-friends screen with no intent and searches twice. With the field empty,
 * the screen answers at once with a toast. With an account the stub server lacks, the not-found
 * toast appears after the reply.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.norrozo.rrt.ui.contact.AddFriendsActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Find a user: empty or unknown keyword. */
@RunWith(RobolectricTestRunner.class)
public class AuthFindFriendTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void emptyOrUnknownKeyword_saysSo() {
        AuthScreens.signIn("teacher01", "teach123");
        AddFriendsActivity add = AuthScreens.open(AddFriendsActivity.class, null);
        add.findViewById(R.id.btn_search_addfriends).performClick();
        // This toast is asserted without waiting, so the click shows it at once, unlike the second
        // search.
        assertEquals("请输入账号", AuthScreens.latestToast());
        ((EditText) add.findViewById(R.id.edit_friend_id_addfriends)).setText("nobody-here");
        add.findViewById(R.id.btn_search_addfriends).performClick();
        AuthScreens.waitFor(() -> "未找到匹配用户".equals(AuthScreens.latestToast()));
        assertEquals("未找到匹配用户", AuthScreens.latestToast());
    }
}
