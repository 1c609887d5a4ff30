package cn.norrozo.rrt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.v1.ui.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServerRule;

/** The old main screen: signed in, its own page shows the user and the unread counts TabMain hands on. */
@RunWith(RobolectricTestRunner.class)
public class CoreOldMainTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void oldMainScreen_ownPageShowsTheUserAndCounts() {
        UserModel[] user = new UserModel[1];
        UserManager.INSTANCE.loginNormal("teacher01", "teach123", u -> user[0] = u, true);
        CoreScreens.waitFor(() -> user[0] != null);
        assertTrue(user[0].isValid());

        TabMain main = Robolectric.buildActivity(TabMain.class,
                new Intent(RuntimeEnvironment.getApplication(), TabMain.class)).setup().get();
        CoreScreens.waitFor(() -> main.tabOwn != null && main.tabOwn.getView() != null);
        TextView name = main.tabOwn.getView().findViewById(R.id.tab_own_name);
        assertEquals(user[0].getNickname(), name.getText().toString());

        main.tabOwn.notifyRecommend(0);
        main.tabOwn.notifyRecommend();
        TextView recommends = main.tabOwn.getView().findViewById(R.id.tab_own_recommends);
        assertEquals(main.getString(R.string.tab_own_recommends, 1), recommends.getText().toString());
    }
}
