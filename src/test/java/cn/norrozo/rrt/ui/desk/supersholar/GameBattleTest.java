/*
 * Plays the supersholar battle over the IM connection against a scripted GameTests.Opponent that
 * sends typed messages and records the ones it receives. challengeGlobally, used by the first two
 * tests, signs in and connects IM, has the opponent announce a global challenge, then taps through
 * SupersholarMain to BattleConnection. Each test then sends accept and connection messages and
 * opens, by hand, each activity the previous screen started. Results are checked in the messages
 * the opponent got and in the stub store's supersholarBattles table. The opponent and game fields
 * are shared between challengeGlobally, the test bodies and tearDown.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.desk.DeskTests;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

import static cn.norrozo.rrt.enums.BettalMessageType.*;

/** A global challenge: matched with an opponent over the IM socket, the five questions answered (three right), the result shown. */
@RunWith(RobolectricTestRunner.class)
public class GameBattleTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Set only in challengeGlobally, so it stays null in the ranking test; tearDown allows for
     * that.
     */
    private GameTests.Opponent opponent;

    /**
     * Kept in a field so each test can end SupersholarMain after its own screens.
     */
    private ActivityController<SupersholarMain> game;

    /** The player challenges globally while the opponent is already waiting, and the connection screen opens. */
    private ActivityController<BattleConnection> challengeGlobally() throws Exception {
        Intent next = GameTests.enterGame("teacher01", "teach123");
        GameTests.connectIm();

        // the opponent is already waiting for a global challenge
        opponent = new GameTests.Opponent("10002", "parent01", "parent123");
        opponent.send("MessageServer", BATTLE_GLOBLE.getValue(),
                new JSONObject().put("QKXBUserId", 10002).put("UserName", "Zhao Min").put("UserFace", "").put("Integral", 150));
        // Waits for the opponent to receive MATCH_OWN before the player opens the game, so the
        // opponent's challenge is in place first.
        DeskTests.waitFor(() -> opponent.got(MATCH_OWN.getValue()) != null);

        game = DeskTests.open(SupersholarMain.class, next);
        game.get().findViewById(R.id.main_chanllage_linear).performClick();
        // The global button exists only after the challenge tap, so the wait polls findViewById
        // until it returns a view.
        DeskTests.waitFor(() -> game.get().findViewById(R.id.chanllage_global) != null);
        game.get().findViewById(R.id.chanllage_global).performClick();
        GameTests.onTop(BattleConnection.class);
        // Opens BattleConnection from the intent the main screen started, since Robolectric does
        // not launch started activities by itself.
        return DeskTests.open(BattleConnection.class,
                shadowOf(game.get()).getNextStartedActivity());
    }

    @After
    public void tearDown() {
        // Runs even when a test fails; the null check covers the test that never built an
        // opponent, while disconnectIm runs in every case.
        if (opponent != null) opponent.close();
        GameTests.disconnectIm();
    }

    @Test
    public void matchesAnOpponentAndPlaysTheBattleToItsResult() throws Exception {
        ActivityController<BattleConnection> connection = challengeGlobally();
        TextView opponentName = connection.get().findViewById(R.id.battle_connection_opponent_name);
        // The opponent's name arrives over the socket, so the check waits for the TextView's text
        // instead of reading it once.
        DeskTests.waitFor(() -> "Zhao Min".equals(opponentName.getText().toString()));
        Drawn.check(connection.get());
        // the opponent's game accepts, as it does when its player taps "accept"
        assertEquals("Wang Li", opponent.got(MATCH_SUCCESS.getValue()).getString("UserName"));
        // These go to "10001", the address the opponent uses for the player, whereas the challenge
        // above went to "MessageServer".
        opponent.send("10001", BATTLE_ACCEPT.getValue(), new JSONObject());
        opponent.send("10001", BATTLE_CONNECTION.getValue(), new JSONObject());
        Intent[] battle = new Intent[1];
        // The assignment inside the lambda keeps the intent, because getNextStartedActivity
        // removes it from the queue and a second call would return null.
        DeskTests.waitFor(() -> (battle[0] = shadowOf(connection.get()).getNextStartedActivity()) != null);
        assertEquals(InBattle.class.getName(), battle[0].getComponent().getClassName());

        GameTests.onTop(InBattle.class);
        ActivityController<InBattle> fight = DeskTests.open(InBattle.class, battle[0]);
        TextView question = fight.get().findViewById(R.id.in_battle_title);
        // Read without any wait, so the screen must set the first question while it is being
        // created.
        assertEquals("3 + 4 = ?", question.getText().toString());
        fight.get().findViewById(R.id.answer_two).performClick();
        // Each tap is followed by 1.1 s of main looper time, so work the screen posted with a
        // delay up to that runs before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        fight.get().findViewById(R.id.answer_one).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        fight.get().findViewById(R.id.answer_three).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        fight.get().findViewById(R.id.answer_one).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        fight.get().findViewById(R.id.answer_one).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // Waiting for BATTLE_RESULT also covers the answers, since the assertions below read the
        // last BATTLE_ANSWER and BATTLE_RESULT the opponent recorded.
        DeskTests.waitFor(() -> opponent.got(BATTLE_RESULT.getValue()) != null);
        assertEquals(20, opponent.got(BATTLE_ANSWER.getValue()).getJSONObject("Content").getInt("Progress"));
        // The score 60 goes with the three answers stored as right in the record checked next.
        assertEquals(60, opponent.got(BATTLE_RESULT.getValue()).getJSONObject("Content").getInt("Score"));
        JsonObject room = server.store().table("supersholarBattles").get(0);
        // The player's record, under result_10001, holds comma separated id:flag pairs in order;
        // the flags 1,1,1,0,0 match three right and two wrong.
        assertEquals("501:1,502:1,503:1,504:0,505:0", room.getAsJsonObject("result_10001").get("Answers").getAsString());

        // the opponent's progress and result arrive: the result popup shows the player's score
        opponent.send("10001", BATTLE_ANSWER.getValue(), new JSONObject().put("Progress", 10));
        // Result is itself a JSON string inside the content, so the nested object is built and
        // then turned into text with toString.
        opponent.send("10001", BATTLE_RESULT.getValue(), new JSONObject().put("Score", 10)
                .put("Result", new JSONObject().put("UserName", "Zhao Min").put("Integral", 10).toString()));
        ProgressBar theirs = fight.get().findViewById(R.id.her_record);
        DeskTests.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Read only once the popup shows, by which time the opponent's Progress of 10 has reached
        // the her_record bar.
        assertEquals(10, theirs.getProgress());
        PopupWindow result = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View panel = result.getContentView();
        // The popup shows the player's own score of 60, not the opponent's 10.
        assertEquals("60", ((TextView) panel.findViewById(R.id.challage_success_jifen)).getText().toString());

        // Finishes every screen, from the battle back down to the main game screen.
        fight.pause().stop().destroy();
        connection.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    @Test
    public void uploadsTheScoreWhenTheNetworkIsBackAfterTheOpponentEscapedOffline() throws Exception {
        ActivityController<BattleConnection> connection = challengeGlobally();
        // Here the match is awaited through MATCH_SUCCESS reaching the opponent, instead of
        // through the opponent's name on screen.
        DeskTests.waitFor(() -> opponent.got(MATCH_SUCCESS.getValue()) != null);
        opponent.send("10001", BATTLE_ACCEPT.getValue(), new JSONObject());
        opponent.send("10001", BATTLE_CONNECTION.getValue(), new JSONObject());
        Intent[] battle = new Intent[1];
        DeskTests.waitFor(() -> (battle[0] = shadowOf(connection.get()).getNextStartedActivity()) != null);
        GameTests.onTop(InBattle.class);
        ActivityController<InBattle> fight = DeskTests.open(InBattle.class, battle[0]);

        // the network drops, then the opponent escapes: the score cannot be uploaded yet
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the connectivity shadow report no connection; the earlier
        // value is kept in online so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        opponent.send("10001", BATTLE_ESCAPE.getValue(), new JSONObject());
        // The dialog text is matched with shows, which checks only visibility and not layout
        // height.
        DeskTests.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && DeskTests.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "对方掉线或逃跑,上传成绩..."));
        // 2.5 s of looper time give the upload attempt room to run while offline; the next line
        // checks that it stored no result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(server.store().table("supersholarBattles").get(0).get("result_10001") == null);

        // the network is back: the next try uploads it
        shadowOf(cm).setActiveNetworkInfo(online);
        // Only the network is restored and no tap follows, so the screen has waitFor's 20 s to
        // store the result on its own.
        DeskTests.waitFor(() -> server.store().table("supersholarBattles").get(0).get("result_10001") != null);

        fight.pause().stop().destroy();
        connection.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    @Test
    public void aRankingHeadOpensThatPlayersDetails() throws Exception {
        // This test skips challengeGlobally and the IM setup, so opponent stays null for tearDown.
        game = DeskTests.open(SupersholarMain.class, GameTests.enterGame("teacher01", "teach123"));
        game.get().findViewById(R.id.main_chanllage_linear).performClick();
        // Waiting on the tag as well as the view means the head is clicked only after something
        // has been set on it.
        DeskTests.waitFor(() -> game.get().findViewById(R.id.challage_global_first) != null
                && game.get().findViewById(R.id.challage_global_first).getTag() != null);
        game.get().findViewById(R.id.challage_global_first).performClick();
        Intent info = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(FriendInfo.class.getName(), info.getComponent().getClassName());
        // The expected id is the string "10001", the same address the battle tests send the
        // player's messages to.
        assertEquals("10001", info.getStringExtra("userId"));

        game.pause().stop().destroy();
    }
}
