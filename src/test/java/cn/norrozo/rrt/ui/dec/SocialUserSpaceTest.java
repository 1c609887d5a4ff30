/*
 * Seeds one follow row from user 10002 to user 10004, signs in as the teacher and opens user
 * 10004's space. It waits until the header shows "粉丝 1", then checks that "关注 0" is shown as well.
 * The local texts/collect pair walks every TextView in the window, hidden ones included, unlike
 * SocialTests.texts, which skips views that are not visible.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.DynamicMode;
import stubserver.StubServerRule;

/** A user's space: its header shows the fans and follows the server counts. */
@RunWith(RobolectricTestRunner.class)
public class SocialUserSpaceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void otherUsersSpace_showsFansAndFollows() {
        JsonObject follow = new JsonObject();
        follow.addProperty("from", 10002L);
        follow.addProperty("to", 10004L);
        // The follow is written straight into the "follows" table, with no request going through
        // the app.
        server.store().table("follows").add(follow);
        SocialTests.signIn("teacher01", "teach123");

        // userId selects whose space opens, and the mode extra is set to user mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSpaceActivity.class)
                .putExtra("userId", 10004L).putExtra("mode", new DynamicMode().setUserMode());
        UserSpaceActivity space = SocialTests.open(UserSpaceActivity.class, intent).get();
        // The looper keeps being pumped until the space's answer has been bound into the header
        // texts.
        SocialTests.waitFor(() -> texts(space).contains("粉丝 1"));
        Drawn.check(space);
        List<String> shown = texts(space);
        assertTrue(shown.toString(), shown.contains("粉丝 1"));
        assertTrue(shown.toString(), shown.contains("关注 0"));
    }

    private static List<String> texts(UserSpaceActivity space) {
        List<String> out = new ArrayList<>();
        collect(space.getWindow().getDecorView(), out);
        return out;
    }

    /**
     * There is no visibility check here, so text in a hidden view also counts as shown.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
