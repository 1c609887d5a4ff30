/*
 * Runs the sent-notice side for the teacher account that posts. The notice carries an audio
 * attachment whose file is registered in the stub store. The sent list is opened with a data extra
 * of 11, the same value as the posted messageType. The same activity class is opened again from
 * the row's started intent to show the detail. Voice playback relies on ShadowMediaPlayer being
 * given a duration before the click, and the re-push is confirmed by a field appearing on the
 * store's noticeBatches row.
 */
package cn.norrozo.rrt.ui.notice;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.NoticeInput;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Sent notices: the teacher's list shows the notice and plays its voice clip, its detail lists who has not responded, and re-push reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeSentRepushTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void teacherSeesTheFeedbackGroupsAndRepushes() throws Exception {
        signIn("teacher01", "teach123");
        NoticeInput input = new NoticeInput();
        input.message = "请交秋游回执";
        input.messageType = 11;
        input.feedbackType = 2;
        input.classId = Arrays.asList(8001L);
        // The audio value packs a relative path and a length separated by two ampersands, and the
        // length 5 is later expected to be drawn as 5 followed by two quote marks.
        input.audioes = "static/uploads/voice/autumn.mp3&&5";
        // The stub store serves three bytes as audio at the full address built for the relative
        // path, so playback has a file to fetch.
        server.store().putFile("http://imageapi.school.example/app-api/static/uploads/voice/autumn.mp3", "audio/mpeg", new byte[]{1, 2, 3});
        assertTrue(Network.getNewApi().studentNotice(input).blockingGet().result);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeSendListActivity.class).putExtra("data", 11);
        NoticeSendListActivity sent = open(NoticeSendListActivity.class, intent).get();
        ListView list = ((PullToRefreshListView) sent.findViewById(R.id.list)).getRefreshableView();
        // Waits for both the row and its drawn duration label, since the length may appear only
        // after the row itself is shown.
        waitFor(() -> shownRow(list, "请交秋游回执") != null && drawn(shownRow(list, "请交秋游回执"), "5''"));
        Drawn.check(sent);
        // the voice clip plays: its icon turns into the playing animation
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        View clip = shownRow(list, "请交秋游回执").findViewById(R.id.audio);
        clip.performClick();
        waitFor(() -> clip.findViewById(R.id.icon).getBackground() instanceof AnimationDrawable);

        shownRow(list, "请交秋游回执").findViewById(R.id.container).performClick();

        Intent detailIntent = shadowOf(sent).getNextStartedActivity();
        // The detail is the same NoticeSendListActivity class, told apart only by the intent that
        // the row click produced.
        NoticeSendListActivity detail = open(NoticeSendListActivity.class, detailIntent).get();
        ListView detailList = ((PullToRefreshListView) detail.findViewById(R.id.list)).getRefreshableView();
        // The re-notify action shows once the feedback groups have loaded and someone has not responded.
        waitFor(() -> row(detailList, "请交秋游回执").findViewById(R.id.action_notice).getVisibility() == View.VISIBLE);
        Drawn.check(detail);
        row(detailList, "请交秋游回执").findViewById(R.id.action_notice).performClick();
        // Only the presence of repushCount is checked, so any value the server writes counts as a
        // re-push.
        waitFor(() -> server.store().table("noticeBatches").get(0).has("repushCount"));
    }
}
