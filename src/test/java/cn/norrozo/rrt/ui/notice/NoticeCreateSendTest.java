/*
 * Walks a teacher through the notice composer as its screens hand off to one another. The
 * composer's receiver dialog leads to the class list, and the class list leads to the member
 * screen. Each started intent is taken from the Robolectric shadow and opened by hand, and each
 * result is handed back with receiveResult, so the test replays the order in which the screens
 * return. After that it asks for a photo answer, checks that an empty text is refused, sends, and
 * checks the batch and the receiver record in the store and the row in the sent list.
 * dialogShowing and clickText search view trees for text.
 */
package cn.norrozo.rrt.ui.notice;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Sending a notice: a class's members ticked on the member screen come back through the receiver screen as a tag, a photo answer is asked for, an empty text is refused, the sent notice reaches the server and the sent list. */
@RunWith(RobolectricTestRunner.class)
public class NoticeCreateSendTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void teacherPicksAClassAndSendsANotice() throws Exception {
        signIn("teacher01", "teach123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeCreateActivity.class).putExtra("message_type", 11);
        ActivityController<NoticeCreateActivity> controller = open(NoticeCreateActivity.class, intent);
        NoticeCreateActivity create = controller.get();

        // The receiver kinds come from the teacher's permissions; "家长" opens the receiver screen.
        waitFor(() -> {
            // The click happens only while the dialog is absent, so repeated polls do not stack
            // dialogs; it is retried because the receiver kinds load asynchronously.
            if (dialogShowing("家长群组") == null) create.findViewById(R.id.notice_receiver).performClick();
            return dialogShowing("家长群组") != null;
        });
        // clickText clicks the parent of the exact-match text view, because the parent is the
        // clickable row.
        clickText(dialogShowing("家长群组").getWindow().getDecorView(), "家长");
        // getNextStartedActivity consumes the intent; the test must keep it as pick so the later
        // result matches this request.
        Intent pick = shadowOf(create).getNextStartedActivity();
        ActivityController<NoticeAcceptorListActivity> pickerController = open(NoticeAcceptorListActivity.class, pick);
        NoticeAcceptorListActivity picker = pickerController.get();
        ListView classes = ((PullToRefreshListView) picker.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> row(classes, "Grade 1 Class 1") != null);
        Drawn.check(pickerController.get());
        // The class's members are ticked one by one on the member screen, which hands its choice back to the class list.
        row(classes, "Grade 1 Class 1").findViewById(R.id.action_member).performClick();
        Intent pickMembers = shadowOf(picker).getNextStartedActivity();
        ActivityController<NoticeMemberActivity> memberController = open(NoticeMemberActivity.class, pickMembers);
        NoticeMemberActivity members = memberController.get();
        ListView sections = members.findViewById(R.id.send_notice_group_member_list);
        waitFor(() -> sections.getAdapter() != null && sections.getAdapter().getCount() > 0);
        Drawn.check(memberController.get());
        // Takes the first section's grid and builds its first cell fresh, so the tick counts only
        // if the checkbox writes through to the adapter's data.
        GridView grid = sections.getAdapter().getView(0, null, sections).findViewById(R.id.item_member_gridview);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_checkbox).performClick();
        members.findViewById(R.id.send_notice_group_member_ensure).performClick();
        // The ensure button must finish the member screen, and only then is its result intent
        // complete.
        assertTrue(members.isFinishing());
        // The member screen's choice goes back to the class list by hand, using the intent that
        // started the member screen.
        shadowOf(picker).receiveResult(pickMembers, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        // After the member is ticked, the class row is expected to show the 全选 label.
        assertTrue(shows(row(classes, "Grade 1 Class 1"), "全选"));
        picker.findViewById(R.id.action_confirm).performClick();
        assertTrue(picker.isFinishing());
        // The class list's result goes back to the composer under the original pick intent, which
        // turns the choice into a tag in container_tags.
        shadowOf(create).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(shows(create.findViewById(R.id.container_tags), "Grade 1 Class 1"));

        // The receivers are asked to answer with a photo.
        create.findViewById(R.id.notice_sending_object).performClick();
        // The last dialog shown is the feedback chooser that notice_sending_object opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.action_image).performClick();
        assertEquals("需要拍照反馈", ((TextView) create.findViewById(R.id.label_feedback)).getText().toString());

        // An empty text is refused with its message.
        create.findViewById(R.id.action_label).performClick();
        // The toast is awaited rather than read at once, so a toast posted a little later still
        // counts.
        waitFor(() -> "发送内容不能为空,请编辑发送内容".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) create.findViewById(R.id.notice_content)).setText("明天带好雨具");
        create.findViewById(R.id.action_label).performClick();
        // Sending finishes the composer only after the server call, so waiting on isFinishing also
        // waits for the request.
        waitFor(create::isFinishing);
        JsonObject batch = server.store().find("noticeBatches", "text", "明天带好雨具");
        // The sender is the signed-in teacher, 10001.
        assertEquals(10001L, batch.get("senderId").getAsLong());
        // The photo answer chosen above is stored as feedbackType "3".
        assertEquals("3", batch.get("feedbackType").getAsString());
        // 10003 is the single member ticked on the member screen, so the batch must have exactly
        // that receiver record.
        assertEquals(10003L, server.store().find("noticeReceived", "batchId", batch.get("batchId").getAsString()).get("receiverId").getAsLong());

        // data 11 matches the message_type 11 the composer was opened with, so the sent list shows
        // the same kind of notice.
        Intent sentIntent = new Intent(RuntimeEnvironment.getApplication(), NoticeSendListActivity.class).putExtra("data", 11);
        ActivityController<NoticeSendListActivity> sentController = open(NoticeSendListActivity.class, sentIntent);
        ListView sent = ((PullToRefreshListView) sentController.get().findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> shownRow(sent, "明天带好雨具") != null);
        Drawn.check(sentController.get());

        // The controllers are destroyed in the reverse of the order they were opened.
        sentController.pause().stop().destroy();
        memberController.pause().stop().destroy();
        pickerController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /**
     * Returns the first shown dialog that is still showing and has the text somewhere in its
     * window, or null; this is how the test tells whether the receiver dialog is up.
     */
    private static Dialog dialogShowing(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && shows(d.getWindow().getDecorView(), text)) return d;
        }
        return null;
    }

    /** Clicks the clickable parent of the text view showing exactly text. */
    private static boolean clickText(View v, String text) {
        // Only an exact match on the whole text counts, so a label that merely contains the text
        // is skipped.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            // The result is performClick's return, which is false when the parent has no listener,
            // so the search then continues past that view.
            return ((View) v.getParent()).performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
