package cn.norrozo.rrt.ui.desk.supersholar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.ui.desk.DeskTests;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.v1.ui.R;

/** What the game tests share: entering the game from its desk icon. */
final class GameTests {

    private GameTests() {
    }

    /** Signs in, taps the game's desk icon and returns the screen the game's sign-in opens. */
    static Intent enterGame(String account, String password) throws Exception {
        DeskTests.signIn(account, password);
        ActivityController<TabMain> tabs = Robolectric.buildActivity(TabMain.class).setup();
        DeskIconHandle.handleItemClick(tabs.get(), R.drawable.selector_supersholar);
        Intent[] next = new Intent[1];
        DeskTests.waitFor(() -> (next[0] = shadowOf(tabs.get()).getNextStartedActivity()) != null);
        tabs.pause().stop().destroy();
        return next[0];
    }
}
