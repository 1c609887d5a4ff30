/*
 * Plays the room-key path. The opponent registers key 1234 over IM, the player opens the room
 * keypad from SupersholarMain and taps the four digits, and the keypad's started intent leads to
 * BattleConnection and then to InBattle. Each screen is opened by hand from the intent the
 * previous one started, since Robolectric launches none by itself. tearDown closes the opponent
 * and the IM connection even when the test fails.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import static cn.norrozo.rrt.enums.BettalMessageType.BATTLE_CONNECTION;
import static cn.norrozo.rrt.enums.BettalMessageType.MATCH_KEY;
import static cn.norrozo.rrt.enums.BettalMessageType.MATCH_OWN;
import static cn.norrozo.rrt.enums.BettalMessageType.MATCH_SUCCESS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.ui.desk.DeskTests;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** A battle room by key: the player types the key the opponent waits with, both connect, the battle opens. */
@RunWith(RobolectricTestRunner.class)
public class GameMatchKeyTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Null until the test builds it; tearDown checks for that.
     */
    private GameTests.Opponent opponent;

    @After
    public void tearDown() {
        if (opponent != null) opponent.close();
        GameTests.disconnectIm();
    }

    @Test
    public void typesTheRoomKeyAndEntersTheBattle() throws Exception {
        Intent next = GameTests.enterGame("teacher01", "teach123");
        GameTests.connectIm();
        opponent = new GameTests.Opponent("10002", "parent01", "parent123");
        // The key "1234" here must match the digits tapped on the keypad below.
        opponent.send("MessageServer", MATCH_KEY.getValue(), new JSONObject().put("Key", "1234")
                .put("QKXBUserId", 10002).put("UserName", "Zhao Min").put("UserFace", "").put("Integral", 150));
        // Waiting for MATCH_OWN puts the opponent's room in place before the player looks for it.
        DeskTests.waitFor(() -> opponent.got(MATCH_OWN.getValue()) != null);

        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class, next);
        game.get().findViewById(R.id.main_chanllage_linear).performClick();
        DeskTests.waitFor(() -> game.get().findViewById(R.id.chanllage_room) != null);
        game.get().findViewById(R.id.chanllage_room).performClick();
        GameTests.onTop(MatchingKey.class);
        ActivityController<MatchingKey> keypad = DeskTests.open(MatchingKey.class,
                shadowOf(game.get()).getNextStartedActivity());
        GridView keys = keypad.get().findViewById(R.id.key_input);
        for (int position : new int[]{6, 7, 8, 3}) { // the keys 1, 2, 3, 4
            // performItemClick gets each key's adapter view and uses the position as the id too.
            keys.performItemClick(keys.getAdapter().getView(position, null, keys), position, position);
        }
        Intent[] connect = new Intent[1];
        // No tap follows the fourth digit, so the keypad starts the next screen itself; the wait
        // keeps the intent because getNextStartedActivity consumes it.
        DeskTests.waitFor(() -> (connect[0] = shadowOf(keypad.get()).getNextStartedActivity()) != null);
        assertEquals("Wang Li", opponent.got(MATCH_SUCCESS.getValue()).getString("UserName"));

        GameTests.onTop(BattleConnection.class);
        ActivityController<BattleConnection> connection = DeskTests.open(BattleConnection.class, connect[0]);
        // The opponent answers only after the player's BATTLE_CONNECTION has reached it.
        DeskTests.waitFor(() -> opponent.got(BATTLE_CONNECTION.getValue()) != null);
        opponent.send("10001", BATTLE_CONNECTION.getValue(), new JSONObject());
        Intent[] battle = new Intent[1];
        DeskTests.waitFor(() -> (battle[0] = shadowOf(connection.get()).getNextStartedActivity()) != null);
        GameTests.onTop(InBattle.class);
        ActivityController<InBattle> fight = DeskTests.open(InBattle.class, battle[0]);
        // The room title string marks this battle as one entered by key.
        assertEquals(fight.get().getString(R.string.title_room),
                ((TextView) fight.get().findViewById(R.id.supersholar_title_name)).getText().toString());
        assertEquals("Zhao Min", ((TextView) fight.get().findViewById(R.id.in_battle_opponent_name)).getText().toString());

        // Finishes every screen, from the battle back down to the main game screen.
        fight.pause().stop().destroy();
        connection.pause().stop().destroy();
        keypad.pause().stop().destroy();
        game.pause().stop().destroy();
    }
}
