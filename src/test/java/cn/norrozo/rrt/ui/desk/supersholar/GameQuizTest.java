package cn.norrozo.rrt.ui.desk.supersholar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.ui.desk.DeskTests;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Guess-write from the main screen's drill tab: one word found, one skipped, the results posted on leaving. */
@RunWith(RobolectricTestRunner.class)
public class GameQuizTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void guessWritePostsTheAnswersOnLeaving() throws Exception {
        Intent next = GameTests.enterGame("teacher01", "teach123");
        ActivityController<SupersholarMain> game = Robolectric.buildActivity(SupersholarMain.class, next).setup();
        game.get().findViewById(R.id.main_ready_linear).performClick();
        DeskTests.waitFor(() -> game.get().findViewById(R.id.read_guess_write) != null);
        game.get().findViewById(R.id.read_guess_write).performClick();
        ActivityController<GuessWrite> quiz = Robolectric.buildActivity(GuessWrite.class,
                shadowOf(game.get()).getNextStartedActivity()).setup();

        TextView word = quiz.get().findViewById(R.id.guess_word);
        EditText sentence = quiz.get().findViewById(R.id.guess_context);
        DeskTests.waitFor(() -> "苹果".equals(word.getText().toString()) && sentence.length() > 0);
        assertEquals("I eat an apple every day", sentence.getText().toString());
        sentence.setSelection(10); // in "apple"
        sentence.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("书", word.getText().toString());
        quiz.get().findViewById(R.id.guess_next).performClick();
        assertEquals("已经是最后一条数据", ShadowToast.getTextOfLatestToast());

        quiz.get().findViewById(R.id.supersholar_title_back).performClick();
        List<JsonObject> answers = server.store().table("supersholarAnswers");
        DeskTests.waitFor(() -> !answers.isEmpty());
        assertEquals("601:1,602:0", answers.get(0).get("answer").getAsString());
        assertEquals("10001", answers.get(0).get("userId").getAsString());

        quiz.pause().stop().destroy();
        game.pause().stop().destroy();
    }
}
