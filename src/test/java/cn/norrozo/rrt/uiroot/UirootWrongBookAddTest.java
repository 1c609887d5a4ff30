/*
 * End-to-end tests of the wrong-question book. First, a student adds a maths question with a
 * picture and narrows the list by source. In check mode the student then deletes the new question
 * and leaves the seeded one. Second, a teacher opens a student's questions from the class grid.
 * Every step reads the same StubServerRule store that question() seeds. Results from the filter
 * screen are fed back to the list screen by hand with receiveResult.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootScreens.grantPictures;
import static cn.norrozo.rrt.uiroot.UirootScreens.pickPicture;
import static cn.norrozo.rrt.uiroot.UirootScreens.started;
import static cn.norrozo.rrt.uiroot.UirootScreens.titleAction;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.firstRowText;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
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

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.StudentWrongBookActivity;
import cn.norrozo.rrt.ui.StudentWrongBookListActivity;
import cn.norrozo.rrt.ui.TeacherWrongBookActivity;
import cn.norrozo.rrt.ui.TeacherWrongBookByStudentActivity;
import cn.norrozo.rrt.ui.WrongBookFilterActivity;
import cn.norrozo.rrt.ui.WrongBookPostActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootWrongBookAddTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public UirootScreens screens = new UirootScreens();

    @Test
    public void aStudentAddsAQuestionWithAPictureFiltersBySourceAndDeletesIt() throws IOException {
        grantPictures();
        // One older maths question is seeded with source 1, so after the add the maths list holds
        // two rows and the new one lands at index 1 of the table.
        question(10003, 2, "数学", 1, "旧题：5-3=?");
        signIn(server, 10003);
        StudentWrongBookActivity book = screens.open(StudentWrongBookActivity.class, null);
        book.findViewById(R.id.action_new).performClick();
        WrongBookPostActivity post = screens.open(WrongBookPostActivity.class, started(book, WrongBookPostActivity.class));
        // The post screen loads its default subject and source ids from the server; until both are
        // non-zero, taps on the grids could be overwritten.
        waitFor(() -> post.getSubmit().getSourceId() != 0 && post.getSubmit().getSubjectId() != 0);
        // Row 1 of each grid is expected to be maths and the exam source, as the stored
        // subjectName and sourceName then confirm.
        row(post.findViewById(R.id.grid_view_subjects), 1).performClick();
        row(post.findViewById(R.id.grid_view_source), 1).performClick();
        ((EditText) post.findViewById(R.id.input_send_notice_content)).setText("12×12=?");
        ((AdapterView<?>) post.findViewById(R.id.grid_view_images)).performItemClick(null, 0, 0);
        pickPicture(post);
        titleAction(post).performClick();
        waitFor(post::isFinishing);
        JsonObject added = server.store().table("wrongQuestions").get(1);
        assertEquals("数学", added.get("subjectName").getAsString());
        assertEquals("考试", added.get("sourceName").getAsString());
        // The files field holds the URL of the uploaded picture.
        assertTrue(added.get("files").getAsString().contains("files.example/uploads/"));

        GridView subjects = book.findViewById(R.id.grid_view);
        // The subject grid shows three entries, and index 1 is maths.
        waitFor(() -> subjects.getAdapter().getCount() == 3);
        Drawn.check(book);
        subjects.getAdapter().getView(1, null, subjects).performClick();
        StudentWrongBookListActivity maths = screens.open(StudentWrongBookListActivity.class,
                started(book, StudentWrongBookListActivity.class));
        ListView list = ((PullToRefreshListView) maths.findViewById(R.id.list)).getRefreshableView();
        // Two rows: the seeded question and the one just added.
        waitFor(() -> items(list) != null && items(list).getCount() == 2);
        Drawn.check(maths);

        titleAction(maths).findViewById(R.id.action_filter).performClick();
        Intent filterIntent = started(maths, WrongBookFilterActivity.class);
        WrongBookFilterActivity filter = screens.open(WrongBookFilterActivity.class, filterIntent);
        GridView sources = filter.findViewById(R.id.grid_view);
        // The filter grid has four entries against three sources. Row 2 is expected to pick the
        // new question's source, which leaves one row.
        waitFor(() -> sources.getAdapter().getCount() == 4);
        Drawn.check(filter);
        row(sources, 2).performClick();
        titleAction(filter).performClick();
        // Robolectric does not deliver results by itself; this passes the filter's result into the
        // list screen so it reloads with the chosen source.
        shadowOf(maths).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> items(list).getCount() == 1);
        assertEquals("12×12=?", firstRowText(list, R.id.text_title));

        // The bin action enters check mode; the single row left after filtering is the new
        // question.
        titleAction(maths).findViewById(R.id.action_bin).performClick();
        items(list).getView(0, null, list).findViewById(R.id.check).performClick();
        Drawn.view(maths, R.id.action_remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitFor(() -> items(list).getCount() == 0);
        // Only the seeded question, which the filter had hidden, is still stored.
        assertEquals(1, server.store().table("wrongQuestions").size());
        assertEquals("旧题：5-3=?", server.store().table("wrongQuestions").get(0).get("body").getAsString());
    }

    @Test
    public void aTeacherPicksAStudentOfTheClassAndSeesTheirQuestions() {
        question(10003, 1, "语文", 2, "《静夜思》的作者是谁？");
        signIn(server, 10001);
        TeacherWrongBookActivity byClass = screens.open(TeacherWrongBookActivity.class, null);
        GridView students = byClass.findViewById(R.id.grid_view);
        // Only student 10003 is in the teacher's class, so the grid has one entry.
        waitFor(() -> students.getAdapter().getCount() == 1);
        Drawn.check(byClass);
        assertEquals("Grade 1 Class 1", text(byClass.findViewById(R.id.title), R.id.label_text));
        students.getAdapter().getView(0, null, students).findViewById(R.id.item_container).performClick();
        TeacherWrongBookByStudentActivity one = screens.open(TeacherWrongBookByStudentActivity.class,
                started(byClass, TeacherWrongBookByStudentActivity.class));
        ListView list = ((PullToRefreshListView) one.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> firstRowText(list, R.id.text_title) != null);
        Drawn.check(one);
        assertEquals("《静夜思》的作者是谁？", firstRowText(list, R.id.text_title));
        // The question was seeded with source id 2, so its tag shows the second label of the array
        // in question().
        assertEquals("考试", firstRowText(list, R.id.text_tag));
    }

    private void question(long userId, int subjectId, String subject, int sourceId, String body) {
        JsonObject q = new JsonObject();
        q.addProperty("userId", userId);
        q.addProperty("subjectId", subjectId);
        q.addProperty("subjectName", subject);
        q.addProperty("sourceId", sourceId);
        // The name comes from the array by sourceId: 1 gives the first label, 2 the second, 3 the
        // third.
        q.addProperty("sourceName", new String[]{"", "作业", "考试", "练习"}[sourceId]);
        q.addProperty("body", body);
        q.addProperty("createTime", "2026-12-01 08:00:00");
        server.store().add("wrongQuestions", "qId", q);
    }

    /**
     * Builds the view for one grid position and returns its item_container, the view the tests
     * click.
     */
    private static android.view.View row(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.item_container);
    }
}
