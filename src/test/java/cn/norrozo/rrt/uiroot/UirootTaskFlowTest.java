/*
 * End-to-end Robolectric tests of the task screens, driven against StubServerRule's in-memory
 * store. The long test passes one task through three sign-ins. Teacher 10001 fills in and posts a
 * task. Student 10003 answers it with text and a picture. The teacher then reads the completion
 * count and the feedback list. After each submit the test reads the rows from server.store(), so
 * the checks cover what reached the server and not only the screen. Three shorter tests cover the
 * rest: a post with no class is refused with a toast, and bin mode removes tasks. In bin mode only
 * the rows checked on the page being shown are removed.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootScreens.dialogRow;
import static cn.norrozo.rrt.uiroot.UirootScreens.grantPictures;
import static cn.norrozo.rrt.uiroot.UirootScreens.idle;
import static cn.norrozo.rrt.uiroot.UirootScreens.pickPicture;
import static cn.norrozo.rrt.uiroot.UirootScreens.started;
import static cn.norrozo.rrt.uiroot.UirootScreens.titleAction;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Calendar;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.ClientTaskDetailActivity;
import cn.norrozo.rrt.ui.ClientTaskListActivity;
import cn.norrozo.rrt.ui.FinishTaskActivity;
import cn.norrozo.rrt.ui.ServerTaskActivity;
import cn.norrozo.rrt.ui.ServerTaskDetailActivity;
import cn.norrozo.rrt.ui.TaskDetailActivity;
import cn.norrozo.rrt.ui.TaskFeedbackListActivity;
import cn.norrozo.rrt.ui.TaskPostActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootTaskFlowTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Opens each screen under test from an Intent, or from null for a screen opened as a fresh
     * launch; the Intent usually comes from started(...) on the screen that launched it.
     */
    @Rule
    public UirootScreens screens = new UirootScreens();

    @Test
    public void aTeacherPublishesATaskAStudentAnswersWithAPhotoAndTheTeacherSeesTheFeedback() throws IOException {
        // Called before any picture is picked, because the student later picks a photo on the
        // finish screen with pickPicture.
        grantPictures();
        signIn(server, 10001);
        ServerTaskActivity hub = screens.open(ServerTaskActivity.class, null);
        RecyclerView entries = hub.findViewById(R.id.recyclerView);
        // findViewByPosition only returns rows that have been laid out, so this relies on
        // screens.open having fully set up the hub; the first entry is the one that leads to
        // TaskPostActivity.
        entries.getLayoutManager().findViewByPosition(0).findViewById(R.id.item_container).performClick();
        TaskPostActivity post = screens.open(TaskPostActivity.class, started(hub, TaskPostActivity.class));

        ((EditText) post.findViewById(R.id.input_task_name)).setText("朗读课文");
        ((EditText) post.findViewById(R.id.input_send_notice_content)).setText("朗读第三课并拍照");
        // Picks the receiving class: the first row of the dialog, then its OK button. The next two
        // clicks confirm the response type the same way.
        post.findViewById(R.id.action_receiver).performClick();
        dialogRow(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok).performClick();
        post.findViewById(R.id.action_response).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok).performClick();
        // The end date is set one year ahead so it always falls after the current date.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        post.findViewById(R.id.text_end_time).performClick();
        // idle() runs before each picker is read, so the dialog the click posted is showing; both
        // pickers are read as ShadowDialog's latest dialog, first the date and then the time.
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(nextYear, Calendar.JUNE, 1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(18, 30);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Calendar.JUNE is zero-based (5) but is shown as month 06. For a current year of 2030 the
        // field reads "2031年06月01日 18时30分".
        assertEquals(nextYear + "年06月01日 18时30分", ((TextView) post.findViewById(R.id.text_end_time)).getText().toString());
        titleAction(post).performClick();
        // The post is sent on OkHttp threads, so waitFor keeps running the main looper until the
        // screen finishes itself.
        waitFor(post::isFinishing);
        JsonObject task = server.store().table("tasks").get(0);
        assertEquals("朗读课文", task.get("title").getAsString());
        // The same choice is sent in a different format: the 2031 example is stored as "2031-06-01
        // 18:30:00", with seconds added.
        assertEquals(nextYear + "-06-01 18:30:00", task.get("endTime").getAsString());
        // The first row of the receiver dialog is expected to map to class 8001.
        assertEquals(8001, task.getAsJsonArray("classIds").get(0).getAsLong());

        // signIn rewrites the stored user, so screens opened from here on act as the student.
        signIn(server, 10003);
        ClientTaskListActivity tasks = screens.open(ClientTaskListActivity.class, null);
        ClientTaskDetailActivity detail = screens.open(ClientTaskDetailActivity.class, openFirstTask(tasks, ClientTaskDetailActivity.class));
        detail.findViewById(R.id.action_finish).performClick();
        Intent finishIntent = started(detail, FinishTaskActivity.class);
        FinishTaskActivity finish = screens.open(FinishTaskActivity.class, finishIntent);
        ((EditText) finish.findViewById(R.id.input)).setText("读完了");
        AdapterView<?> images = finish.findViewById(R.id.microblog_image_upload_grid);
        images.performItemClick(null, 0, 0);
        pickPicture(finish);
        titleAction(finish).performClick();
        waitFor(finish::isFinishing);
        // Robolectric does not pass a finished activity's result back on its own. This call hands
        // the finish screen's code and data to the detail screen, just as the system would on
        // return.
        shadowOf(detail).receiveResult(finishIntent, shadowOf(finish).getResultCode(), shadowOf(finish).getResultIntent());
        // Once the answer is sent, the detail screen hides the finish button, leaving its space in
        // the layout.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.action_finish).getVisibility());
        JsonObject feedback = server.store().table("taskFeedbacks").get(0);
        assertEquals("读完了", feedback.get("body").getAsString());
        // The enclosure holds the URL of the uploaded picture, not a local path.
        assertTrue(feedback.get("enclosure").getAsString().contains("files.example/uploads/"));

        signIn(server, 10001);
        ClientTaskListActivity teacherTasks = screens.open(ClientTaskListActivity.class, null);
        ServerTaskDetailActivity result = screens.open(ServerTaskDetailActivity.class, openFirstTask(teacherTasks, ServerTaskDetailActivity.class));
        TextView count = result.findViewById(R.id.text_count);
        // The count is filled in from a server answer, so the test waits for any text before
        // reading it.
        waitFor(() -> count.getText().length() > 0);
        Drawn.check(result);
        // One class member has answered out of one expected.
        assertEquals("已完成人数：1/1", count.getText().toString());
        result.findViewById(R.id.action_task_detail).performClick();
        TaskDetailActivity body = screens.open(TaskDetailActivity.class, started(result, TaskDetailActivity.class));
        assertEquals("发布者：Wang Li", ((TextView) body.findViewById(R.id.text_author)).getText().toString());
        assertEquals("反馈方式：拍照反馈", ((TextView) body.findViewById(R.id.text_feedback)).getText().toString());
        result.findViewById(R.id.action_class).performClick();
        TaskFeedbackListActivity answers = screens.open(TaskFeedbackListActivity.class, started(result, TaskFeedbackListActivity.class));
        // PullToRefreshListView wraps the real ListView; items() then unwraps any header adapter
        // to reach the rows.
        ListView list = ((PullToRefreshListView) answers.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> items(list) != null && items(list).getCount() == 1);
        Drawn.check(answers);
        View row = items(list).getView(0, null, list);
        assertEquals("Zhao Xiaoyu", text(row, R.id.label_sender));
        assertEquals("读完了", text(row, R.id.label_body));
    }

    @Test
    public void aTaskWithoutAReceivingClassIsNotSent() {
        signIn(server, 10001);
        ServerTaskActivity hub = screens.open(ServerTaskActivity.class, null);
        ((RecyclerView) hub.findViewById(R.id.recyclerView)).getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.item_container).performClick();
        TaskPostActivity post = screens.open(TaskPostActivity.class, started(hub, TaskPostActivity.class));
        ((EditText) post.findViewById(R.id.input_task_name)).setText("朗读课文");
        ((EditText) post.findViewById(R.id.input_send_notice_content)).setText("朗读第三课");
        titleAction(post).performClick();
        // The refusal arrives as a toast; the wait ends as soon as any toast text exists.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());
        // No request reached the server, so the tasks table is still empty.
        assertTrue(server.store().table("tasks").isEmpty());
    }

    @Test
    public void inBinModeATeacherRemovesTheTaskTheyPublished() {
        // Seeds a task published by the same teacher for class 8001, so the signed-in teacher's
        // list shows exactly one row.
        JsonObject task = new JsonObject();
        task.addProperty("planId", "7002");
        task.addProperty("title", "背诵古诗");
        task.addProperty("body", "背诵静夜思");
        task.addProperty("pubUserId", 10001);
        task.addProperty("pubUserName", "Wang Li");
        task.addProperty("startTime", "2026-12-01 08:00:00");
        task.addProperty("endTime", "2099-12-31 18:00:00");
        task.addProperty("feedback", 4);
        JsonArray classes = new JsonArray();
        classes.add(8001);
        task.add("classIds", classes);
        server.store().table("tasks").add(task);
        signIn(server, 10001);

        ClientTaskListActivity mine = screens.open(ClientTaskListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClientTaskListActivity.class).putExtra("normal", true));
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> items(list) != null && items(list).getCount() == 1);
        Drawn.check(mine);
        // The title's task_static action switches the list into check mode, where each row shows a
        // check box.
        titleAction(mine).findViewById(R.id.action_task_static).performClick();
        items(list).getView(0, null, list).findViewById(R.id.check).performClick();
        // Checking one row is enough to show the remove bar.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.container_remove).getVisibility());
        Drawn.view(mine, R.id.action_remove).performClick();
        // Deleting asks for confirmation first; the row is gone only after the server answers.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> items(list).getCount() == 0);
        assertTrue(server.store().table("tasks").isEmpty());
    }

    @Test
    public void theRemoveBarRemovesTheTasksCheckedOnTheShownPageNotThoseOfTheOtherPage() {
        // Two tasks with no classes, 7002 and 7003. Both pages are expected to list both of them,
        // so each page has two rows.
        for (String planId : new String[]{"7002", "7003"}) {
            JsonObject task = new JsonObject();
            task.addProperty("planId", planId);
            task.addProperty("title", "背诵古诗" + planId);
            task.addProperty("pubUserId", 10001);
            task.addProperty("pubUserName", "Wang Li");
            task.addProperty("startTime", "2026-12-01 08:00:00");
            task.addProperty("endTime", "2099-12-31 18:00:00");
            task.add("classIds", new JsonArray());
            server.store().table("tasks").add(task);
        }
        signIn(server, 10001);
        ClientTaskListActivity mine = screens.open(ClientTaskListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClientTaskListActivity.class).putExtra("normal", true));
        ListView first = page(mine, 0);
        ListView second = page(mine, 1);
        waitFor(() -> items(first) != null && items(first).getCount() == 2 && items(second) != null && items(second).getCount() == 2);
        Drawn.check(mine);
        titleAction(mine).findViewById(R.id.action_task_static).performClick();
        // Row 0 of page 0 (7002) is checked. Then the right tab is shown and check mode is entered
        // there too, and row 1 of page 1 (7003) is checked. Then the left tab is shown again
        // before removing.
        items(first).getView(0, null, first).findViewById(R.id.check).performClick();
        mine.findViewById(R.id.tab_right).performClick();
        titleAction(mine).findViewById(R.id.action_task_static).performClick();
        items(second).getView(1, null, second).findViewById(R.id.check).performClick();
        mine.findViewById(R.id.tab_left).performClick();
        Drawn.view(mine, R.id.action_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> server.store().table("tasks").size() == 1);
        // Only 7002, the row checked on the page being shown, was deleted; the check on the other
        // page was ignored.
        assertEquals("7003", server.store().table("tasks").get(0).get("planId").getAsString());
        // The page being shown refreshes its list to the single remaining task.
        waitFor(() -> items(first).getCount() == 1);
    }

    private static ListView page(ClientTaskListActivity tasks, int position) {
        // FragmentPagerAdapter tags each page's fragment as "android:switcher:<pager
        // id>:<position>", so a page's list can be reached even while it is off screen.
        View root = tasks.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position).getView();
        return ((PullToRefreshListView) root.findViewById(R.id.list)).getRefreshableView();
    }

    /** The first row of the first tab, tapped once the list has loaded; answers the detail screen's intent. */
    private static Intent openFirstTask(ClientTaskListActivity tasks, Class<?> detail) {
        ListView list = ((PullToRefreshListView) tasks.findViewById(R.id.list)).getRefreshableView();
        // The list loads from the server, so the wait runs until there is at least one row.
        waitFor(() -> items(list) != null && items(list).getCount() > 0);
        Drawn.check(tasks);
        // The click goes to the row's item_container, a view built straight from the adapter. The
        // returned Intent is what the list started for the given detail class.
        items(list).getView(0, null, list).findViewById(R.id.item_container).performClick();
        return started(tasks, detail);
    }

}
