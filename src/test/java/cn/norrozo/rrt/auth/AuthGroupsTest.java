/*
 * Follows one discussion group through its whole life against the stub server. Friend 10004 is
 * seeded and synced, the group is created from the manage screen, and the contacts are reloaded so
 * the group appears under its members' names. Opening the group starts the chat, and the chat's
 * member screen renames the group and then dissolves it. Each step opens the next activity from
 * the intent the previous one started, and the test watches the group's own JsonObject in the
 * store for the rename. At the end the discussionGroups table must be empty.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.ui.contact.ContactGroupActivity;
import cn.norrozo.rrt.ui.contact.DiscussionGroupActivity;
import cn.norrozo.rrt.ui.contact.GroupManageActivity;
import cn.norrozo.rrt.ui.im.ChatActivity;
import cn.norrozo.rrt.ui.manager.ContactManager;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Groups: create a discussion group from my friends; it shows in 我的群组 and opens from there; its members screen renames and dissolves it. */
@RunWith(RobolectricTestRunner.class)
public class AuthGroupsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Blocks until updateContacts answers through its callback and requires "success". It is
     * static and package-visible.
     */
    static void syncContacts() {
        AtomicReference<String> synced = new AtomicReference<>();
        ContactManager.updateContacts(synced::set);
        AuthScreens.waitFor(() -> synced.get() != null);
        assertEquals("success", synced.get());
    }

    @Test
    public void createDiscussionGroup_withAFriend_opensItsChat() {
        AuthScreens.befriend(server.store(), 10001, 10004);
        AuthScreens.signIn("teacher01", "teach123");
        syncContacts();

        ContactGroupActivity groups = AuthScreens.open(ContactGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactGroupActivity.class));
        AuthScreens.clickTitleAction(groups);
        Intent manageIntent = AuthScreens.started(groups, GroupManageActivity.class);

        GroupManageActivity manage = AuthScreens.open(GroupManageActivity.class, manageIntent);
        ListView list = manage.findViewById(R.id.contact_list);
        // Only one friend is seeded, so the list has exactly one row to pick.
        AuthScreens.waitFor(() -> list.getAdapter().getCount() == 1);
        Drawn.check(manage);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.contactitem_layout).performClick();
        // Clicking the row selects the friend, and the title action creates the group and starts
        // its chat.
        AuthScreens.clickTitleAction(manage);
        Intent chat = AuthScreens.started(manage, ChatActivity.class);

        assertEquals(1, server.store().table("discussionGroups").size());
        JsonObject group = server.store().table("discussionGroups").get(0);
        JsonArray members = group.getAsJsonArray("members");
        // There are two members, the creator and the picked friend, and only 10004 is checked by
        // id.
        assertEquals(2, members.size());
        assertTrue(members.toString().contains("10004"));
        assertTrue(chat.hasExtra(GroupManager.Key_Group));

        // the next contact refresh keeps the group, named from its members, in 我的群组, where it opens
        AtomicReference<Object> refreshed = new AtomicReference<>();
        // String.valueOf turns even a null result into the text "null", so any callback at all
        // marks the reload as done.
        ContactManager.loadFromWeb(done -> refreshed.set(String.valueOf(done)));
        AuthScreens.waitFor(() -> refreshed.get() != null);
        ContactGroupActivity mine = AuthScreens.open(ContactGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactGroupActivity.class));
        ListView rows = mine.findViewById(R.id.contact_list);
        // shownRow reads only laid-out children, so this also waits for layout. The expected name
        // joins the members' names with "、".
        AuthScreens.waitFor(() -> shownRow(rows, "Wang Li、Chen Gang") != null);
        Drawn.check(mine);
        View shown = shownRow(rows, "Wang Li、Chen Gang");
        // A height above zero shows that the row was actually drawn, not just present in the
        // adapter.
        assertTrue(shown.getHeight() > 0);
        shown.findViewById(R.id.contactitem_layout).performClick();
        Intent chatIntent = AuthScreens.started(mine, ChatActivity.class);
        ChatAite opened = (ChatAite) chatIntent.getSerializableExtra(GroupManager.Key_Group);
        // The ChatAite passed to the chat carries the stored group's groupGID as its id.
        assertEquals(group.get("groupGID").getAsString(), opened.id);

        // its memberScreen (the chat's 成员): the group is renamed, then dissolved by its creator
        ChatActivity chatScreen = AuthScreens.open(ChatActivity.class, chatIntent);
        AuthScreens.clickTitleAction(chatScreen);
        DiscussionGroupActivity memberScreen = AuthScreens.open(DiscussionGroupActivity.class,
                AuthScreens.started(chatScreen, DiscussionGroupActivity.class));
        TextView quit = memberScreen.findViewById(R.id.action_quit);
        // The quit button's label changes to the dissolve text once the member screen has loaded
        // the group for its creator.
        AuthScreens.waitFor(() -> "解散该群".equals(quit.getText().toString()));
        Drawn.check(memberScreen);
        Drawn.view(memberScreen, R.id.action_rename).performClick();
        // The rename dialog's views are found through its window's decor view.
        View rename = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) rename.findViewById(R.id.et_pde)).setText("周五家长会");
        Drawn.view(rename, R.id.confirm).performClick();
        AuthScreens.waitFor(() -> "周五家长会".equals(group.get("groupName").getAsString()));
        assertEquals("周五家长会", group.get("groupName").getAsString());
        // The same button, now labelled to dissolve, is confirmed through the latest dialog, and
        // that removes the group from the store.
        Drawn.view(memberScreen, R.id.action_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AuthScreens.waitFor(memberScreen::isFinishing);
        assertTrue(server.store().table("discussionGroups").isEmpty());
    }

    /**
     * Looks only at the list's current children and returns the first one whose nick text equals
     * name exactly, or null if none does. Children without a nick view are skipped.
     */
    private static View shownRow(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView nick = list.getChildAt(i).findViewById(R.id.contactitem_nick);
            if (nick != null && name.equals(nick.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
