/*
 * Starts from the teacher's homework list opened with data 8 and follows its create button into
 * the composer. The test opens each started-for-result intent by hand. It picks a class on the
 * class screen and hands that screen's own result code and intent back to the composer. The test
 * then sends the text, checks the store batch's type and subject, and passes the composer's result
 * back to the list, which must then show the new homework.
 */
package cn.norrozo.rrt.ui.notice;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Homework: from the teacher's homework list, a class is picked on the class screen, the homework is sent and shows in the list. */
@RunWith(RobolectricTestRunner.class)
public class NoticeHomeworkSendTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void teacherSetsHomeworkForAClass() throws Exception {
        signIn("teacher01", "teach123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkListTeacherActivity.class).putExtra("data", 8);
        ActivityController<WorkListTeacherActivity> listController = open(WorkListTeacherActivity.class, intent);
        WorkListTeacherActivity works = listController.get();
        works.findViewById(R.id.action_create).performClick();
        // getNextStartedActivityForResult pops the request; its intent is kept so the later result
        // can be returned under it.
        ShadowActivity.IntentForResult create = shadowOf(works).getNextStartedActivityForResult();

        ActivityController<NoticeCreateActivity> createController = open(NoticeCreateActivity.class, create.intent);
        NoticeCreateActivity creator = createController.get();
        // The subject label is filled asynchronously, and the batch's subjectName is checked
        // against the same value later.
        waitFor(() -> "语文".equals(((TextView) creator.findViewById(R.id.label_subject)).getText().toString()));
        creator.findViewById(R.id.notice_receiver).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(creator).getNextStartedActivityForResult();
        ActivityController<ClassChooseActivity> chooseController = open(ClassChooseActivity.class, choose.intent);
        ClassChooseActivity classes = chooseController.get();
        ListView list = ((PullToRefreshListView) classes.findViewById(R.id.listView)).getRefreshableView();
        // The row is read with no wait, so the class list must already be filled when the chooser
        // opens.
        row(list, "Grade 1 Class 1").findViewById(R.id.container_item).performClick();
        classes.findViewById(R.id.action_confirm).performClick();
        assertTrue(classes.isFinishing());
        // The result code is taken from the chooser itself rather than assumed to be RESULT_OK.
        shadowOf(creator).receiveResult(choose.intent, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
        assertTrue(shows(creator.findViewById(R.id.container_tags), "Grade 1 Class 1"));

        ((EditText) creator.findViewById(R.id.notice_content)).setText("背诵第三课");
        creator.findViewById(R.id.action_label).performClick();
        // Sending finishes the composer, so this wait also waits for the server request.
        waitFor(creator::isFinishing);
        JsonObject batch = server.store().find("noticeBatches", "text", "背诵第三课");
        // The stored msgType 8 matches the data 8 the homework list was opened with.
        assertEquals(8, batch.get("msgType").getAsInt());
        assertEquals("语文", batch.get("subjectName").getAsString());

        // The list reloads on the composer's result; without this call the sent row would not be
        // awaited against fresh data.
        shadowOf(works).receiveResult(create.intent, shadowOf(creator).getResultCode(), shadowOf(creator).getResultIntent());
        ListView sent = ((PullToRefreshListView) works.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> shownRow(sent, "背诵第三课") != null);
        Drawn.check(works);

        chooseController.pause().stop().destroy();
        createController.pause().stop().destroy();
        listController.pause().stop().destroy();
    }
}
