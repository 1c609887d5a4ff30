/*
 * Tests the class-notice screens. The first test signs in, opens the list and starts the send
 * screen from its button. It checks that sending with nothing typed is refused with a toast, then
 * sends a filled notice and checks the store. The result is passed back to the list, and the test
 * waits for the list's reload request, then opens the notice and posts a comment whose ParentId
 * must match the notice's Id. The second test seeds sixteen notices, loads the second page through
 * the ListFooterMore row, then publishes a new notice and checks that the reloaded list shows it
 * together with the newest older notice.
 */
package cn.norrozo.rrt.ui.desk;

import static cn.norrozo.rrt.ui.desk.DeskTests.row;
import static cn.norrozo.rrt.ui.desk.DeskTests.shownRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.ListFooterMore;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Class notices: the teacher publishes one from the class notice list (an empty text is refused first), opens it and comments. */
@RunWith(RobolectricTestRunner.class)
public class DeskClassNoticeTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void teacherPublishesAClassNoticeAndTheListReloads() throws Exception {
        final UserModel[] user = new UserModel[1];
        // The login is called inline; the one-slot array lets the anonymous callback hand back its
        // user.
        UserManager.INSTANCE.loginNormal("teacher01", "teach123", new DataCallback<UserModel>() {
            @Override
            public void call(UserModel u) {
                user[0] = u;
            }
        }, true);
        waitFor(() -> user[0] != null);

        ClassNoticeActivity list = DeskTests.open(ClassNoticeActivity.class, null).get();
        list.findViewById(R.id.btn_sendicon_classnotice).performClick();
        // The intent is kept so the send screen's result can later be delivered under this same
        // request.
        Intent sendIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ClassNoticeSendActivity send = DeskTests.open(ClassNoticeSendActivity.class, sendIntent).get();

        // With no text typed, the send button only shows the toast and the screen stays open.
        send.findViewById(R.id.btn_send_classnotice_send).performClick();
        assertEquals("请输入文字内容", ShadowToast.getTextOfLatestToast());

        ((EditText) send.findViewById(R.id.et_title_classnotice_send)).setText("运动会");
        ((EditText) send.findViewById(R.id.et_content_classnotice_send)).setText("周五上午举行运动会");
        send.findViewById(R.id.btn_send_classnotice_send).performClick();
        waitFor(send::isFinishing);
        // RESPONSE_PUBLISHED_CODE is the code the list is later handed to start its reload.
        assertEquals(ClassNoticeActivity.RESPONSE_PUBLISHED_CODE, shadowOf(send).getResultCode());
        assertEquals("周五上午举行运动会", server.store().table("classNotices").get(0).get("Body").getAsString());
        assertEquals("10001", server.store().table("classNotices").get(0).get("SendUserId").getAsString());

        // Only requests after this count are searched, because earlier ones could already match
        // the reload path.
        int before = server.received().size();
        shadowOf(list).receiveResult(sendIntent, ClassNoticeActivity.RESPONSE_PUBLISHED_CODE, null);
        // other requests (chat polling) may arrive in between: look for the list's reload among the new ones
        waitFor(() -> server.received().subList(before, server.received().size()).stream()
                .anyMatch(r -> r.path.endsWith("/class/NoticeTeacherSend")));
        assertTrue(server.received().subList(before, server.received().size()).stream()
                .anyMatch(r -> r.path.endsWith("/class/NoticeTeacherSend")));

