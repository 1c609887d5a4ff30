/*
 * Tests the saved-accounts screen. openAccounts signs in two accounts one after the other, so both
 * are saved and teacher02, signed in last, is the current user. Rows are built straight from the
 * list's adapter rather than taken from laid-out children. The tests check the started screen, the
 * signed-in id and the application's saved account list.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.WelcomeActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.setting.ChangeAccountActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Settings: switch or delete a saved account. */
@RunWith(RobolectricTestRunner.class)
public class AuthSettingsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private ChangeAccountActivity openAccounts() {
        AuthScreens.signIn("teacher01", "teach123");
        AuthScreens.signIn("teacher02", "teach456");
        return AuthScreens.open(ChangeAccountActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeAccountActivity.class));
    }

    /**
     * Asks the adapter for the row at position with no recycled view, so the test needs no layout
     * pass to reach it.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void switchAccount_restartsAsTheOtherUser() {
        ChangeAccountActivity accounts = openAccounts();
        ListView list = accounts.findViewById(R.id.change_account_listview);
        // Footer views are subtracted so only account rows count: two, one per sign-in.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Row 1 is teacher01: the earlier sign-in is listed after teacher02.
        View second = row(list, 1);
        assertEquals("账号：teacher01", ((TextView) second.findViewById(R.id.account_name)).getText().toString());

        // Clicking the row must start WelcomeActivity carrying the chosen user, and UserManager
        // must already report its id 10001.
        second.findViewById(R.id.account_content).performClick();
        Intent welcome = AuthScreens.started(accounts, WelcomeActivity.class);
        assertEquals(10001L, ((UserModel) welcome.getSerializableExtra("user")).getId());
        assertEquals(10001L, UserManager.INSTANCE.getMyId());
    }

    @Test
    public void deleteSavedAccount_leavesTheOther() {
        ChangeAccountActivity accounts = openAccounts();
        ListView list = accounts.findViewById(R.id.change_account_listview);
        View second = row(list, 1);
        // The long click must reveal the row's delete view; checking it visible first makes the
        // test fail there if the long click did nothing.
        second.findViewById(R.id.account_content).performLongClick();
        View delete = second.findViewById(R.id.account_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        // Deleting teacher01 leaves only teacher02 saved, and the current user stays 10004,
        // teacher02's id.
        assertEquals(1, MyApplication.getInstance().getAllAccount().size());
        assertEquals("teacher02", MyApplication.getInstance().getAllAccount().get(0).getAccount());
        assertEquals(10004L, UserManager.INSTANCE.getMyId());
    }
}
