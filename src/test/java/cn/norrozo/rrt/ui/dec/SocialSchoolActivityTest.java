package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Articles and school activities: a school activity's detail, and signing up for it, which shows the new count and the participant. */
@RunWith(RobolectricTestRunner.class)
public class SocialSchoolActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void activityDetail_signUp_reachesServer_showsParticipant() {
        UserModel me = SocialTests.signIn("teacher01", "teach123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolHuodongActivity.class)
                .putExtra("activityId", 7101L);
        SchoolHuodongActivity detail = Robolectric.buildActivity(SchoolHuodongActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.label_title);
        SocialTests.waitFor(() -> "校园读书节".contentEquals(title.getText()));
        assertEquals("校园读书节", title.getText().toString());
        assertEquals("已有0人参与", ((TextView) detail.findViewById(R.id.label_people_count)).getText().toString());

        detail.findViewById(R.id.action_sign_in).performClick();
        SocialTests.waitFor(() -> !server.store().where("enlists", "activitiesId", 7101).isEmpty());
        List<JsonObject> enlists = server.store().where("enlists", "activitiesId", 7101);
        assertEquals(1, enlists.size());
        assertEquals(me.getId(), enlists.get(0).get("userId").getAsLong());
        SocialTests.waitFor(() -> "已有1人参与".contentEquals(((TextView) detail.findViewById(R.id.label_people_count)).getText()));
        assertEquals("已有1人参与", ((TextView) detail.findViewById(R.id.label_people_count)).getText().toString());
        ViewGroup rolls = detail.findViewById(R.id.container_rolls);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.action_roll).getVisibility());
        assertEquals(1, rolls.getChildCount());
        assertTrue(rolls.getChildAt(0).getHeight() > 0);
    }
}
