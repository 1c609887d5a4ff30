/*
 * Both tests sign in as the teacher and open the class group chat for class 8001 the same way
 * ContactGroupActivity does, then wait until the stub store holds the group and the chat list is
 * ready. The first types a trailing "@", takes the member picker's result back into the input, and
 * checks that the message sent to the group keeps the inserted name. The second adds sixteen
 * parents to class 8001, opens the members screen from the title and checks that its grid lays out
 * every cell, scrolls, and opens a member's detail.
 */
package cn.norrozo.rrt.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.ListView;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.ContactGroupModel;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.data.transfer.User;
import cn.norrozo.rrt.ui.contact.SystemGroupActivity;
import cn.norrozo.rrt.ui.contact.UserDetailActivity;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServerRule;

/**
 * A class group chat: "@" at the end of the input opens the member picker, the pick goes to the group; 成员 opens the
 * member list, which scrolls and opens a member.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatGroupAtTest {

    /**
     * A fresh stub per test, so jm_groups and jm_messages start empty and the size checks can
     * expect exactly one row.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void atPicksAMemberAndTheMessageGoesToTheGroup() throws Exception {
        ImTests.signIn("teacher01", "teach123");
        new ImTests.Peer("usr10002");
        // ContactGroupActivity opens a group with chat(new ChatAite(group)).
        ContactGroupModel group = new ContactGroupModel();
        // Type 2 with a class id makes the chat a class group. Both tests build the same model.
        group.GroupId = "class-8001";
        group.GroupType = 2;
        group.GroupName = "Grade 1 Class 1";
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                        .putExtra(GroupManager.Key_Group, new ChatAite(group))).setup();
        ChatActivity chat = Drawn.check(controller.get());
        ImTests.runStartedServices();
        // The stub's group table fills once the chat has set the group up on the server.
        List<JsonObject> groups = server.store().table("jm_groups");
        ImTests.waitFor(() -> groups.size() == 1 && ((PullToRefreshListView) chat.findViewById(R.id.pull_chat_list)).getRefreshableView().getAdapter() != null
                && chat.findViewById(R.id.container_error).getVisibility() != android.view.View.VISIBLE);

        EditText input = chat.findViewById(R.id.chat_dialog_edit);
        input.setText("明天开会 @");
        // Half a second of main-looper time lets the input react to the trailing "@" and start the
        // picker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        // The picker is started for a result, and the kept intent is needed to hand its answer
        // back below.
        assertEquals(ChatAtActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<ChatAtActivity> pickerController = Robolectric.buildActivity(ChatAtActivity.class, started.intent).setup();
        ChatAtActivity picker = Drawn.check(pickerController.get());
        ListView members = picker.findViewById(R.id.contact_list);
        // the class's other members who use the app: the parent and the student
        assertEquals(2, members.getAdapter().getCount());
        // The adapter's order is not assumed: the row whose user is 10002 is picked, whichever of
        // the two it is.
        int parent = ((User) members.getAdapter().getItem(0)).userId == 10002 ? 0 : 1;
        // The view is null; the list's click handler works from position and id alone.
        members.performItemClick(null, parent, parent);
        // Robolectric does not return results by itself, so the picker's code and data go back to
        // the chat here.
        shadowOf(chat).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        pickerController.pause().stop().destroy();
        // The picked name goes after the "@" already typed, followed by one space for more typing.
        assertEquals("明天开会 @Zhao Min ", input.getText().toString());

        chat.findViewById(R.id.chat_dialog_send_btn).performClick();
        List<JsonObject> stored = server.store().table("jm_messages");
        ImTests.waitFor(() -> stored.size() == 1);
        assertEquals("group", stored.get(0).get("targetType").getAsString());
        // The message goes to the group id the stub assigned, not to "class-8001".
        assertEquals(groups.get(0).get("groupID").getAsString(), stored.get(0).get("target").getAsString());
        // The stored text has no trailing space, unlike the input field.
        assertEquals("明天开会 @Zhao Min", stored.get(0).get("text").getAsString());
        controller.pause().stop().destroy();
    }

    @Test
    public void membersListScrollsAndOpensAMember() throws Exception {
        // Sixteen extra parents in class 8001, ids 10100 to 10115 and names "Parent 00" to "Parent
        // 15", push the member grid past one screen.
        for (int i = 0; i < 16; i++) {
            JsonObject parent = new JsonObject();
            parent.addProperty("id", 10100 + i);
            parent.addProperty("userName", String.format("Parent %02d", i));
            parent.addProperty("userRole", 2);
            com.google.gson.JsonArray classes = new com.google.gson.JsonArray();
            classes.add(8001);
            parent.add("classIds", classes);
            server.store().table("users").add(parent);
        }
        // Signing in after the users are added means the class's member list includes them.
        ImTests.signIn("teacher01", "teach123");
        ContactGroupModel group = new ContactGroupModel();
        group.GroupId = "class-8001";
        group.GroupType = 2;
        group.GroupName = "Grade 1 Class 1";
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                        .putExtra(GroupManager.Key_Group, new ChatAite(group))).setup();
        ChatActivity chat = Drawn.check(controller.get());
        ImTests.runStartedServices();
        // The stand-in keeps the group before the app has its answer: the chat (its list, the title's 成员) is set up
        // once the app has the group's members.
        ImTests.waitFor(() -> server.store().table("jm_groups").size() == 1
                && ((PullToRefreshListView) chat.findViewById(R.id.pull_chat_list)).getRefreshableView().getAdapter() != null
                && chat.findViewById(R.id.container_error).getVisibility() != android.view.View.VISIBLE);

        // The title's action label is the 成员 button that opens the member list.
        chat.findViewById(R.id.title).findViewById(R.id.action_label).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        assertEquals(SystemGroupActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<SystemGroupActivity> membersController = Robolectric.buildActivity(SystemGroupActivity.class, open).setup();
        SystemGroupActivity members = Drawn.check(membersController.get());
        GridView others = members.findViewById(R.id.contact_group_other_members);
        ScrollView scroll = members.findViewById(R.id.contact_group_member_scroll);
        // the parent, the student and the 16 parents added: more than a screen
        ImTests.waitFor(() -> others.getAdapter().getCount() == 18 && others.getChildCount() == 18);
        Drawn.check(members);

        // Scrolling to the end and idling the looper lets the scroll settle before scrollY is
        // read.
        scroll.fullScroll(android.view.View.FOCUS_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        // A positive offset shows the grid is taller than the screen.
        assertTrue(scroll.getScrollY() > 0);
        android.view.View last = others.getChildAt(17);
        // A non-zero height shows the last cell was measured, not only added.
        assertTrue(last.getHeight() > 0);
        // a cell bound again (as the grid recycles it) keeps its holder
        others.getAdapter().getView(17, last, others);
        // Clicking the rebound cell must still start the member's detail screen.
        last.findViewById(R.id.contact_group_member_layout).performClick();
        Intent detail = shadowOf(members).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());

        membersController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }
}
