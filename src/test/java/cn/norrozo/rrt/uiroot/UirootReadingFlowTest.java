/*
 * Robolectric flows through the reading screens: a teacher publishes a reading task, a student
 * reviews it, and the teacher praises, comments and opens the grid of students who answered.
 * Further tests cover reading records, the class ranking, school recommendations and opening a
 * student's wrong book. Each flow signs in as user 10001 or 10003 against the stub server, opens
 * screens through the UirootScreens rule, and passes each intent found with started on to the next
 * screen. After each submit the server's store is read back, and lists are polled with waitFor
 * because they fill from server answers.
 */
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.MyTaskListActivity;
import cn.norrozo.rrt.ui.RankActivity;
import cn.norrozo.rrt.ui.ReadingTaskDetailActivity;
import cn.norrozo.rrt.ui.RecordListActivity;
import cn.norrozo.rrt.ui.StudentReadingPostActivity;
import cn.norrozo.rrt.ui.SuggestListActivity;
import cn.norrozo.rrt.ui.StudentReadingCommentActivity;
import cn.norrozo.rrt.ui.TaskResponseGridActivity;
import cn.norrozo.rrt.ui.TeacherReadingTaskNewActivity;
import cn.norrozo.rrt.ui.TeacherWrongBookByStudentActivity;
import cn.norrozo.rrt.ui.notice.ClassMember;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.rrt.utils.JasonParsons;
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
        // Picture permission is granted first so tapping the cover goes on to picking a picture.
        grantPictures();
        signIn(server, 10001);
        TeacherReadingTaskNewActivity post = screens.open(TeacherReadingTaskNewActivity.class, null);
        type(post, R.id.input_name, "小王子");
        type(post, R.id.input_author, "圣埃克苏佩里");
        type(post, R.id.input_description, "小王子离开自己的星球去旅行");
        post.findViewById(R.id.image_cover).performClick();
        pickPicture(post);
        post.findViewById(R.id.label_classes).performClick();
        // The class dialog's content is polled for because it fills after the dialog opens.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null);
        // Row 0 is the class that ends up as 8001 in the task's classIds.
        dialogRow(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok).performClick();
        ((EditText) post.findViewById(R.id.input_request_day)).setText("7");
        ((EditText) post.findViewById(R.id.input_request_minute)).setText("20");
        type(post, R.id.input_request, "每天读二十分钟");
        // click_login is the submit button on this screen, and the screen finishes once the task
        // is saved.
        post.findViewById(R.id.click_login).performClick();
        waitFor(post::isFinishing);
        JsonObject task = server.store().table("readingTasks").get(0);
        assertEquals("小王子", task.get("bookName").getAsString());
        assertEquals(8001, task.getAsJsonArray("classIds").get(0).getAsLong());
        // The stored cover is an uploaded address, so the picked picture was uploaded before the
        // task was saved.
        assertTrue(task.get("bookCover").getAsString().contains("files.example/uploads/"));

        // Signing in again switches users within the same stub server, so the saved task is still
        // there for the student.
        signIn(server, 10003);
        MyTaskListActivity mine = screens.open(MyTaskListActivity.class, null);
        ListView myTasks = list(mine);
        waitFor(() -> items(myTasks) != null && items(myTasks).getCount() == 1);
        Drawn.check(mine);
        // For a student the row's action_do opens the review screen; for a teacher the same view
        // shows an arrow, as a later test checks.
        items(myTasks).getView(0, null, myTasks).findViewById(R.id.action_do).performClick();
        StudentReadingCommentActivity review = screens.open(StudentReadingCommentActivity.class,
                started(mine, StudentReadingCommentActivity.class));
        type(review, R.id.input_goodreads, "所有的大人都曾经是小孩");
        type(review, R.id.input_comment, "重要的东西用眼睛是看不见的");
        // star_4 sets the rating stored as starLevel 4 below.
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
        // Two rows: the header at position 0 and the one review at position 1.
        waitFor(() -> items(reviews).getCount() == 2);
        Drawn.check(detail);
        View header = items(reviews).getView(0, null, reviews);
        // The header counts completions against the total, here one of one.
        assertEquals("1人完成/1", text(header, R.id.text_count));
        assertEquals("重要的东西用眼睛是看不见的", text(items(reviews).getView(1, null, reviews), R.id.text_body_feel));
        // Row views are fetched again from the adapter for each click and check, so they hold its
        // current data.
        items(reviews).getView(1, null, reviews).findViewById(R.id.action_praise).performClick();
        items(reviews).getView(1, null, reviews).findViewById(R.id.action_comment).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.commentPanel).getVisibility());
        ((EditText) detail.findViewById(R.id.commentText)).setText("读得很认真");
        detail.findViewById(R.id.send).performClick();
        waitFor(() -> text(items(reviews).getView(1, null, reviews), R.id.text_comment).contains("Wang Li：读得很认真"));
        // The comment text lists the praise line and then the comment line, each ending in a
        // newline.
        assertEquals("Wang Li点赞\nWang Li：读得很认真\n", text(items(reviews).getView(1, null, reviews), R.id.text_comment));
        assertEquals(2, server.store().table("readingCounters").size());

        // Tapping the header's count opens the grid of students who answered.
        header.findViewById(R.id.text_count).performClick();
        TaskResponseGridActivity grid = screens.open(TaskResponseGridActivity.class, started(detail, TaskResponseGridActivity.class));
        GridView students = grid.findViewById(R.id.grid_view);
        waitFor(() -> students.getAdapter().getCount() == 1);
        Drawn.check(grid);
        assertEquals("Grade 1 Class 1", text(grid.findViewById(R.id.title), R.id.label_text));
        assertEquals("Zhao Xiaoyu", text(students.getAdapter().getView(0, null, students), R.id.contact_group_member_name));
    }

    @Test
    public void aStudentRecordsABookAndOpensTheRecordFromTheirList() throws IOException {
        grantPictures();
        signIn(server, 10003);
        RecordListActivity records = screens.open(RecordListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecordListActivity.class).putExtra("json", ""));
        // The filter action inside the title bar is what starts the new-record screen here.
        titleAction(records).findViewById(R.id.action_filter).performClick();
        Intent postIntent = started(records, StudentReadingPostActivity.class);
        StudentReadingPostActivity post = screens.open(StudentReadingPostActivity.class, postIntent);
        type(post, R.id.input_name, "夏洛的网");
        type(post, R.id.input_author, "E.B.怀特");
        type(post, R.id.input_description, "一只蜘蛛救了一头小猪");
        type(post, R.id.input_goodreads, "友谊是一件了不起的事");
        type(post, R.id.input_comment, "我也想有夏洛这样的朋友");
        post.findViewById(R.id.star_3).performClick();
        post.findViewById(R.id.image_cover).performClick();
        pickPicture(post);
        post.findViewById(R.id.click_login).performClick();
        waitFor(post::isFinishing);
        assertEquals(3, server.store().table("readRecords").get(0).get("starLevel").getAsInt());

        // The post screen's result is handed to the list as a returned result, after which the
        // list shows the new record.
        shadowOf(records).receiveResult(postIntent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
        ListView list = list(records);
        waitFor(() -> items(list) != null && items(list).getCount() == 1);
        Drawn.check(records);
        View row = items(list).getView(0, null, list);
        assertEquals("夏洛的网", text(row, R.id.text_book_name));
        // The star text is the level followed by the points suffix, here 3.
        assertEquals("3分", text(row, R.id.text_star));
        row.findViewById(R.id.item_container).performClick();
        // A row click opens a second record list holding just that record.
        RecordListActivity one = screens.open(RecordListActivity.class, started(records, RecordListActivity.class));
        ListView single = list(one);
        waitFor(() -> items(single) != null && items(single).getCount() == 1);
        Drawn.check(one);
        assertTrue(text(items(single).getView(0, null, single), R.id.text_body).contains("我也想有夏洛这样的朋友"));
    }

    @Test
    public void aTeachersArrowOnATaskRowOpensTheTasksDetail() {
        JsonObject task = new JsonObject();
        task.addProperty("title", "小王子");
        task.addProperty("startTime", "2026-12-01 08:00:00");
        task.addProperty("endTime", "2026-12-31 08:00:00");
        server.store().add("readingTasks", "taskId", task);
        signIn(server, 10001);
        MyTaskListActivity tasks = screens.open(MyTaskListActivity.class, null);
        ListView rows = list(tasks);
        waitFor(() -> items(rows) != null && items(rows).getCount() == 1);
        View row = items(rows).getView(0, null, rows);
        // For a teacher the action view reads > and leads to the task's detail instead of a review
        // screen.
        assertEquals(">", text(row, R.id.action_do));
        row.findViewById(R.id.action_do).performClick();
        started(tasks, ReadingTaskDetailActivity.class);
    }

    @Test
    public void aStudentsOwnRecordsOpenWithoutAUserGiven() {
        JsonObject record = new JsonObject();
        record.addProperty("userId", 10003);
        record.addProperty("bookName", "夏洛的网");
        record.addProperty("author", "E.B.怀特");
        record.addProperty("bookRemark", "一只蜘蛛救了一头小猪");
        record.addProperty("starLevel", 3);
        record.addProperty("createTime", "2026-12-01 08:00:00");
        server.store().add("readRecords", "recordId", record);
        signIn(server, 10003);
        // Opened with no intent, the list still shows the signed-in student's own record.
        RecordListActivity records = screens.open(RecordListActivity.class, null);
        ListView list = list(records);
        waitFor(() -> items(list) != null && items(list).getCount() == 1);
        assertEquals("夏洛的网", text(items(list).getView(0, null, list), R.id.text_book_name));
    }

    @Test
    public void theClassRankingCountsThisMonthsRecordsOrAllOfThem() {
        // Locale.US keeps the month in ASCII digits so it matches the stored times; the first
        // record falls in this month, the second in an earlier year.
        String thisMonth = new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.US).format(new java.util.Date());
        for (String when : new String[]{thisMonth + "-01 08:00:00", "2020-01-01 08:00:00"}) {
            JsonObject record = new JsonObject();
            record.addProperty("userId", 10003);
            record.addProperty("bookName", "小王子");
            record.addProperty("createTime", when);
            server.store().add("readRecords", "recordId", record);
        }
        signIn(server, 10003);
        RankActivity rank = screens.open(RankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RankActivity.class).putExtra("role", 1));
        ViewPager pages = rank.findViewById(R.id.viewpager);
        // Page 0 of the pager is the class ranking, whose list sits inside a pull-to-refresh
        // wrapper.
        ListView classRank = ((PullToRefreshListView) pages.getChildAt(0).findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> items(classRank) != null && items(classRank).getCount() == 1);
        View first = items(classRank).getView(0, null, classRank);
        assertEquals("Zhao Xiaoyu", text(first, R.id.user_top_name));
        // By default only this month's record counts, so the count is 1.
        assertEquals("1", text(first, R.id.text_record_top_count));
        Drawn.check(rank);

        // the tabs above the pages: the grade's ranking and back to the class's
        View screen = rank.getWindow().getDecorView();
        // The tabs switch the pager, to page 1 for the grade and back to page 0 for the class.
        Drawn.text(screen, "全年级").performClick();
        assertEquals(1, pages.getCurrentItem());
        Drawn.text(screen, "全班").performClick();
        assertEquals(0, pages.getCurrentItem());
        // text_right switches the ranking to all records, so the student's count becomes 2.
        Drawn.view(rank, R.id.text_right).performClick();
        waitFor(() -> "2".equals(text(items(classRank).getView(0, null, classRank), R.id.text_record_top_count)));
    }

    @Test
    public void aTeacherSearchesTheSchoolsRecommendationsAndMarksABookWantedToRead() {
        // Both books are recommended records of the same student, each rated 4.
        for (String[] book : new String[][]{{"B1", "草房子", "曹文轩"}, {"B2", "窗边的小豆豆", "黑柳彻子"}}) {
            JsonObject record = new JsonObject();
            record.addProperty("bookId", book[0]);
            record.addProperty("bookName", book[1]);
            record.addProperty("author", book[2]);
            record.addProperty("bookCover", "");
            record.addProperty("starLevel", 4);
            record.addProperty("isRecommand", true);
            record.addProperty("userId", 10003);
            record.addProperty("userName", "Zhao Xiaoyu");
            record.addProperty("createTime", "2026-12-01 08:00:00");
            server.store().add("readRecords", "recordId", record);
        }
        signIn(server, 10001);
        SuggestListActivity suggestions = screens.open(SuggestListActivity.class, null);
        ListView books = list(suggestions);
        waitFor(() -> items(books) != null && items(books).getCount() == 2);
        Drawn.check(suggestions);
        ((EditText) suggestions.findViewById(R.id.input)).setText("草房");
        // The search matches part of a title, so only one of the two books remains.
        suggestions.findViewById(R.id.action_search).performClick();
        waitFor(() -> items(books).getCount() == 1);
        View row = items(books).getView(0, null, books);
        assertEquals("草房子", text(row, R.id.text_book_name));
        row.findViewById(R.id.item_container).performClick();

        ReadingTaskDetailActivity book = screens.open(ReadingTaskDetailActivity.class,
                started(suggestions, ReadingTaskDetailActivity.class));
        ListView detail = list(book);
        // The header at position 0 shows the book once its detail has loaded.
        waitFor(() -> "草房子".equals(text(items(detail).getView(0, null, detail), R.id.text_name)));
        Drawn.check(book);
        View header = items(detail).getView(0, null, detail);
        assertEquals("4分", text(header, R.id.text_star_));
        header.findViewById(R.id.container_want).performClick();
        // Marking the book wanted raises the header's count to 1 and adds one counter row to the
        // store.
        waitFor(() -> "想读 1".equals(text(items(detail).getView(0, null, detail), R.id.text_want)));
        assertEquals(1, server.store().table("readingCounters").size());
    }

    @Test
    public void aTeacherTapsAStudentInTheResponseGridAndTheirWrongBookOpens() {
        JsonObject task = new JsonObject();
        task.addProperty("bookName", "小王子");
        JsonArray classes = new JsonArray();
        classes.add(8001);
        task.add("classIds", classes);
        // store().add sets taskId on this same object, which is why the intent below can read it
        // back.
        server.store().add("readingTasks", "taskId", task);
        signIn(server, 10001);
        TaskResponseGridActivity grid = screens.open(TaskResponseGridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskResponseGridActivity.class).putExtra("taskId", task.get("taskId").getAsString()));
        GridView students = grid.findViewById(R.id.grid_view);
        waitFor(() -> students.getAdapter().getCount() == 1);
        students.getAdapter().getView(0, null, students).findViewById(R.id.item_container).performClick();
        Intent next = started(grid, TeacherWrongBookByStudentActivity.class);
        // The student travels as JSON, parsed here into ClassMember to check the tapped student's
        // id.
        assertEquals(10003, JasonParsons.parseToObject(next.getStringExtra("student"), ClassMember.class).userId);
    }

    /**
     * The given id names a compound input; the text goes into its inner input_input EditText.
     */
    private static void type(Activity screen, int input, String text) {
        ((EditText) screen.findViewById(input).findViewById(R.id.input_input)).setText(text);
    }

    private static ListView list(Activity screen) {
        // These screens keep their rows in a pull-to-refresh view with id list, and the inner
        // ListView holds the adapter.
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }
}
