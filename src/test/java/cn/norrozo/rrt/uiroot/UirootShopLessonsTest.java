/*
 * Walks the shop's lesson lists and income lists through a chain of screens, each opened from the
 * intent its caller started. The private open checks the intent's target class, builds the
 * activity through setup and records its controller. closeAll tears down every recorded screen at
 * the end of a test. Lists are read through loaded, which waits for the first page of a pull list.
 * Rows are rendered through the adapter so their labels can be read.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.firstRowText;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.shop.IncomeActivity;
import cn.norrozo.rrt.ui.shop.IncomeListActivity;
import cn.norrozo.rrt.ui.shop.LessonDetailActivity;
import cn.norrozo.rrt.ui.shop.OtherLessonActivity;
import cn.norrozo.rrt.ui.shop.ProgressionActivity;
import cn.norrozo.rrt.ui.shop.ShopHomeActivity;
import cn.norrozo.rrt.ui.shop.SubLessonListActivity;
import cn.norrozo.rrt.ui.shop.TotalIncomeListActivity;
import cn.norrozo.rrt.ui.shop.TransactionListActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** The shop's lesson lists (learn tab, other lessons, a lesson's sub-lessons) and its money lists. */
@RunWith(RobolectricTestRunner.class)
public class UirootShopLessonsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Holds the controllers of the screens opened in a test, in opening order, for closeAll.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // A tap that started a different screen fails here, before an activity of the wrong class
        // is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start, post-create, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return Drawn.check(c.get());
    }

    private void closeAll() {
        // Screens close newest first, so each screen is destroyed before the one that opened it.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
    }

    /** The screen's pull list, once its first page is shown. */
    private static ListView loaded(Activity screen) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        // The wait ends when the adapter exists and has at least one row.
        waitFor(() -> items(list) != null && items(list).getCount() > 0);
        Drawn.check(screen);
        return list;
    }

    private static String title(Activity screen) {
        // The screen title is read from the title_tv label inside the title bar.
        return text(screen.findViewById(R.id.title), R.id.title_tv);
    }

    private ShopHomeActivity shop() {
        signIn(server, 10001);
        // An explicit intent for the shop home class lets the first screen pass open's target
        // check.
        return open(ShopHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShopHomeActivity.class));
    }

    @Test
    public void learnTabOtherLessonsAndALessonsTrialSubLessonsListTheirLessons() {
        ShopHomeActivity shop = shop();
        shop.findViewById(R.id.tab_progression).performClick();
        // getNextStartedActivity returns the intent the tap just started and removes it from the
        // queue.
        ProgressionActivity progression = open(ProgressionActivity.class, shadowOf(shop).getNextStartedActivity());
        ListView lessons = loaded(progression);
        assertEquals("升学课程", title(progression));
        assertEquals("J.K. Roling | 共100节课", firstRowText(lessons, R.id.author));
        // The first row is rendered again through the adapter to reach its original price view.
        TextView origin = items(lessons).getView(0, null, lessons).findViewById(R.id.price_origin);
        assertEquals("¥20.00", origin.getText().toString());
        // The original price must be drawn struck through, which shows as the strike-through bit
        // in the paint flags.
        assertTrue((origin.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        shop.findViewById(R.id.tab_mine).performClick();
        shop.findViewById(R.id.action_my_lesson).performClick();
        // The same progression screen class is started again, this time from the mine tab, and
        // must show the other title.
        assertEquals("我的课程", title(open(ProgressionActivity.class, shadowOf(shop).getNextStartedActivity())));

        shop.findViewById(R.id.tab_other).performClick();
        ListView others = loaded(open(OtherLessonActivity.class, shadowOf(shop).getNextStartedActivity()));
        assertEquals("20人已购", firstRowText(others, R.id.learn_count_other));
        assertEquals("/共100讲", firstRowText(others, R.id.lesson_count_other));

        ListView home = shop.findViewById(R.id.listView_progression);
        // The first row of the shop home's list is built through its adapter, and its item
        // container is tapped to open the lesson.
        home.getAdapter().getView(0, null, home).findViewById(R.id.item_container).performClick();
        LessonDetailActivity lesson = open(LessonDetailActivity.class, shadowOf(shop).getNextStartedActivity());
        lesson.findViewById(R.id.tab_taste).performClick();
        SubLessonListActivity trial = open(SubLessonListActivity.class, shadowOf(lesson).getNextStartedActivity());
        ListView subLessons = loaded(trial);
        assertEquals("试听课程", title(trial));
        // The sub-lesson title joins its kind and its name with a colon.
        assertEquals("音频:Chapter 1 At the crossing road", firstRowText(subLessons, R.id.label_title_));
        closeAll();
    }

    @Test
    public void totalIncomeOpensAMonthsRecordsAndTransactionsPickAMonth() {
        ShopHomeActivity shop = shop();
        shop.findViewById(R.id.tab_mine).performClick();
        shop.findViewById(R.id.action_income).performClick();
        IncomeActivity income = open(IncomeActivity.class, shadowOf(shop).getNextStartedActivity());

        income.findViewById(R.id.container_total).performClick();
        TotalIncomeListActivity total = open(TotalIncomeListActivity.class, shadowOf(income).getNextStartedActivity());
        ListView months = loaded(total);
        // text searches the whole list view tree, so the description is found even outside a data
        // row.
        assertEquals("累积到账收入总额", text(months, R.id.label_description));
        // Eleven rows are expected from the months the stub server returns.
        assertEquals(11, items(months).getCount());
        assertEquals("¥19.90", firstRowText(months, R.id.label_money));
        items(months).getView(0, null, months).findViewById(R.id.item_container).performClick();
        IncomeListActivity month = open(IncomeListActivity.class, shadowOf(total).getNextStartedActivity());
        // The month screen's title names the month of the first row tapped.
        assertEquals("2019年10月", title(month));

        income.findViewById(R.id.action_records).performClick();
        TransactionListActivity records = open(TransactionListActivity.class, shadowOf(income).getNextStartedActivity());
        ListView rows = loaded(records);
        // The totals label holds the expense line and the income line joined by a newline.
        assertEquals("支出¥240.00\n收入¥0.50", text(rows, R.id.label_income_outgoing));
        assertEquals("成功提现", firstRowText(rows, R.id.label_lesson));
        // A withdrawal shows as a negative amount after the currency sign.
        assertEquals("¥-19.90", firstRowText(rows, R.id.label_money));
        assertEquals("2019年 05月", text(rows, R.id.label_month));
        records.findViewById(R.id.action_month).performClick();
        // Item 2 is the third entry of the month chooser, and the month label must change to the
        // value asserted next.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("2019年 03月", text(rows, R.id.label_month));
        closeAll();
    }
}
