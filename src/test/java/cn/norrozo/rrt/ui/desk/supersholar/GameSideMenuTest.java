/*
 * Each test enters the game, opens one side-menu screen from the main screen's sliding buttons,
 * acts on it and then checks both the screen and the stub server's store. The card test chains
 * three screens: the owned-cards screen opens the store for a result, and the test hands that
 * result back by hand so the owned grid reloads. The sign-in and settings tests check the rows the
 * app writes for player 10001, the user id teacher01 maps to. Controllers are destroyed in reverse
 * opening order.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.desk.DeskTests;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** The side menu: card store (buy a card, it shows among the player's cards), daily sign-in, settings. */
@RunWith(RobolectricTestRunner.class)
public class GameSideMenuTest {

    /**
     * A fresh rule per test, so a purchase, sign-in or settings change made here is not seen by
     * another test.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void buysACardInTheStoreAndSeesItAmongTheCards() throws Exception {
        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class,
                GameTests.enterGame("teacher01", "teach123"));
        game.get().findViewById(R.id.sliding_card).performClick();
        ActivityController<Card> cards = DeskTests.open(Card.class, shadowOf(game.get()).getNextStartedActivity());
        cards.get().findViewById(R.id.supersholar_title_menu).performClick();
        // The store is opened for a result, so the intent is kept for receiveResult later.
        Intent toStore = shadowOf(cards.get()).getNextStartedActivityForResult().intent;
        ActivityController<CardStore> store = DeskTests.open(CardStore.class, toStore);
        ListView list = store.get().findViewById(R.id.card_list);
        // The stub's store lists two cards. Waiting for that count also confirms the adapter has
        // loaded.
        DeskTests.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        Drawn.check(store.get());

        // getView builds a fresh row for position 0. The buy button on that row opens the purchase
        // popup.
        list.getAdapter().getView(0, null, list).findViewById(R.id.card_store_buy).performClick();
        PopupWindow buy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        buy.getContentView().findViewById(R.id.card_buy_ensure).performClick();
        DeskTests.waitFor(() -> "购买成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The player's wealth in the store drops to 180 once the purchase goes through.
        assertEquals(180, server.store().find("supersholarUsers", "UserId", "10001").get("Wealth").getAsInt());

        store.get().findViewById(R.id.supersholar_title_back).performClick();
        // Back must finish the store screen, or no result code would be set.
        assertTrue(store.get().isFinishing());
        // Robolectric does not deliver activity results by itself, so the store's code and data
        // are passed to the cards screen here.
        shadowOf(cards.get()).receiveResult(toStore, shadowOf(store.get()).getResultCode(), shadowOf(store.get()).getResultIntent());
        GridView owned = cards.get().findViewById(R.id.card_grid);
        // The player now owns exactly one card, the one just bought.
        DeskTests.waitFor(() -> owned.getAdapter() != null && owned.getAdapter().getCount() == 1);
        Drawn.check(cards.get());
        assertTrue(DeskTests.shows(owned.getAdapter().getView(0, null, owned), "跳题卡"));

        store.pause().stop().destroy();
        cards.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    @Test
    public void signsInForToday() throws Exception {
        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class,
                GameTests.enterGame("teacher01", "teach123"));
        game.get().findViewById(R.id.sliding_sign).performClick();
        ActivityController<SignIn> sign = DeskTests.open(SignIn.class, shadowOf(game.get()).getNextStartedActivity());
        GridView days = sign.get().findViewById(R.id.sign_in_grade);
        // More than 27 cells means at least a full month's days are shown, since every month has
        // 28 or more.
        DeskTests.waitFor(() -> days.getAdapter() != null && days.getAdapter().getCount() > 27);
        Drawn.check(sign.get());
        Drawn.text(sign.get().getWindow().getDecorView(), "签到");
        // The points label has two spaces between the word and the number, and this assert depends
        // on that exact text.
        assertEquals("积分  260", Drawn.<TextView>view(sign.get(), R.id.sign_in_jifen).getText().toString());

        Drawn.view(sign.get(), R.id.sign_in_click).performClick();
        DeskTests.waitFor(() -> "签到成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The sign-in row's Date must equal today in yyyy-MM-dd, formatted with Locale.US so the
        // digits are plain ASCII.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        assertEquals(today, server.store().where("supersholarSigns", "UserId", "10001").get(0).get("Date").getAsString());

        sign.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    @Test
    public void savesTheVoiceAndDelaySettings() throws Exception {
        ActivityController<SupersholarMain> game = DeskTests.open(SupersholarMain.class,
                GameTests.enterGame("teacher01", "teach123"));
        game.get().findViewById(R.id.sliding_set).performClick();
        ActivityController<SetIntelligent> settings = DeskTests.open(SetIntelligent.class,
                shadowOf(game.get()).getNextStartedActivity());
        SeekBar display = settings.get().findViewById(R.id.seekbar_answertime);
        // The seek bar starts at 3, the value loaded for the player. Waiting confirms the load
        // finished before the change below.
        DeskTests.waitFor(() -> display.getProgress() == 3);

        display.setProgress(5);
        // The woman's voice stores SoundType 2.
        settings.get().findViewById(R.id.voice_woman).performClick();
        // The title's menu button saves, and the toast confirms the server accepted it.
        settings.get().findViewById(R.id.supersholar_title_menu).performClick();
        DeskTests.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject player = server.store().find("supersholarUsers", "UserId", "10001");
        assertEquals(2, player.get("SoundType").getAsInt());
        assertEquals(5, player.get("DelayDisplay").getAsInt());

        settings.pause().stop().destroy();
        game.pause().stop().destroy();
    }
}
