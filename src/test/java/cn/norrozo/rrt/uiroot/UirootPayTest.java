/*
 * Robolectric tests for the buying and order screens, each signing in as user 10002 against the
 * stub server and reading back rows of its payOrders table. No payment completes here: the Alipay
 * route ends cancelled, WeChat cannot be started, and the UnionPay pay screen answers cancelled,
 * so every order checked keeps PayStatus 0. Helpers seed an unpaid order (storeOrder), open its
 * detail (openOrder), walk the pay dialog (buyWith) and fake a pull gesture (pullDown). Each
 * activity built in a test is taken through pause, stop and destroy at its end.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.unionpay.uppay.PayActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.OrderModel;
import cn.norrozo.rrt.data.bean.pay.PayCacheModel;
import cn.norrozo.rrt.ui.pay.BuyPackage;
import cn.norrozo.rrt.ui.pay.BuyService;
import cn.norrozo.rrt.ui.pay.MyOrder;
import cn.norrozo.rrt.ui.pay.OrderDetail;
import cn.norrozo.rrt.ui.pay.weixin.WXTools;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootPayTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Buying the score-report package with Alipay: the order reaches the server, the payment is cancelled. */
    @Test
    public void buyingAPackageCreatesAnOrderThatStaysUnpaid() {
        signIn(server, 10002);
        // The app_id extra picks what the screen loads; for app 150 the order below is expected to
        // carry the package id P150.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyPackage.class).putExtra("app_id", 150);
        ActivityController<BuyPackage> c = Robolectric.buildActivity(BuyPackage.class, intent).setup();
        BuyPackage buy = Drawn.check(c.get());
        // The title arrives from the server after setup, so the test polls for it before clicking.
        waitFor(() -> "期末通知书".equals(text(buy.getWindow().getDecorView(), R.id.package_title)));
        Drawn.check(buy);

        buy.findViewById(R.id.click_buy).performClick();
        // Clicking buy shows the dialog of pay methods as the latest dialog; the parent of the
        // method's label is clicked because the row, not the text, takes the click.
        Dialog methods = ShadowDialog.getLatestDialog();
        ((View) withText(methods.getWindow().getDecorView(), "支付宝").getParent()).performClick();

        // The screen finishes once the cancelled payment has been handled, so by then the order
        // has reached the stub server.
        waitFor(buy::isFinishing);
        List<JsonObject> orders = server.store().where("payOrders", "UserId", 10002);
        assertEquals(1, orders.size());
        assertEquals("P150", orders.get(0).get("PackageId").getAsString());
        // PaySN 1002 goes with the Alipay row, as in the storeOrder calls below that pair 1002
        // with it, 1003 with WeChat and 1001 with UnionPay.
        assertEquals(1002, orders.get(0).get("PaySN").getAsInt());
        assertEquals(0, orders.get(0).get("PayStatus").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        // The default given here is true, so the check passes only when the screen set is_success
        // and set it to false; a missing extra would fail it.
        assertFalse(shadowOf(buy).getResultIntent().getBooleanExtra("is_success", true));
        c.pause().stop().destroy();
    }

    /** Buying the service of an app: its service row makes an order, the Alipay payment is cancelled. */
    @Test
    public void buyingAServiceCreatesAnOrderThatStaysUnpaid() {
        signIn(server, 10002);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyService.class).putExtra("app_id", 150);
        ActivityController<BuyService> c = Robolectric.buildActivity(BuyService.class, intent).setup();
        BuyService buy = Drawn.check(c.get());
        View screen = buy.getWindow().getDecorView();
        waitFor(() -> "成绩通知".equals(text(screen, R.id.service_title)));
        // The use count is the number from the server followed by the app_use_count string, here
        // 12 and then that text.
        assertEquals("12" + buy.getString(R.string.app_use_count), text(screen, R.id.service_use_number));
        Drawn.check(buy);

        ViewGroup services = buy.findViewById(R.id.service_term_layout);
        // App 150 offers one service term, and tapping its row goes straight to the pay-method
        // dialog.
        assertEquals(1, services.getChildCount());
        ((View) withText(services, "期末通知书").getParent()).performClick();
        Dialog methods = ShadowDialog.getLatestDialog();
        ((View) withText(methods.getWindow().getDecorView(), "支付宝").getParent()).performClick();

        waitFor(buy::isFinishing);
        List<JsonObject> orders = server.store().where("payOrders", "UserId", 10002);
        assertEquals(1, orders.size());
        assertEquals("P150", orders.get(0).get("PackageId").getAsString());
        // PackageType is read as a string, so the expected value is the text 1 rather than a
        // number.
        assertEquals("1", orders.get(0).get("PackageType").getAsString());
        assertEquals(0, orders.get(0).get("PayStatus").getAsInt());
        assertFalse(shadowOf(buy).getResultIntent().getBooleanExtra("is_success", true));
        c.pause().stop().destroy();
    }

    /** An unpaid order in my orders: its detail offers to pay, and the cancelled payment shows the failure. */
    @Test
    public void payingAnUnpaidOrderAgainShowsTheFailure() {
        signIn(server, 10002);
        // The order is seeded straight into the table so the list has one row without a purchase
        // first.
        storeOrder("70001", 1002, "支付宝");

        ActivityController<MyOrder> c = Robolectric.buildActivity(MyOrder.class).setup();
        MyOrder list = Drawn.check(c.get());
        PullToRefreshListView orders = list.findViewById(R.id.my_order_list);
        // The adapter is null until the first load sets it, so both checks are needed.
        waitFor(() -> items(orders) != null && items(orders).getCount() == 1);
        assertEquals("期末通知书", text(items(orders).getView(0, null, orders), R.id.order_name));
        Drawn.check(list);
        // Item positions count header views, so the first data row is at getHeaderViewsCount().
        orders.performItemClick(null, orders.getHeaderViewsCount(), items(orders).getItemId(0));

        // The intent the list started is built into a real detail screen, so the detail gets
        // exactly the extras the list put in.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetail.class.getName(), next.getComponent().getClassName());
        ActivityController<OrderDetail> d = Robolectric.buildActivity(OrderDetail.class, next).setup();
        OrderDetail detail = Drawn.check(d.get());
        waitFor(() -> "立即支付".equals(text(detail.getWindow().getDecorView(), R.id.order_button)));
        Drawn.check(detail);
        detail.findViewById(R.id.order_button_layout).performClick();

        // getLatestDialog is null until some dialog has shown, so it is checked before its views
        // are searched for the pay_fail text on each poll.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.pay_fail)) != null);
        assertNotNull(server.store().find("payOrders", "LineId", "70001"));
        assertEquals(0, server.store().find("payOrders", "LineId", "70001").get("PayStatus").getAsInt());
        d.pause().stop().destroy();
        c.pause().stop().destroy();
    }

    /** With no orders yet, a pull on my orders asks the server again, and so does the next pull: a refresh that finds none ends. */
    @Test
    public void pullingAnEmptyOrderListRefreshesEachTime() {
        signIn(server, 10002);
        ActivityController<MyOrder> c = Robolectric.buildActivity(MyOrder.class).setup();
        PullToRefreshListView orders = Drawn.check(c.get()).findViewById(R.id.my_order_list);
        // The no-data label shows once the first, empty answer is back; that load is the first
        // MyOrders request.
        waitFor(() -> "暂无数据".equals(text(c.get().getWindow().getDecorView(), R.id.my_order_no_data)));
        pullDown(orders);
        // The first load plus this pull make two requests.
        waitFor(() -> orderRequests() >= 2);
        // pulls made while the refresh still runs are ignored; once it has ended the next one asks again
        waitFor(() -> {
            // Each poll pulls again, so the wait ends on the first pull made after the previous
            // refresh finished, which sends the third request.
            pullDown(orders);
            return orderRequests() >= 3;
        });
        c.pause().stop().destroy();
    }

    private long orderRequests() {
        return server.received().stream().filter(r -> r.path.endsWith("/MyOrders")).count();
    }

    private static void pullDown(PullToRefreshListView list) {
        long t = SystemClock.uptimeMillis();
        // A press near the top, a move 590 pixels down at the same x, and a release there make the
        // downward drag these tests expect to start a refresh; all three share one timestamp.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** An unpaid order of the score-report package made by user 10002 with the given pay method. */
    private JsonObject storeOrder(String lineId, int paySn, String bank) {
        // Unlike store().add, which sets a key on the row, this row goes into the table as built,
        // with the LineId the caller chose so tests can find it by that id.
        JsonObject order = new JsonObject();
        order.addProperty("LineId", lineId);
        order.addProperty("UserId", 10002);
        order.addProperty("PackageId", "P150");
        order.addProperty("PackageName", "期末通知书");
        order.addProperty("PackageType", "1");
        order.addProperty("Cash", 30.0);
        order.addProperty("PaySN", paySn);
        order.addProperty("PayBank", bank);
        // PayStatus 0 marks the order unpaid, the state each test here expects it to keep.
        order.addProperty("PayStatus", 0);
        order.addProperty("PayTN", "");
        order.addProperty("CreateTime", "2026-12-01 08:00:00");
        server.store().table("payOrders").add(order);
        return order;
    }

    /** The order's detail as my orders opens it, with its pay button shown. */
    private ActivityController<OrderDetail> openOrder(JsonObject order) {
        // Gson maps the stored row onto OrderModel by name, so the keys written in storeOrder
        // decide what the detail screen receives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetail.class)
                .putExtra("detail", new Gson().fromJson(order, OrderModel.class))
                .putExtra("position", 0L);
        ActivityController<OrderDetail> d = Robolectric.buildActivity(OrderDetail.class, intent).setup();
        Drawn.check(d.get());
        // Returns only once the pay label is shown, so callers can click the pay button straight
        // away.
        waitFor(() -> "立即支付".equals(text(d.get().getWindow().getDecorView(), R.id.order_button)));
        return d;
    }

    private static boolean failureShown(Activity host) {
        Dialog latest = ShadowDialog.getLatestDialog();
        // False while no dialog has shown yet; otherwise true only if the latest dialog holds the
        // host's pay_fail text.
        return latest != null && withText(latest.getWindow().getDecorView(), host.getString(R.string.pay_fail)) != null;
    }

    /** WeChat (not installed here) and UnionPay (its pay screen answers cancelled) leave orders unpaid too. */
    @Test
    public void weChatAndUnionPayPaymentsEndUnpaidToo() {
        signIn(server, 10002);
        ActivityController<OrderDetail> wx = openOrder(storeOrder("70002", 1003, "微信支付"));
        wx.get().findViewById(R.id.order_button_layout).performClick();
        // WeChat cannot be started: the pay error goes out as the broadcast the screen's receiver
        // reads (Robolectric hands that receiver the base context, not the screen, so no dialog here)
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The pay result is the last broadcast the application sent; payCode is checked against a
        // default of 0, so -1 must have been set.
        Intent result = sent.get(sent.size() - 1);
        assertEquals(WXTools.ACTION_PAY_RESULT, result.getAction());
        assertEquals(-1, result.getIntExtra("payCode", 0));
        assertEquals(0, server.store().find("payOrders", "LineId", "70002").get("PayStatus").getAsInt());
        wx.pause().stop().destroy();

        // UnionPay first makes a new order, which carries the transaction number its pay screen takes
        ActivityController<OrderDetail> union = openOrder(storeOrder("70003", 1001, "银联支付"));
        OrderDetail detail = union.get();
        detail.findViewById(R.id.order_button_layout).performClick();
        // peek waits without consuming the intent, leaving it for the get on the next line.
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent payIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        // Rows 0 and 1 are the two orders seeded above, so index 2 is the new order the UnionPay
        // start made; its PayTN must equal the tn extra the pay screen receives.
        JsonObject fresh = server.store().table("payOrders").get(2);
        assertEquals(1001, fresh.get("PaySN").getAsInt());
        assertEquals(fresh.get("PayTN").getAsString(), payIntent.getStringExtra("tn"));

        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup();
        Drawn.check(pay.get());
        // The pay screen's own result code and data are handed back to the detail as if it had
        // returned.
        shadowOf(detail).receiveResult(payIntent, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
        waitFor(() -> failureShown(detail));
        // The new order, looked up by its own LineId, is the one checked to stay unpaid.
        assertEquals(0, server.store().find("payOrders", "LineId", fresh.get("LineId").getAsString()).get("PayStatus").getAsInt());
        union.pause().stop().destroy();
    }

    /** Buys from the screen's pay dialog with the given method, until its order is made and its payment started. */
    private static void buyWith(BuyPackage buy, String method) {
        buy.findViewById(R.id.click_buy).performClick();
        ((View) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), method).getParent()).performClick();
        // The latest dialog is now the one shown while the order is made; it is captured before
        // polling so a later dialog cannot replace what is watched.
        Dialog makingOrder = ShadowDialog.getLatestDialog();
        waitFor(() -> !makingOrder.isShowing());
    }

    private long lineId(int n) {
        // n is 1-based: lineId(1) is the first row of payOrders, read as a long.
        return server.store().table("payOrders").get(n - 1).get("LineId").getAsLong();
    }

    /** A second WeChat or UnionPay payment after a first one that got no answer is kept under its own order. */
    @Test
    public void aSecondPaymentFromTheSameDialogKeepsItsOwnOrder() {
        signIn(server, 10002);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyPackage.class).putExtra("app_id", 150);
        ActivityController<BuyPackage> c = Robolectric.buildActivity(BuyPackage.class, intent).setup();
        BuyPackage buy = c.get();
        waitFor(() -> "期末通知书".equals(text(buy.getWindow().getDecorView(), R.id.package_title)));
        // Two WeChat buys make orders 1 and 2, and neither gets an answer.
        buyWith(buy, "微信支付");
        buyWith(buy, "微信支付");
        // The WeChat tools' cached order must be the second one, so the second buy replaced the
        // first buy's cache.
        assertEquals(lineId(2), buy.payDialog.getWxTools().payCache.getOrderId());

        // UnionPay: the user backs out of the first pay screen, the second answers cancelled
        buyWith(buy, "银联支付");
        // The pay screen of order 3 returns RESULT_CANCELED with no data, as when the user backs
        // out.
        shadowOf(buy).receiveResult(shadowOf(buy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        buyWith(buy, "银联支付");
        // The second UnionPay buy makes order 4 and starts its own pay screen.
        Intent payIntent = shadowOf(buy).getNextStartedActivityForResult().intent;
        ActivityController<PayActivity> pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup();
        shadowOf(buy).receiveResult(payIntent, shadowOf(pay.get()).getResultCode(), shadowOf(pay.get()).getResultIntent());
        waitFor(buy::isFinishing);
        // The reported pay_cache must name order 4, not order 3, whose pay screen was backed out
        // of.
        PayCacheModel reported = (PayCacheModel) shadowOf(buy).getResultIntent().getSerializableExtra("pay_cache");
        assertEquals(lineId(4), reported.getOrderId());
        c.pause().stop().destroy();
    }
}
