/*
 * Opens the space's school page, where the seeded school activity 校园读书节 shows, and follows its
 * drawn row into the activity detail with activityId 7101. The detail starts with 0 participants.
 * Signing up must write one enlist for the signed-in user to the stub server, and the detail must
 * then show 1 participant and one laid-out participant row.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Articles and school activities: a school activity's detail, opened from the spaces' school page, and signing up for it, which shows the new count and the participant. */
@RunWith(RobolectricTestRunner.class)
public class SocialSchoolActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void activityDetail_signUp_reachesServer_showsParticipant() {
        UserModel me = SocialTests.signIn("teacher01", "teach123");
        // the spaces' school page (学校社区) shows the school's activity; its drawn row opens the detail
        SpaceMixedActivity space = SocialTests.open(SpaceMixedActivity.class, null).get();
        ((ViewPager) space.findViewById(R.id.content)).setCurrentItem(3);
        // Page 3 loads its content asynchronously, so the activity's title is polled for first.
        SocialTests.waitFor(() -> SocialTests.texts(space).contains("校园读书节"));
        Drawn.check(space);
        Drawn.text(space.getWindow().getDecorView(), "校园读书节");
        // The action is taken from Drawn.view before it is clicked, and the click starts the
        // detail directly, not for a result.
        Drawn.view(space, R.id.action_school_activity).performClick();
        Intent intent = shadowOf(space).getNextStartedActivity();
        assertEquals(SchoolHuodongActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the activity's id, 7101, which the detail uses.
        assertEquals(7101L, intent.getLongExtra("activityId", 0L));
        SchoolHuodongActivity detail = SocialTests.open(SchoolHuodongActivity.class, intent).get();
        TextView title = detail.findViewById(R.id.label_title);
        // The title is filled in after the detail's request returns, so it is polled for.
        SocialTests.waitFor(() -> "校园读书节".contentEquals(title.getText()));
        Drawn.check(detail);
        assertEquals("校园读书节", title.getText().toString());
        // Before signing up, the participant count reads 0.
        assertEquals("已有0人参与", ((TextView) detail.findViewById(R.id.label_people_count)).getText().toString());

        Drawn.view(detail, R.id.action_sign_in).performClick();
        // The enlist is found by activitiesId as an int, 7101; it must be the only one, and it
        // must belong to the signed-in user.
        SocialTests.waitFor(() -> !server.store().where("enlists", "activitiesId", 7101).isEmpty());
        List<JsonObject> enlists = server.store().where("enlists", "activitiesId", 7101);
        assertEquals(1, enlists.size());
        assertEquals(me.getId(), enlists.get(0).get("userId").getAsLong());
        // The count label updates only after the server answers, so it is polled until it reads 1.
        SocialTests.waitFor(() -> "已有1人参与".contentEquals(((TextView) detail.findViewById(R.id.label_people_count)).getText()));
        assertEquals("已有1人参与", ((TextView) detail.findViewById(R.id.label_people_count)).getText().toString());
        // The roll action must be visible, and the roll container must hold exactly one child with
        // a positive height, the new participant.
        ViewGroup rolls = detail.findViewById(R.id.container_rolls);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_roll).getVisibility());
        assertEquals(1, rolls.getChildCount());
        assertTrue(rolls.getChildAt(0).getHeight() > 0);
    }
}
