/*
 * Walks the game's entry path, where GameTests.enterGame signs in and returns the first intent the
 * game starts. The tests open that intent as ChoiceGrade for the student and as SupersholarMain
 * for the teacher. The grade test picks a grade in a nested grid, waits for the stub store's user
 * row to change, then opens the main screen and its score tab. The other two tests either set the
 * score result by hand or seed score rows in the store before opening the screen that reads them.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.SupersholarScoreModel;
import cn.norrozo.rrt.ui.desk.DeskTests;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** The game from the desk icon: its sign-in, picking a grade, then the main screen with the player's scores. */
@RunWith(RobolectricTestRunner.class)
public class GameMainTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void signsInPicksAGradeAndShowsTheScores() throws Exception {
        Intent next = GameTests.enterGame("student01", "stud123");
        assertEquals(ChoiceGrade.class.getName(), next.getComponent().getClassName());

        ActivityController<ChoiceGrade> grades = DeskTests.open(ChoiceGrade.class, next);
        ListView sections = grades.get().findViewById(R.id.grade_step);
        // Two rows are expected once the grade sections arrive; the null check covers the time
        // before the adapter is set.
        DeskTests.waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getCount() == 2);
        Drawn.check(grades.get());
        // Each section row holds its own GridView; the first section's row is built by calling the
        // adapter, not taken from the laid-out list.
        GridView grid = sections.getAdapter().getView(0, null, sections).findViewById(R.id.supersholar_selection_grade);
        View third = grid.getAdapter().getView(2, null, grid);
        // Tapping the third grade of that section should save GradeId 13 for user 10003, which the
        // wait reads back from the stub store.
        third.findViewById(R.id.item_supersholar_grade).performClick();
        DeskTests.waitFor(() -> server.store().find("supersholarUsers", "UserId", "10003").get("GradeId").getAsInt() == 13);

        // The title menu leads on to the main screen, whose intent is taken from the grade
        // screen's shadow.
        grades.get().findViewById(R.id.supersholar_title_menu).performClick();
        Intent main = shadowOf(grades.get()).getNextStartedActivity();
        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class, main);
        // result is the screen's field holding the score response; the score tab is clicked only
        // once that field is filled.
        DeskTests.waitFor(() -> game.get().result != null);
        game.get().findViewById(R.id.main_score_linear).performClick();
        // The score views exist only after the tab is shown, so their ids are polled until they
        // are found.
        DeskTests.waitFor(() -> game.get().findViewById(R.id.score_my_top) != null);
        Drawn.check(game.get());
        assertEquals("数学", ((TextView) game.get().findViewById(R.id.score_my_top)).getText().toString());
        assertEquals("英语", ((TextView) game.get().findViewById(R.id.score_my_bottom)).getText().toString());

        game.pause().stop().destroy();
        grades.pause().stop().destroy();
    }

    @Test
    public void showsNoDataWhenTheScoreRequestFailed() throws Exception {
        Intent next = GameTests.enterGame("teacher01", "teach123");
        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class, next);
        // result is set by hand to a response with only status 500, so the click below needs no
        // server wait and no looper idling.
        game.get().result = JasonParsons.parseToObject("{\"status\":500}",
                SupersholarScoreModel.SupersholarScoreModelResult.class);
        game.get().findViewById(R.id.main_score_linear).performClick();
        // Checked straight after the click, so the screen must show the no-data view
        // synchronously.
        assertEquals(View.VISIBLE, game.get().findViewById(R.id.supersholar_score_data).getVisibility());

        game.pause().stop().destroy();
    }

    @Test
    public void friendInfoDrawsTheRadarOfBothPlayersScores() throws Exception {
        GameTests.enterGame("teacher01", "teach123");
        // Three subject scores for UserId 10001 are added after sign-in and before FriendInfo
        // opens, so its first request finds them.
        for (String[] s : new String[][]{{"语文", "70"}, {"数学", "60"}, {"英语", "90"}}) {
            JsonObject row = new JsonObject();
            row.addProperty("UserId", 10001);
            row.addProperty("SubjectName", s[0]);
            row.addProperty("Score", Integer.parseInt(s[1]));
            server.store().table("supersholarScores").add(row);
        }
        ActivityController<FriendInfo> info = DeskTests.open(FriendInfo.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendInfo.class).putExtra("userId", "10003"));
        LinearLayout radar = info.get().findViewById(R.id.friend_info_radar);
        DeskTests.waitFor(() -> radar.getChildCount() > 0);
        Drawn.check(info.get());
        // A child height above 0 shows that the radar view was laid out, not only added to the
        // layout.
        assertTrue(radar.getChildAt(0).getHeight() > 0);

        info.pause().stop().destroy();
    }
}
