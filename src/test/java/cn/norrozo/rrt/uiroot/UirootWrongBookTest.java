/*
 * Checks two things about the student's wrong-question book. The subject grid counts a seeded
 * maths question and opens that subject's list. A new question with no picture is refused before
 * it reaches the server. Both tests sign in as student 10003 and build their screens directly with
 * Robolectric.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.StudentWrongBookActivity;
import cn.norrozo.rrt.ui.StudentWrongBookListActivity;
import cn.norrozo.rrt.ui.WrongBookPostActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootWrongBookTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void subjectsShowTheStudentsWrongQuestionsAndOpenTheList() {
        signIn(server, 10003);
        JsonObject question = new JsonObject();
        question.addProperty("userId", 10003);
        question.addProperty("subjectId", 2);
        question.addProperty("subjectName", "数学");
        question.addProperty("body", "3+4=?");
        server.store().add("wrongQuestions", "qId", question);

        StudentWrongBookActivity book = Drawn.check(Robolectric.buildActivity(StudentWrongBookActivity.class).setup().get());
        GridView grid = book.findViewById(R.id.grid_view);
        // The grid fills from a server answer; three subject entries are expected.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        Drawn.check(book);

        View maths = grid.getAdapter().getView(1, null, grid);
        // The cell shows the subject name and its question count: one seeded maths question gives
        // "数学/1".
        assertEquals("数学/1", text(maths, R.id.text));
        maths.performClick();
        // getNextStartedActivity returns the Intent that the cell's click started, and the subject
        // travels in its subject_json extra.
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(StudentWrongBookListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("subject_json").contains("数学"));
    }

    @Test
    public void aQuestionWithoutAPictureIsNotSent() {
        signIn(server, 10003);
        WrongBookPostActivity post = Drawn.check(Robolectric.buildActivity(WrongBookPostActivity.class).setup().get());
        // The default source must be loaded first; otherwise the submit could stop for a different
        // reason.
        waitFor(() -> post.getSubmit().getSourceId() != 0);

        ((View) post.findViewById(R.id.action).getParent()).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The refusal shows as a toast, and the empty table shows nothing was sent.
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().table("wrongQuestions").isEmpty());
    }
}