        // the notice opens from the list and takes a comment
        ListView notices = list.findViewById(R.id.lv_classnotice);
        waitFor(() -> shownRow(notices, "周五上午举行运动会") != null);
        Drawn.check(list);
        View row = shownRow(notices, "周五上午举行运动会");
        // The position and the adapter's item id are passed just as a real item click would pass
        // them.
        int position = notices.getPositionForView(row);
        notices.performItemClick(row, position, notices.getItemIdAtPosition(position));
        ClassNoticeDetailActivity detail = DeskTests.open(ClassNoticeDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).get();
        ListView comments = detail.findViewById(R.id.lv_classnoticedetail);
        waitFor(() -> shownRow(comments, "周五上午举行运动会") != null);
        Drawn.check(detail);
        ((EditText) detail.findViewById(R.id.et_inputcomment_classnoticedetail)).setText("收到，准时参加");
        detail.findViewById(R.id.btn_sendcomment_classnoticedetail).performClick();
        waitFor(() -> shownRow(comments, "收到，准时参加") != null);
        // The comment is stored in the same classNotices table, linked to the notice by ParentId
        // equal to the notice's Id.
        assertEquals(server.store().table("classNotices").get(0).get("Id").getAsString(),
                server.store().find("classNotices", "Body", "收到，准时参加").get("ParentId").getAsString());
    }

    @Test
    public void aNoticePublishedAfterLoadingMoreShowsAtTheTopOfTheReloadedList() throws Exception {
        // sixteen earlier notices: the first page (15) comes back full, the second holds the oldest
        for (int i = 1; i <= 16; i++) {
            JsonObject n = new JsonObject();
            // nextId gives each seeded notice its own Id.
            n.addProperty("Id", server.store().nextId());
            n.addProperty("ParentId", "0");
            n.addProperty("Title", "");
            n.addProperty("Body", "旧通知" + i);
            n.addProperty("SendUserId", "10001");
            n.addProperty("NickName", "Wang Li");
            // Each CreateTime is one minute (60000 ms) later than the one before, so "旧通知16" is
            // the newest and "旧通知1" the oldest.
            n.addProperty("CreateTime", "/Date(" + (1765000000000L + i * 60000L) + ")/");
            n.addProperty("NotAcceptCount", "0");
            n.addProperty("AcceptCount", 0);
            n.addProperty("Images", "null");
            n.addProperty("Voices", "null");
            n.addProperty("ReplyUser", "null");
            server.store().table("classNotices").add(n);
        }
        DeskTests.signIn("teacher01", "teach123");

        ClassNoticeActivity list = DeskTests.open(ClassNoticeActivity.class, null).get();
        ListView notices = list.findViewById(R.id.lv_classnotice);
        // The newest seeded notice shows up as soon as the first page has loaded.
        waitFor(() -> row(notices, "旧通知16") != null);
        View more = null;
        // The footer row is found among the adapter's views; if several match, the last one wins.
        for (int i = 0; i < notices.getAdapter().getCount(); i++) {
            View v = notices.getAdapter().getView(i, null, notices);
            if (v instanceof ListFooterMore) more = v;
        }
        more.performClick();
        // The oldest notice arrives only with the second page.
        waitFor(() -> row(notices, "旧通知1") != null);

        list.findViewById(R.id.btn_sendicon_classnotice).performClick();
        Intent sendIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        ClassNoticeSendActivity send = DeskTests.open(ClassNoticeSendActivity.class, sendIntent).get();
        ((EditText) send.findViewById(R.id.et_title_classnotice_send)).setText("家长会");
        ((EditText) send.findViewById(R.id.et_content_classnotice_send)).setText("周六上午开家长会");
        send.findViewById(R.id.btn_send_classnotice_send).performClick();
        waitFor(send::isFinishing);
        shadowOf(list).receiveResult(sendIntent, ClassNoticeActivity.RESPONSE_PUBLISHED_CODE, null);

        // the reload asks for the first page again: the new notice and the newest earlier ones
        waitFor(() -> row(notices, "周六上午开家长会") != null);
        // After the reload the newest older notice is still listed next to the new one.
        assertNotNull(row(notices, "旧通知16"));
        Drawn.check(list);
    }

    /**
     * Pumps 50 ms of main-looper time before each check, so the condition is first tested after
     * one idle pass. It then fails the test once 20 s of wall-clock time have passed, and sleeps
     * 30 ms between rounds so that answers from background threads can arrive.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(30);
        }
    }
}
