/*
 * Covers what a parent account sees in its received-notice list after a teacher account posts to
 * class 8001 through the API. One test likes the notice from its row and polls the stub store
 * until the flag lands there. The other test attaches two pictures, taps the second, and reads the
 * gallery bundle from the intent that tap started. Rows are located with shownRow from DeskTests,
 * and only the activity is kept from each opened controller.
 */
package cn.norrozo.rrt.ui.notice;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.NoticeInput;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Received notices: the parent's list (opened from the hub) shows the teacher's notice, and a like reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReceiveLikeTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void parentSeesTheNoticeAndLikesIt() throws Exception {
        signIn("teacher01", "teach123");
        NoticeInput input = new NoticeInput();
        input.message = "周三家长会";
        input.messageType = 11;
        input.classId = Arrays.asList(8001L);
        // The posted notice goes to a class, so the parent account signed in below receives it
        // through class 8001.
        assertTrue(Network.getNewApi().studentNotice(input).blockingGet().result);

        signIn("parent01", "parent123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeReceiveListActivity.class);
        NoticeReceiveListActivity screen = open(NoticeReceiveListActivity.class, intent).get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> shownRow(list, "周三家长会") != null);
        Drawn.check(screen);

        // The like is sent from the row's own action view, without opening the detail screen.
        shownRow(list, "周三家长会").findViewById(R.id.action_like).performClick();
        // Polled because the like request is asynchronous. Reading row 0 relies on the received
        // copy of this notice being the first noticeReceived row.
        waitFor(() -> server.store().table("noticeReceived").get(0).get("liked").getAsBoolean());
    }

    @Test
    public void parentOpensTheTappedPicture() throws Exception {
        signIn("teacher01", "teach123");
        NoticeInput input = new NoticeInput();
        input.message = "运动会照片";
        input.messageType = 11;
        input.classId = Arrays.asList(8001L);
        // Two picture paths are joined by a bar in one string, and the row is expected to show
        // them in separate image views, with the second one in image_right.
        input.pictures = "static/uploads/a.jpg|static/uploads/b.jpg";
        assertTrue(Network.getNewApi().studentNotice(input).blockingGet().result);

        signIn("parent01", "parent123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeReceiveListActivity.class);
        NoticeReceiveListActivity screen = open(NoticeReceiveListActivity.class, intent).get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> shownRow(list, "运动会照片") != null);

        // The second of the two pictures opens the gallery at that picture.
        shownRow(list, "运动会照片").findViewById(R.id.image_right).performClick();
        // The gallery bundle arrives as a Serializable extra under the key images on the intent
        // that the tap started.
        ImageGalleryBundle gallery = (ImageGalleryBundle) shadowOf(screen).getNextStartedActivity().getSerializableExtra("images");
        assertEquals(1, gallery.index);
    }
}
