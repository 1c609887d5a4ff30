/*
 * Runs four tests of the class master's screen against class 8001 in the stub store. Pending join
 * requests are seeded into classApplies with status 0, and their count appears as a header row.
 * One test removes a member through ClassMemberActivity and returns its result by hand. Another
 * checks that returning from the new-member screen reloads the count. A third renames the class
 * through the alias dialog. The last starts a teacher with no classes and checks that a class
 * added to the store replaces the empty view after a pause and resume.
 */
package cn.norrozo.rrt.ui.notice;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** My class: the class master sees the members and the new-member count, removes a member, and renames the class. */
@RunWith(RobolectricTestRunner.class)
public class NoticeMyClassTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void masterListsAndRemovesAMember() throws Exception {
        // A single pending request (status 0) is what makes the header count read "1".
        JsonObject apply = new JsonObject();
        apply.addProperty("classId", 8001);
        apply.addProperty("userId", 10004);
        apply.addProperty("status", 0);
        server.store().table("classApplies").add(apply);
        signIn("teacher01", "teach123");
        ActivityController<MyClassActivity> controller = open(MyClassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyClassActivity.class));
        MyClassActivity screen = controller.get();
        // listview can be null until the screen's content loads, so the null check stays inside
        // the wait, which also needs both the member row and the count row.
        waitFor(() -> screen.findViewById(R.id.listview) != null
                && row(screen.findViewById(R.id.listview), "Zhao Xiaoyu") != null
                && row(screen.findViewById(R.id.listview), "1") != null);
        Drawn.check(screen);
        ListView members = screen.findViewById(R.id.listview);

        // The member screen is opened with the request's intent, so its result can later be
        // returned under it.
        row(members, "Zhao Xiaoyu").findViewById(R.id.container_item).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        ActivityController<ClassMemberActivity> memberController = open(ClassMemberActivity.class, started.intent);
        ClassMemberActivity member = memberController.get();
        member.findViewById(R.id.remove_user).performClick();
        waitFor(member::isFinishing);
        // The removal shows in the store as 8001 dropping out of user 10003's classIds.
        assertFalse(server.store().user(10003).getAsJsonArray("classIds").contains(new JsonPrimitive(8001)));

        shadowOf(screen).receiveResult(started.intent, shadowOf(member).getResultCode(), shadowOf(member).getResultIntent());
        // This is checked with no wait, so the screen must drop the row as soon as it handles the
        // result.
        assertNull(row(members, "Zhao Xiaoyu"));

        memberController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    @Test
    public void newMemberHeaderIsShownOnceAfterReturning() throws Exception {
        // One pending request, so the header first reads "1".
        server.store().table("classApplies").add(apply(10004));
        signIn("teacher01", "teach123");
        ActivityController<MyClassActivity> controller = open(MyClassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyClassActivity.class));
        MyClassActivity screen = controller.get();
        waitFor(() -> screen.findViewById(R.id.listview) != null && row(screen.findViewById(R.id.listview), "1") != null);
        ListView members = screen.findViewById(R.id.listview);

        // A second request arrives while the master is on the new-member screen; coming back reloads the list.
        row(members, "1").findViewById(R.id.newMember).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // The second request is added while the new-member screen is notionally open, so only a
        // reload on return can pick it up.
        server.store().table("classApplies").add(apply(10005));
        // An empty intent with RESULT_OK is enough to trigger the reload.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        // The new count must replace the old one rather than add a second header, so "1" must be
        // gone.
        waitFor(() -> row(members, "2") != null);
        assertNull(row(members, "1"));

        controller.pause().stop().destroy();
    }

    @Test
    public void masterRenamesTheClass() throws Exception {
        signIn("teacher01", "teach123");
        ActivityController<MyClassActivity> controller = open(MyClassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyClassActivity.class));
        MyClassActivity screen = controller.get();
        // The tab is clicked only once the pager has its adapter.
        waitFor(() -> screen.findViewById(R.id.view_pager) != null && ((ViewPager) screen.findViewById(R.id.view_pager)).getAdapter() != null);
        screen.findViewById(R.id.tab_class).performClick();
        waitFor(() -> screen.findViewById(R.id.action_class_alias) != null);

        screen.findViewById(R.id.action_class_alias).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.info_input)).setText("一年级一班");
        input.findViewById(R.id.action_confirm).performClick();
        // The store is checked before the label, so both the server update and the label refresh
        // are awaited.
        waitFor(() -> "一年级一班".equals(server.store().clazz(8001).get("classAlias").getAsString()));
        TextView label = screen.findViewById(R.id.action_class_alias).findViewById(R.id.label_info);
        waitFor(() -> "一年级一班".equals(label.getText().toString()));

        controller.pause().stop().destroy();
    }

    @Test
    public void createdClassReplacesTheEmptyView() throws Exception {
        // Gson's add replaces the member, so user 10004 (teacher02) starts with no classes and the
        // screen shows container_class_null.
        server.store().user(10004).add("classIds", new JsonArray());
        signIn("teacher02", "teach456");
        ActivityController<MyClassActivity> controller = open(MyClassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyClassActivity.class));
        MyClassActivity screen = controller.get();
        waitFor(() -> screen.findViewById(R.id.container_class_null).getVisibility() == View.VISIBLE);

        // The class is created on the web page; back on the screen the list reloads.
        screen.findViewById(R.id.action_add_class).performClick();
        // The class is added to the store directly after the tap, in place of the web page that
        // would create it.
        server.store().user(10004).getAsJsonArray("classIds").add(8101);
        // Pausing and resuming makes the screen reload, and the new class then shows the
        // container.
        controller.pause().resume();
        waitFor(() -> screen.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.container_class_null).getVisibility());

        controller.pause().stop().destroy();
    }

    /** A pending request of the user to join class 8001. */
    private static JsonObject apply(long userId) {
        JsonObject apply = new JsonObject();
        apply.addProperty("classId", 8001);
        apply.addProperty("userId", userId);
        apply.addProperty("status", 0);
        return apply;
    }
}
