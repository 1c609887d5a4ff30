/*
 * Covers the friend flows against the stub server: agreeing to a pending request, finding a user
 * by account and sending a request with a message, removing a friend from the detail screen, and
 * the end event of the background contact download. Screens are chained: a test clicks on one
 * activity, takes the intent it started, and opens the next activity with that intent, because
 * Robolectric does not launch started activities by itself. The remove test syncs contacts through
 * ContactManager before it opens the detail screen. The bus test registers a subscriber only for
 * the duration of the download.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.contact.AddFriendsActivity;
import cn.norrozo.rrt.ui.contact.NewFriendsActivity;
import cn.norrozo.rrt.ui.contact.SendCheckingActivity;
import cn.norrozo.rrt.ui.contact.UserDetailActivity;
import cn.norrozo.rrt.ui.manager.Bus;
import cn.norrozo.rrt.ui.manager.ContactManager;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Contacts: friend requests, find and add a friend, remove a friend. */
@RunWith(RobolectricTestRunner.class)
public class AuthContactsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Two tests share this intent, and the screen is opened without extras.
     */
    private static Intent newFriendsIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), NewFriendsActivity.class);
    }

    @Test
    public void friendRequest_agreedMakesBothFriendsOnServer() {
        JsonObject request = new JsonObject();
        request.addProperty("applyUserId", 10004);
        request.addProperty("applyUserName", "Chen Gang");
        request.addProperty("toUserId", 10001);
        request.addProperty("statusId", 0);
        request.addProperty("statusDescription", "等待验证");
        // The request is stored with statusId 0, meaning pending, and the test keeps the object to
        // see it change to 1.
        server.store().add("friendRequests", "applyId", request);
        AuthScreens.signIn("teacher01", "teach123");

        NewFriendsActivity screen = AuthScreens.open(NewFriendsActivity.class, newFriendsIntent());
        ListView list = screen.findViewById(R.id.listView);
        // One seeded request gives exactly one row, at index 0.
        AuthScreens.waitFor(() -> list.getAdapter().getCount() == 1);
        Drawn.check(screen);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.action_agree).performClick();
        AuthScreens.waitFor(() -> request.get("statusId").getAsInt() == 1);

        assertEquals(1, request.get("statusId").getAsInt());
        // Agreeing writes one friendship row for each side, keyed by each user's id.
        assertEquals(1, server.store().where("friends", "userId", 10001).size());
        assertEquals(1, server.store().where("friends", "userId", 10004).size());
    }

    @Test
    public void findUserAndSendFriendRequest() {
        AuthScreens.signIn("teacher01", "teach123");
        NewFriendsActivity newFriends = AuthScreens.open(NewFriendsActivity.class, newFriendsIntent());
        // The title action on the new-friends screen starts the add-friends screen.
        AuthScreens.clickTitleAction(newFriends);
        Intent addIntent = AuthScreens.started(newFriends, AddFriendsActivity.class);

        AddFriendsActivity add = AuthScreens.open(AddFriendsActivity.class, addIntent);
        ((EditText) add.findViewById(R.id.edit_friend_id_addfriends)).setText("teacher02");
        // Searching for "teacher02" opens that user's detail screen. The request below is found by
        // toUserId 10004, so that account is user 10004 in the stub store.
        add.findViewById(R.id.btn_search_addfriends).performClick();
        Intent detailIntent = AuthScreens.started(add, UserDetailActivity.class);

        UserDetailActivity detail = AuthScreens.open(UserDetailActivity.class, detailIntent);
        View addButton = detail.findViewById(R.id.action_add);
        // The add button only becomes visible after the detail has loaded, so the click waits for
        // it.
        AuthScreens.waitFor(() -> addButton.getVisibility() == View.VISIBLE);
        addButton.performClick();
        Intent sendIntent = AuthScreens.started(detail, SendCheckingActivity.class);

        SendCheckingActivity send = AuthScreens.open(SendCheckingActivity.class, sendIntent);
        ((EditText) send.findViewById(R.id.et_sendchecking)).setText("I am Wang Li");
        // The title action sends the request with the typed message and then finishes the screen.
        AuthScreens.clickTitleAction(send);
        AuthScreens.waitFor(send::isFinishing);

        // The stored request must name the signed-in user 10001 as sender and carry the typed text
        // as its message.
        JsonObject sent = server.store().find("friendRequests", "toUserId", 10004);
        assertEquals(10001, sent.get("applyUserId").getAsLong());
        assertEquals("I am Wang Li", sent.get("message").getAsString());
    }

    @Test
    public void removeFriend_goneOnServer() {
        // The friendship is seeded as two directed rows, one for each side, which is the shape the
        // agree test expects.
        JsonObject a = new JsonObject();
        a.addProperty("userId", 10001);
        a.addProperty("friendId", 10004);
        JsonObject b = new JsonObject();
        b.addProperty("userId", 10004);
        b.addProperty("friendId", 10001);
        server.store().table("friends").add(a);
        server.store().table("friends").add(b);
        AuthScreens.signIn("teacher01", "teach123");
        AtomicReference<String> synced = new AtomicReference<>();
        // The callback receives "success" once the sync is done, and the contacts are synced
        // before the detail screen opens.
        ContactManager.updateContacts(synced::set);
        AuthScreens.waitFor(() -> synced.get() != null);
        assertEquals("success", synced.get());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra(UserDetailActivity.Key, 10004L);
        UserDetailActivity detail = AuthScreens.open(UserDetailActivity.class, intent);
        // The delete action is the title bar's action_label, looked up under the title view.
        View delete = detail.findViewById(R.id.title).findViewById(R.id.action_label);
        AuthScreens.waitFor(() -> delete.getVisibility() == View.VISIBLE);
        delete.performClick();
        // The confirmation is a plain dialog rather than an AlertDialog, so it is reached through
        // ShadowDialog and R.id.confirm.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AuthScreens.waitFor(detail::isFinishing);

        // The detail screen finishes with RESULT_OK, and both directed rows are gone from the
        // store.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertTrue(server.store().where("friends", "userId", 10001).isEmpty());
        assertTrue(server.store().where("friends", "userId", 10004).isEmpty());
    }

    /** Keeps the actions of the Bus events posted while it is registered. */
    public static class BusActions {
        /**
         * This is a copy-on-write list because the background load can post events on another
         * thread while the test thread reads the list.
         */
        final List<String> actions = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(Bus bus) {
            actions.add(bus.action);
        }
    }

    @Test
    public void contactDownloadInTheBackground_announcesItsEndOnTheBus() {
        AuthScreens.signIn("teacher01", "teach123");
        BusActions bus = new BusActions();
        // The subscriber is registered on the default bus before loadInBack, so the end event
        // cannot be missed.
        EventBus.getDefault().register(bus);
        ContactManager.loadInBack();
        AuthScreens.waitFor(() -> bus.actions.contains(Bus.Action_Init));
        // Unregistering keeps this subscriber from receiving events from later work on the shared
        // default bus.
        EventBus.getDefault().unregister(bus);
        assertTrue(bus.actions.contains(Bus.Action_Init));
    }
}
