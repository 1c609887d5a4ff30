/*
 * Covers the shop home's paired course rows and the screens reached from it: parent lessons, a
 * lesson's detail and comments, the learn tab, income, income records and the withdrawal account
 * form. Each screen opens from the intent its caller started, with a check on the target class.
 * The controllers are kept and closed newest first at the end of the test. Rows are read after
 * rendering them through adapters, once the stub server has answered.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.shop.AccountSettingActivity;
import cn.norrozo.rrt.ui.shop.IncomeActivity;
import cn.norrozo.rrt.ui.shop.IncomeListActivity;
import cn.norrozo.rrt.ui.shop.LessonCommentListActivity;
import cn.norrozo.rrt.ui.shop.LessonDetailActivity;
import cn.norrozo.rrt.ui.shop.ParentLessonActivity;
import cn.norrozo.rrt.ui.shop.ShopHomeActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootShopTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Holds a controller for each screen opened, so closeAll can destroy them.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // A wrong target class from the tap fails on this assertion before anything is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return Drawn.check(c.get());
    }

    private void closeAll() {
        // Walks the list backwards so the last screen opened is closed first.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
    }

    @Test
    public void shopHomeShowsTheRecommendedCoursesAndOpensALessonAndItsComments() {
        signIn(server, 10001);
        ShopHomeActivity shop = open(ShopHomeActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopHomeActivity.class));
        ListView parents = shop.findViewById(R.id.listView_parent);
        // Each row of the parent list holds two courses side by side, so a single row carries both
        // courses checked below.
        waitFor(() -> parents.getAdapter() != null && parents.getAdapter().getCount() == 1);
        // The row is built through the adapter so its left and right halves can be read by
        // container.
        View pair = parents.getAdapter().getView(0, null, parents);
        assertEquals("家庭教育第一课", text(pair.findViewById(R.id.container_left), R.id.label_name));
        assertEquals("免费", text(pair.findViewById(R.id.container_left), R.id.label_sale_price));
        assertEquals("亲子沟通", text(pair.findViewById(R.id.container_right), R.id.label_name));
        Drawn.check(shop);

        // The tab tapped here is the view that Drawn.view returns.
        Drawn.view(shop, R.id.tab_parent).performClick();
        ParentLessonActivity parentLessons = open(ParentLessonActivity.class, shadowOf(shop).getNextStartedActivity());
        // The pull-to-refresh wrapper holds the inner ListView that carries the adapter.
        ListView videos = ((cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView) parentLessons.findViewById(R.id.list)).getRefreshableView();
        // items is null until the adapter is set, so both checks are needed.
        waitFor(() -> UirootTestSupport.items(videos) != null && UirootTestSupport.items(videos).getCount() == 1);
        View videoPair = UirootTestSupport.items(videos).getView(0, null, videos);
        assertEquals("亲子沟通", text(videoPair.findViewById(R.id.container_right), R.id.pay_name));
        Drawn.check(parentLessons);

        ListView lessons = shop.findViewById(R.id.listView_progression);
        lessons.getAdapter().getView(0, null, lessons).findViewById(R.id.item_container).performClick();
        LessonDetailActivity lesson = open(LessonDetailActivity.class, shadowOf(shop).getNextStartedActivity());
        // The title is looked up from the window's decor view, so the label can sit anywhere on
        // the screen.
        assertEquals("Harry Potter", text(lesson.getWindow().getDecorView(), R.id.label_title));

        lesson.findViewById(R.id.tab_comment).performClick();
        LessonCommentListActivity comments = open(LessonCommentListActivity.class, shadowOf(lesson).getNextStartedActivity());
        ListView list = ((cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView) comments.findViewById(R.id.list)).getRefreshableView();
        // Comments load after the screen opens, so the first row's text is polled until present.
        waitFor(() -> UirootTestSupport.firstRowText(list, R.id.label_content) != null);
        assertEquals("This lesson helped me a lot.", UirootTestSupport.firstRowText(list, R.id.label_content));
        closeAll();
    }

    @Test
    public void myIncomeOpensItsListAndTheWithdrawalAccountNeedsTheRealName() {
        signIn(server, 10001);
        ShopHomeActivity shop = open(ShopHomeActivity.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShopHomeActivity.class));
        Drawn.view(shop, R.id.tab_learn).performClick();
        // The learn tab shows its list inside the shop home itself; no new screen is started.
        ListView learning = ((cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView) shop.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> UirootTestSupport.items(learning) != null && UirootTestSupport.items(learning).getCount() == 1);
        Drawn.check(shop);
        Drawn.view(shop, R.id.tab_mine).performClick();
        Drawn.view(shop, R.id.action_income).performClick();
        IncomeActivity income = open(IncomeActivity.class, shadowOf(shop).getNextStartedActivity());
        // The total label holds the amount and its caption joined by a newline.
        assertEquals("518.00\n累计已结算", text(income.findViewById(R.id.container_total), R.id.label_income));

        income.findViewById(R.id.container_now).performClick();
        IncomeListActivity records = open(IncomeListActivity.class, shadowOf(income).getNextStartedActivity());
        ListView list = ((cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView) records.findViewById(R.id.list)).getRefreshableView();
        // The description is asserted before the wait, so it must be present before the rows
        // arrive.
        assertEquals("本月当前收入", text(list, R.id.label_description));
        // Eleven rows are expected for the current month.
        waitFor(() -> UirootTestSupport.items(list) != null && UirootTestSupport.items(list).getCount() == 11);
        assertEquals("爱的教育", UirootTestSupport.firstRowText(list, R.id.label_lesson));

        income.findViewById(R.id.action_account).performClick();
        AccountSettingActivity account = open(AccountSettingActivity.class, shadowOf(income).getNextStartedActivity());
        // The form is submitted with nothing filled in, so the real-name check is what answers.
        account.findViewById(R.id.click_ok).performClick();
        // The toast may come only after posted work runs, so its text is polled.
        waitFor(() -> "请填写真实姓名".equals(ShadowToast.getTextOfLatestToast()));
        closeAll();
    }
}
