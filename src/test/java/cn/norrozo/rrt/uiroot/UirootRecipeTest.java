/*
 * Checks the recipe week screen against one saved Monday row for the current week. The pager must
 * build seven day pages. Monday's page must list the saved breakfast, and the pager must open on
 * today's page. Each test signs in, seeds the row with weekNumberOfToday so it falls in the week
 * the screen asks for, and only then builds the screen.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.firstRowText;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.RecipeActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootRecipeTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theWeekShowsTheMealsSavedForMonday() {
        signIn(server, 10002);
        JsonObject monday = new JsonObject();
        // The week number comes from the clock on each run, so the row stays in the current week
        // whatever day the test runs.
        monday.addProperty("weekNum", weekNumberOfToday());
        monday.addProperty("weekIndex", 1);
        monday.addProperty("breakfast", "[{\"name\":\"早餐\",\"content\":\"牛奶 面包\",\"checked\":true}]");
        server.store().table("recipes").add(monday);

        RecipeActivity recipe = Drawn.check(Robolectric.buildActivity(RecipeActivity.class).setup().get());
        ViewPager pager = recipe.findViewById(R.id.viewpager);
        // Seven pages appear once the week has loaded; until then the adapter count differs.
        waitFor(() -> pager.getAdapter().getCount() == 7);
        recipe.findViewById(R.id.day_monday).performClick();
        // mealsOfMonday returns null until a list with a row exists, so the wait polls it.
        waitFor(() -> mealsOfMonday(recipe) != null);
        assertEquals("牛奶 面包", mealsOfMonday(recipe));
        Drawn.check(recipe);
    }

    @Test
    public void theWeekOpensOnTodaysPage() {
        signIn(server, 10002);
        JsonObject monday = new JsonObject();
        monday.addProperty("weekNum", weekNumberOfToday());
        monday.addProperty("weekIndex", 1);
        // An empty JSON array is enough here, because only the page chosen is checked.
        monday.addProperty("breakfast", "[]");
        server.store().table("recipes").add(monday);

        RecipeActivity recipe = Drawn.check(Robolectric.buildActivity(RecipeActivity.class).setup().get());
        ViewPager pager = recipe.findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter().getCount() == 7);
        // Monday is page 0 and Sunday page 6
        int today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        assertEquals(today, pager.getCurrentItem());
    }

    private static int weekNumberOfToday() {
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.set(2026, java.util.Calendar.JANUARY, 5, 0, 0, 0);
        // Counts whole weeks since a fixed start day, plus one: 13 days after the start gives 13 /
        // 7 = 1 by integer division, so week 2.
        return (int) ((System.currentTimeMillis() - start.getTimeInMillis()) / (7L * 24 * 3600 * 1000)) + 1;
    }

    private static String mealsOfMonday(RecipeActivity recipe) {
        View page = recipe.findViewById(R.id.viewpager);
        // findViewById searches the pager's view tree depth first and returns the first list it
        // meets, which is read as Monday's.
        PullToRefreshListView list = page.findViewById(R.id.list);
        // No list yet means no page has been built, and null tells the caller to keep waiting.
        if (list == null) return null;
        return firstRowText(list.getRefreshableView(), R.id.content);
    }
}
