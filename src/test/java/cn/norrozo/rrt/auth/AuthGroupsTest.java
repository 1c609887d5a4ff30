package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cn.norrozo.rrt.ui.contact.ContactGroupActivity;
import cn.norrozo.rrt.ui.contact.GroupManageActivity;
import cn.norrozo.rrt.ui.im.ChatActivity;
import cn.norrozo.rrt.ui.manager.ContactManager;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Groups: create a discussion group from my friends. */
@RunWith(RobolectricTestRunner.class)
public class AuthGroupsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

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

        ContactGroupActivity groups = Robolectric.buildActivity(ContactGroupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactGroupActivity.class)).setup().get();
        AuthScreens.clickTitleAction(groups);
        Intent manageIntent = AuthScreens.started(groups, GroupManageActivity.class);

        GroupManageActivity manage = Robolectric.buildActivity(GroupManageActivity.class, manageIntent).setup().get();
        ListView list = manage.findViewById(R.id.contact_list);
        AuthScreens.waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.contactitem_layout).performClick();
        AuthScreens.clickTitleAction(manage);
        Intent chat = AuthScreens.started(manage, ChatActivity.class);

        assertEquals(1, server.store().table("discussionGroups").size());
        JsonObject group = server.store().table("discussionGroups").get(0);
        JsonArray members = group.getAsJsonArray("members");
        assertEquals(2, members.size());
        assertTrue(members.toString().contains("10004"));
        assertTrue(chat.hasExtra(GroupManager.Key_Group));
    }
}
