/*
 * Drives the received-notice screens end to end against a stub server. One account posts two
 * notices through the network API, and one of them is starred directly in the store. A second
 * account then opens the list, and each later screen is opened from the intent the previous screen
 * started. The static helpers signIn, open, waitFor and row come from DeskTests, and the three
 * controllers are torn down at the end in reverse order of opening.
 */
package cn.norrozo.rrt.ui.notice;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.NoticeInput;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Received notices: the starred filter narrows the list, a notice opens in its detail, and forwarding starts a new notice with its text. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReceiveDetailTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void teacherFiltersOpensAndForwardsANotice() throws Exception {
        signIn("teacher01", "teach123");
        // Each notice is addressed through objectIdList to the single id 10004 rather than to a
        // class, and the list opened under the second account is expected to show both texts.
        for (String text : new String[]{"周五教研会", "周四值班表"}) {
            NoticeInput input = new NoticeInput();
            input.message = text;
            input.messageType = 11;
            input.objectIdList = Arrays.asList(10004L);
            assertTrue(Network.getNewApi().teacherNotice(input).blockingGet().result);
        }
        // Sets the liked flag straight in the store's noticeReceived row for the first notice, so
        // the starred filter below should keep that row and drop the other.
        server.store().find("noticeReceived", "text", "周五教研会").addProperty("liked", true);

        signIn("teacher02", "teach456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeReceiveListActivity.class);
        ActivityController<NoticeReceiveListActivity> controller = open(NoticeReceiveListActivity.class, intent);
        NoticeReceiveListActivity screen = controller.get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        // Waits for the notice that is not starred because it must vanish after filtering, so
        // seeing it first proves the unfiltered list had loaded.
        waitFor(() -> row(list, "周四值班表") != null);
        Drawn.check(controller.get());

        screen.findViewById(R.id.action_right_image).performClick();
        // The filter menu is a popup window rather than part of the activity's views, so its item
        // is reached through the latest popup recorded on the application shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.action_filter_liked).performClick();
        // Both conditions are polled together because the filtered reload is asynchronous, and the
        // check passes only once the row that is not starred is gone and the starred one remains.
        waitFor(() -> row(list, "周四值班表") == null && row(list, "周五教研会") != null);

        row(list, "周五教研会").findViewById(R.id.container).performClick();
        // getNextStartedActivity consumes the recorded intent, so the resend click below yields
        // its own intent rather than this one again.
        Intent detailIntent = shadowOf(screen).getNextStartedActivity();
        ActivityController<NoticeReceiveDetailActivity> detailController = open(NoticeReceiveDetailActivity.class, detailIntent);
        assertEquals("周五教研会", ((TextView) detailController.get().findViewById(R.id.label_title)).getText().toString());

        // The list screen is still alive under the detail, so its row can be clicked again to
        // start the forward flow.
        row(list, "周五教研会").findViewById(R.id.action_resend).performClick();
        Intent forward = shadowOf(screen).getNextStartedActivity();
        ActivityController<NoticeCreateActivity> createController = open(NoticeCreateActivity.class, forward);
        EditText text = createController.get().findViewById(R.id.notice_content);
        // Polled because the create screen may fill its content field only after it has opened.
        waitFor(() -> "周五教研会".equals(text.getText().toString()));

        createController.pause().stop().destroy();
        detailController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }
}
