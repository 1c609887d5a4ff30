package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootScreens.dialogRow;
import static cn.norrozo.rrt.uiroot.UirootScreens.grantPictures;
import static cn.norrozo.rrt.uiroot.UirootScreens.pickPicture;
import static cn.norrozo.rrt.uiroot.UirootScreens.started;
import static cn.norrozo.rrt.uiroot.UirootScreens.titleAction;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import cn.norrozo.rrt.ui.MyTaskListActivity;
import cn.norrozo.rrt.ui.ReadingTaskDetailActivity;
import cn.norrozo.rrt.ui.StudentReadingCommentActivity;
import cn.norrozo.rrt.ui.TaskResponseGridActivity;
import cn.norrozo.rrt.ui.TeacherReadingTaskNewActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootReadingFlowTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public UirootScreens screens = new UirootScreens();

    @Test
    public void aTeacherPublishesAReadingTaskAStudentReviewsItAndTheTeacherPraisesAndComments() throws IOException {
        grantPictures();
        signIn(server, 10001);
        TeacherReadingTaskNewActivity post = screens.open(TeacherReadingTaskNewActivity.class, null);
        type(post, R.id.input_name, "小王子");
        type(post, R.id.input_author, "圣埃克苏佩里");
        type(post, R.id.input_description, "小王子离开自己的星球去旅行");
        post.findViewById(R.id.image_cover).performClick();
        pickPicture(post);
        post.findViewById(R.id.label_classes).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        dialogRow(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok).performClick();
        ((EditText) post.findViewById(R.id.input_request_day)).setText("7");
        ((EditText) post.findViewById(R.id.input_request_minute)).setText("20");
        type(post, R.id.input_request, "每天读二十分钟");
        post.findViewById(R.id.click_login).performClick();
        waitFor(post::isFinishing);
        JsonObject task = server.store().table("readingTasks").get(0);
        assertEquals("小王子", task.get("bookName").getAsString());
        assertEquals(8001, task.getAsJsonArray("classIds").get(0).getAsLong());
        assertTrue(task.get("bookCover").getAsString().contains("files.example/uploads/"));

        signIn(server, 10003);
        MyTaskListActivity mine = screens.open(MyTaskListActivity.class, null);
        ListView myTasks = list(mine);
        waitFor(() -> items(myTasks) != null && items(myTasks).getCount() == 1);
        items(myTasks).getView(0, null, myTasks).findViewById(R.id.action_do).performClick();
        StudentReadingCommentActivity review = screens.open(StudentReadingCommentActivity.class,
                started(mine, StudentReadingCommentActivity.class));
        type(review, R.id.input_goodreads, "所有的大人都曾经是小孩");
        type(review, R.id.input_comment, "重要的东西用眼睛是看不见的");
        review.findViewById(R.id.star_4).performClick();
        titleAction(review).performClick();
        waitFor(review::isFinishing);
        JsonObject written = server.store().table("bookComments").get(0);
        assertEquals(task.get("taskId").getAsString(), written.get("taskId").getAsString());
        assertEquals(4, written.get("starLevel").getAsInt());

        signIn(server, 10001);
        MyTaskListActivity checks = screens.open(MyTaskListActivity.class, null);
        ListView published = list(checks);
        waitFor(() -> items(published) != null && items(published).getCount() == 1);
        items(published).getView(0, null, published).findViewById(R.id.item_container).performClick();
        ReadingTaskDetailActivity detail = screens.open(ReadingTaskDetailActivity.class,
                started(checks, ReadingTaskDetailActivity.class));
        ListView reviews = list(detail);
        waitFor(() -> items(reviews).getCount() == 2);
        View header = items(reviews).getView(0, null, reviews);
        assertEquals("1人完成/1", text(header, R.id.text_count));
        assertEquals("重要的东西用眼睛是看不见的", text(items(reviews).getView(1, null, reviews), R.id.text_body_feel));
        items(reviews).getView(1, null, reviews).findViewById(R.id.action_praise).performClick();
        items(reviews).getView(1, null, reviews).findViewById(R.id.action_comment).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.commentPanel).getVisibility());
        ((EditText) detail.findViewById(R.id.commentText)).setText("读得很认真");
        detail.findViewById(R.id.send).performClick();
        waitFor(() -> text(items(reviews).getView(1, null, reviews), R.id.text_comment).contains("Wang Li：读得很认真"));
        assertEquals("Wang Li点赞\nWang Li：读得很认真\n", text(items(reviews).getView(1, null, reviews), R.id.text_comment));
        assertEquals(2, server.store().table("readingCounters").size());

        header.findViewById(R.id.text_count).performClick();
        TaskResponseGridActivity grid = screens.open(TaskResponseGridActivity.class, started(detail, TaskResponseGridActivity.class));
        GridView students = grid.findViewById(R.id.grid_view);
        waitFor(() -> students.getAdapter().getCount() == 1);
        assertEquals("Grade 1 Class 1", text(grid.findViewById(R.id.title), R.id.label_text));
        assertEquals("Zhao Xiaoyu", text(students.getAdapter().getView(0, null, students), R.id.contact_group_member_name));
    }

    private static void type(Activity screen, int input, String text) {
        ((EditText) screen.findViewById(input).findViewById(R.id.input_input)).setText(text);
    }

    private static ListView list(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }
}
