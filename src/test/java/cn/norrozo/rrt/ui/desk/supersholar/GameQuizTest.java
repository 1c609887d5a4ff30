/*
 * Each test signs in through GameTests.enterGame with the same teacher account, opens the game's
 * main screen and reaches one quiz or drill through openFromMenu, then plays it against the stub
 * server's data. The checks look both at what the screen shows and at what the stub store holds
 * afterwards, mostly the supersholarAnswers table. Store reads go through DeskTests.waitFor, since
 * answers appear only some time after the click that posts them. Each test tears down the quiz
 * controller before the main screen's controller, the reverse of the order they were opened.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.desk.DeskTests;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/**
 * The quizzes: guess-write from the main screen's drill tab (one word found, one skipped, the results posted on
 * leaving); a full round of 极限单选 from the pass tab, ending with its score.
 */
@RunWith(RobolectricTestRunner.class)
public class GameQuizTest {

    /**
     * JUnit builds a new test instance, and so a new rule, for each test, so the AnswerList edit
     * in the adaptive test stays inside that test.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void guessWritePostsTheAnswersOnLeaving() throws Exception {
        // The sign-in yields the intent for the game's next screen, which is then opened as the
        // main screen.
        Intent next = GameTests.enterGame("teacher01", "teach123");
        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class, next);
        ActivityController<GuessWrite> quiz = openFromMenu(game, R.id.main_ready_linear, R.id.read_guess_write, GuessWrite.class);

        TextView word = quiz.get().findViewById(R.id.guess_word);
        EditText sentence = quiz.get().findViewById(R.id.guess_context);
        // Both conditions are needed: the word and its example sentence load together, and
        // asserting on the sentence before it has text would fail.
        DeskTests.waitFor(() -> "苹果".equals(word.getText().toString()) && sentence.length() > 0);
        Drawn.check(quiz.get());
        assertEquals("I eat an apple every day", sentence.getText().toString());
        sentence.setSelection(10); // in "apple"
        sentence.performClick();
        // Three seconds of main-looper time lets the delayed step after a found word run, which
        // brings up the second word, 书.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("书", word.getText().toString());
        quiz.get().findViewById(R.id.guess_next).performClick();
        // 书 is the last word, so next shows a toast instead of moving on.
        assertEquals("已经是最后一条数据", ShadowToast.getTextOfLatestToast());

        // Leaving the screen is what posts the answers, so the store is only read after the back
        // click.
        quiz.get().findViewById(R.id.supersholar_title_back).performClick();
        List<JsonObject> answers = server.store().table("supersholarAnswers");
        DeskTests.waitFor(() -> !answers.isEmpty());
        // The string has two comma-separated entries, one per word, each of the form id:flag. The
        // first ends in 1 (found) and the second in 0 (skipped).
        assertEquals("601:1,602:0", answers.get(0).get("answer").getAsString());
        // The post carries the signed-in player's id, 10001 for teacher01.
        assertEquals("10001", answers.get(0).get("userId").getAsString());

        quiz.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    @Test
    public void guessWriteNextDuringTheFadeDoesNotScoreTheWordAgain() throws Exception {
        Intent next = GameTests.enterGame("teacher01", "teach123");
        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class, next);
        ActivityController<GuessWrite> quiz = openFromMenu(game, R.id.main_ready_linear, R.id.read_guess_write, GuessWrite.class);

        TextView word = quiz.get().findViewById(R.id.guess_word);
        EditText sentence = quiz.get().findViewById(R.id.guess_context);
        DeskTests.waitFor(() -> "苹果".equals(word.getText().toString()) && sentence.length() > 0);
        sentence.setSelection(10); // in "apple"
        sentence.performClick();
        // next while the found word still fades out
        quiz.get().findViewById(R.id.guess_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The screen still ends on 书, exactly as if next had not been pressed.
        assertEquals("书", word.getText().toString());

        quiz.get().findViewById(R.id.supersholar_title_back).performClick();
        List<JsonObject> answers = server.store().table("supersholarAnswers");
        DeskTests.waitFor(() -> !answers.isEmpty());
        // Only one entry comes back: the found word is scored once despite the extra next, and 书,
        // never answered or skipped, adds nothing.
        assertEquals("601:1", answers.get(0).get("answer").getAsString());

        quiz.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    @Test
    public void ultimateRadioRoundOfTenEndsWithItsScore() throws Exception {
        Intent next = GameTests.enterGame("teacher01", "teach123");
        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class, next);
        // This quiz sits behind the pass tab, not the drill tab the guess-write tests use.
        ActivityController<UltimateRadio> quiz = openFromMenu(game, R.id.main_pass_linear, R.id.btn_pass_limit, UltimateRadio.class);

        // the ten questions of the player's grade (11), each answered right
        List<JsonObject> bank = server.store().where("supersholarQuestions", "GradeId", 11);
        TextView question = quiz.get().findViewById(R.id.adaptive_question);
        for (int i = 0; i < 10; i++) {
            JsonObject q = bank.get(i);
            // The loop assumes the screen asks the questions in the order the store returns them
            // for grade 11. Waiting on bank.get(i) checks this each round.
            DeskTests.waitFor(() -> q.get("Question").getAsString().equals(question.getText().toString()));
            // The title counts from one: for i = 0 it must read "1/10", and for i = 9 "10/10".
            assertEquals((i + 1) + "/10", ((TextView) quiz.get().findViewById(R.id.supersholar_title_menu)).getText().toString());
            rightOption(quiz.get(), q).performClick();
            // One second of looper time lets the screen move to the next question after an answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        // the answers posted, the result popup shows the points won and the wealth now
        DeskTests.waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && popup.getContentView().findViewById(R.id.limit_success_get_score) != null;
        });
        View result = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("20", ((TextView) result.findViewById(R.id.limit_success_get_score)).getText().toString());
        assertEquals("210", ((TextView) result.findViewById(R.id.limit_now_score)).getText().toString());
        // Ten comma-separated entries, one per question answered.
        assertEquals(10, server.store().table("supersholarAnswers").get(0).get("answer").getAsString().split(",").length);

        quiz.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    @Test
    public void adaptiveTrainingWrongAnswerOnATwoOptionQuestionMarksTheRightOne() throws Exception {
        // the round's first question has only two answers: 6 (wrong) and 7 (right)
        JsonObject first = server.store().where("supersholarQuestions", "GradeId", 11).get(0);
        JsonArray two = new JsonArray();
        two.add(first.getAsJsonArray("AnswerList").get(0));
        two.add(first.getAsJsonArray("AnswerList").get(1));
        // Keeping only the first two entries leaves the last two option views with no answer to
        // show.
        first.add("AnswerList", two);
        Intent next = GameTests.enterGame("teacher01", "teach123");
        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class, next);
        ActivityController<AdaptiveTraining> quiz = openFromMenu(game, R.id.main_pass_linear, R.id.btn_pass_adaptive, AdaptiveTraining.class);

        TextView question = quiz.get().findViewById(R.id.adaptive_question);
        DeskTests.waitFor(() -> "3 + 4 = ?".equals(question.getText().toString()));
        TextView wrong = quiz.get().findViewById(R.id.answer_one);
        TextView right = quiz.get().findViewById(R.id.answer_two);
        assertEquals("6", wrong.getText().toString());
        wrong.performClick();
        // After a wrong pick the right option is marked: its text turns white.
        assertEquals("7", right.getText().toString());
        assertEquals(Color.WHITE, right.getCurrentTextColor());

        quiz.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    @Test
    public void listenReadNextPastTheLastWordStartsOver() throws Exception {
        // the server holds two words, fewer than the ten asked for
        Intent next = GameTests.enterGame("teacher01", "teach123");
        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class, next);
        ActivityController<ListenRead> drill = openFromMenu(game, R.id.main_ready_linear, R.id.read_listen_write, ListenRead.class);

        TextView word = drill.get().findViewById(R.id.heard_word);
        // The drill starts on the first of the server's two words.
        DeskTests.waitFor(() -> "apple".equals(word.getText().toString()));
        drill.get().findViewById(R.id.heard_confirm).performClick();
        // Confirm moves to the second word at once, so a plain assert is enough here.
        assertEquals("book", word.getText().toString());
        drill.get().findViewById(R.id.heard_confirm).performClick();
        // Confirming on the last word goes back to "apple". A wait is used here because the
        // restart may not be immediate.
        DeskTests.waitFor(() -> "apple".equals(word.getText().toString()));

        drill.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    /** Opens the game's menu, then the screen behind one of its buttons. */
    private static <T extends Activity> ActivityController<T> openFromMenu(ActivityController<SupersholarMain> game,
            int menu, int button, Class<T> screen) throws Exception {
        // Clicking the tab swaps in its buttons, and the target button may not exist until then,
        // hence the wait before clicking it.
        game.get().findViewById(menu).performClick();
        DeskTests.waitFor(() -> game.get().findViewById(button) != null);
        game.get().findViewById(button).performClick();
        // The intent the main screen started is opened as the next controller, so each quiz sees
        // exactly the extras the game passed it.
        return DeskTests.open(screen, shadowOf(game.get()).getNextStartedActivity());
    }

    /** The option showing the question's right answer. */
    private static View rightOption(UltimateRadio quiz, JsonObject q) {
        // The right answer's text is found by matching each AnswerId against the question's
        // IsRight. If several matched, the last one would win.
        String right = null;
        for (JsonElement a : q.getAsJsonArray("AnswerList")) {
            if (a.getAsJsonObject().get("AnswerId").getAsString().equals(q.get("IsRight").getAsString())) {
                right = a.getAsJsonObject().get("Answer").getAsString();
            }
        }
        // The options are searched by displayed text because the screen may not place answers in
        // AnswerList order.
        for (int id : new int[]{R.id.answer_one, R.id.answer_two, R.id.answer_three, R.id.answer_four}) {
            if (((TextView) quiz.findViewById(id)).getText().toString().equals(right)) return quiz.findViewById(id);
        }
        // Reached when no option shows the text, including when no AnswerId matched and right
        // stayed null.
        throw new AssertionError("no option shows " + right);
    }
}
