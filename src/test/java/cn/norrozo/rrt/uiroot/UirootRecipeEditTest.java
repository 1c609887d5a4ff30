/*
 * Drives a full edit of the week's recipes by a user whose role is changed after sign-in. From the
 * empty week screen it picks the first dialog choice and fills meals on the edit screen, including
 * one picked on a meal chooser. It then submits and confirms, checks the stub store, and lists
 * Monday's meals on the week screen. Screens open through the UirootScreens rule and share its
 * teardown. Results move between screens by hand: one screen's result code and intent are passed
 * to its caller's shadow with receiveResult.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootScreens.started;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.firstRowText;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.RecipeActivity;
import cn.norrozo.rrt.ui.RecipeEditActivity;
import cn.norrozo.rrt.ui.RecipeMealsActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootRecipeEditTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public UirootScreens screens = new UirootScreens();

    @Test
    public void aLeaderAddsTheWeeksMealsAndTheWeekShowsThem() {
        // signIn returns the user; its role is set to 4 and written back through UserManager
        // before any screen opens, so the week screen is built with that role.
        UserModel leader = signIn(server, 10001);
        leader.setUserrole(4);
        UserManager.INSTANCE.writeUser(leader);
        RecipeActivity week = screens.open(RecipeActivity.class, null);
        // The store has no recipes yet, so the week screen shows its empty container once its load
        // finishes.
        waitFor(() -> week.findViewById(R.id.container_empty).getVisibility() == View.VISIBLE);
        week.findViewById(R.id.title).findViewById(R.id.action_right_image).performClick();
        // The first child of the dialog's content_linear holds the choice rows; the first child of
        // each row is its label.
        ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.content_linear)).getChildAt(0);
        assertEquals("添加食谱", ((TextView) ((ViewGroup) choices.getChildAt(0)).getChildAt(0)).getText().toString());
        choices.getChildAt(0).performClick();
        // started waits for the intent, checks that it targets the edit screen and returns it, so
        // the same intent opens the screen and later receives its result.
        Intent editIntent = started(week, RecipeEditActivity.class);
        RecipeEditActivity edit = screens.open(RecipeEditActivity.class, editIntent);
        // The date label is filled once the edit screen has loaded, and its leading "第" marks that
        // point.
        waitFor(() -> ((TextView) edit.findViewById(R.id.label_date)).getText().toString().startsWith("第"));
        Drawn.check(edit);

        meal(edit, "午餐").setText("米饭 青菜");
        edit.findViewById(R.id.title).findViewById(R.id.action_label).performClick();
        Intent mealsIntent = started(edit, RecipeMealsActivity.class);
        RecipeMealsActivity meals = screens.open(RecipeMealsActivity.class, mealsIntent);
        GridView names = meals.findViewById(R.id.grid_meal);
        // Position 3 of the meal grid is built through the adapter and its item container is
        // tapped, choosing that meal before submit.
        names.getAdapter().getView(3, null, names).findViewById(R.id.item_container).performClick();
        meals.findViewById(R.id.action_submit).performClick();
        // The chooser's result code and intent are delivered to the edit screen by hand; the lunch
        // text typed earlier must still be there afterwards.
        shadowOf(edit).receiveResult(mealsIntent, shadowOf(meals).getResultCode(), shadowOf(meals).getResultIntent());
        assertEquals("米饭 青菜", meal(edit, "午餐").getText().toString());
        meal(edit, "水果").setText("苹果");
        edit.findViewById(R.id.action_submit).performClick();
        // Submit asks for confirmation in a dialog; only after confirm does the edit screen
        // finish, which the wait on isFinishing covers.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(edit::isFinishing);
        JsonObject monday = server.store().where("recipes", "weekIndex", 1).get(0);
        // The breakfast column holds a JSON string, so this is a substring match on its serialized
        // form and needs no spaces around the colon.
        assertTrue(monday.get("breakfast").getAsString().contains("\"content\":\"苹果\""));
        // Seven rows are expected in the store, one for each day.
        assertEquals(7, server.store().table("recipes").size());

        // The edit screen's result is handed to the week screen, which reloads and swaps its empty
        // container for the normal one.
        shadowOf(week).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> week.findViewById(R.id.container_normal).getVisibility() == View.VISIBLE);
        week.findViewById(R.id.day_monday).performClick();
        ViewPager pager = week.findViewById(R.id.viewpager);
        ListView mondayMeals = ((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.list)).getRefreshableView();
        // Monday's list is expected to hold two rows once it loads.
        waitFor(() -> items(mondayMeals) != null && items(mondayMeals).getCount() == 2);
        Drawn.check(week);
        assertEquals("米饭 青菜", firstRowText(mondayMeals, R.id.content));
    }

    /** The input row of a meal on the day page shown. */
    private static EditText meal(RecipeEditActivity edit, String name) {
        // Only the page shown is searched, taking the pager child at the current item's index.
        ViewPager pager = edit.findViewById(R.id.viewpager);
        ViewGroup rows = pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // contentEquals compares the label's CharSequence directly, so a styled label still
            // matches the plain name.
            if (name.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.label)).getText())) {
                return rows.getChildAt(i).findViewById(R.id.input);
            }
        }
        // A missing meal row fails the test with the meal name instead of returning null.
        throw new AssertionError("no row for " + name);
    }
}
