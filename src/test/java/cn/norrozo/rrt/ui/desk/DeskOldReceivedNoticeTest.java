/*
 * Robolectric tests for the old received-notice screens, run against a stub server. A teacher
 * first sends class notices through HomeSchoolFunction.sendClassNotice. The test then signs in as
 * a parent or a student and opens each screen with DeskTests.open, polling with waitFor until the
 * notice's row appears. The signed-in user in UserManager is state shared by every call, so the
 * order of the signIn calls decides which token each screen and each expected URL uses. Screens
 * that check the top activity of their task are given a fake task list before they open. Every
 * controller opened is destroyed at the end, the last one opened going first.
 */
package cn.norrozo.rrt.ui.desk;

import static cn.norrozo.rrt.ui.desk.DeskTests.row;
import static cn.norrozo.rrt.ui.desk.DeskTests.shows;
import static cn.norrozo.rrt.ui.desk.DeskTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.data.business.HomeSchoolFunction;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/**
 * Old received notices: a class notice the teacher sent the old way reaches the parent's notice list
 * (ReceiveNoticeRecord), its detail, the SMS record, the teacher/parent school-message inbox and the student's
 * school messages; a pushed resource recommendation opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskOldReceivedNoticeTest {

    /**
     * JUnit makes a new test instance, and so a new rule, for each test method; the tests read the
     * rule's store() tables and its received() request log.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void parentReadsAnOldClassNoticeInTheNoticeListDetailAndSmsRecord() throws Exception {
        DeskTests.signIn("teacher01", "teach123");
        // A one-element array lets the callback lambda record its result, since a lambda can only
        // capture effectively final locals; the waitFor below polls until the callback has run.
        final Object[] sent = new Object[1];
        // The "11" passed here is the same number the notice list and the student screen are
        // opened with below, and "8001" is the single class the notice goes to.
        new HomeSchoolFunction(RuntimeEnvironment.getApplication()).sendClassNotice(
                UserManager.INSTANCE.getSignedInUser().getToken(), "周三停课一天", Collections.singletonList("8001"),
                "11", "0", "1", "0", "-1", "", "", (code, result) -> sent[0] = result);
        waitFor(() -> sent[0] != null);

        // From here on the screens load with the parent's token, not the teacher's.
        DeskTests.signIn("parent01", "parent123");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ReceiveNoticeRecord.class)
                .putExtra(ReceiveNoticeRecord.INTENT_PARAMS_KEY, 11);
        ActivityController<ReceiveNoticeRecord> lc = DeskTests.open(ReceiveNoticeRecord.class, open);
        ListView list = lc.get().findViewById(R.id.message_sms_lv);
        // The list fills asynchronously, so the test waits for the row before it checks the
        // drawing or scans for positions.
        waitFor(() -> row(list, "周三停课一天") != null);
        Drawn.check(lc.get());
        // performItemClick needs the adapter position and id that the list's item listener reads;
        // the scan always ends because the waitFor above proved the row exists.
        int pos = 0;
        while (!shows(list.getAdapter().getView(pos, null, list), "周三停课一天")) pos++;
        list.performItemClick(row(list, "周三停课一天"), pos, list.getAdapter().getItemId(pos));
        // the detail checks that it is the top activity of the task when it resumes
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), ReceiveNoticeRecordDetail.class);
        // The fake task list must be in place before the detail is opened, because the check runs
        // when the detail resumes inside DeskTests.open.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // getNextStartedActivity takes the intent that the item click started, so the detail
        // receives exactly the extras that the list put in it.
        ActivityController<ReceiveNoticeRecordDetail> dc = DeskTests.open(ReceiveNoticeRecordDetail.class,
                shadowOf(lc.get()).getNextStartedActivity());
        assertEquals("周三停课一天", ((TextView) dc.get().findViewById(R.id.send_notice_record_detail_content)).getText().toString());
        // The sender shown is the teacher who sent the notice; "Wang Li" is that teacher's name in
        // the stub data.
        assertEquals("Wang Li", ((TextView) dc.get().findViewById(R.id.send_notice_record_detail_name)).getText().toString());

        // The title button of the notice list starts SmsRecord, and the intent is taken from the
        // list activity.
        lc.get().findViewById(R.id.title_menu_to_score).performClick();
        ActivityController<SmsRecord> sc = DeskTests.open(SmsRecord.class,
                shadowOf(lc.get()).getNextStartedActivity());
        ListView sms = sc.get().findViewById(R.id.message_sms_lv);
        // The test waits on the sender line, then checks separately that the notice text has a row
        // as well.
        waitFor(() -> row(sms, "来自:Wang Li") != null);
        Drawn.check(sc.get());
        assertNotNull(row(sms, "周三停课一天"));

        // Opened with a null intent, so the inbox depends only on the signed-in parent.
        ActivityController<SchoolNewsTeacherParentActivity> nc = DeskTests.open(SchoolNewsTeacherParentActivity.class, null);
        ListView inbox = nc.get().findViewById(R.id.message_sms_lv);
        waitFor(() -> row(inbox, "周三停课一天") != null);
        Drawn.check(nc.get());

        // the student's school messages of the notice type
        DeskTests.signIn("student01", "stud123");
        ActivityController<SchoolNewsStudentActivity> stc = DeskTests.open(SchoolNewsStudentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SchoolNewsStudentActivity.class).putExtra("data", 11));
        ListView school = stc.get().findViewById(R.id.message_sms_lv);
        waitFor(() -> row(school, "周三停课一天") != null);
        Drawn.check(stc.get());

        // a pushed resource recommendation, kept by the main screen in the message cache, opens its page
        ReceiveNoticeRecordModel push = new ReceiveNoticeRecordModel();
        push.Type = 4;
        push.MessageId = "r1";
        push.PubTime = "2026-12-17 08:00";
        push.Url = "http://res.school-portal.example/poems/1.html";
        push.UrlDescription = "古诗朗读";
        // This goes straight into the local message cache, with no server call, so Recommend can
        // only have found the entry there.
        RecentContactsHelper.getInstance().insertMessageChace(push, 1);
        ActivityController<Recommend> rc = DeskTests.open(Recommend.class,
                new Intent(RuntimeEnvironment.getApplication(), Recommend.class));
        ListView recommended = rc.get().findViewById(R.id.message_sms_lv);
        waitFor(() -> row(recommended, "古诗朗读") != null);
        Drawn.check(rc.get());
        // The row's own click is used here, not performItemClick, so the listener set on the row
        // view handles it.
        row(recommended, "古诗朗读").performClick();
        waitFor(() -> shadowOf(rc.get()).peekNextStartedActivity() != null);
        Intent page = shadowOf(rc.get()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The page URL is the pushed Url with "?token=" and the token of the user signed in last,
        // student01, appended; for example, ".../poems/1.html?token=" followed by that token.
        assertEquals(push.Url + "?token=" + UserManager.INSTANCE.getSignedInUser().getToken(), page.getStringExtra("url"));

        // Screens are destroyed from the last opened to the first.
        rc.pause().stop().destroy();
        stc.pause().stop().destroy();
        nc.pause().stop().destroy();
        sc.pause().stop().destroy();
        dc.pause().stop().destroy();
        lc.pause().stop().destroy();
    }

    @Test
    public void schoolMessageWhoseVoiceEntryPacksTwoClipsShowsBothClips() throws Exception {
        DeskTests.signIn("teacher01", "teach123");
        final Object[] sent = new Object[1];
        new HomeSchoolFunction(RuntimeEnvironment.getApplication()).sendClassNotice(
                UserManager.INSTANCE.getSignedInUser().getToken(), "两段语音", Collections.singletonList("8001"),
                "11", "0", "1", "0", "-1", "", "", (code, result) -> sent[0] = result);
        waitFor(() -> sent[0] != null);
        // one voice entry that packs two clips, "path&&seconds" joined by "|"
        JsonArray audio = new JsonArray();
        // The entry splits on "|" into two clips, and each clip splits on "&&" into a path and a
        // length in seconds, so a.amr lasts 3 s and b.amr lasts 4 s.
        audio.add("static/uploads/voice/a.amr&&3|static/uploads/voice/b.amr&&4");
        // The Audio array is patched into every stored notice after sending and before the parent
        // loads the inbox, so the inbox reads the two-clip entry.
        for (JsonObject d : server.store().table("oldReceived")) d.add("Audio", audio);

        DeskTests.signIn("parent01", "parent123");
        // the inbox checks the top activity of the task when it resumes
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), SchoolNewsTeacherParentActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        ActivityController<SchoolNewsTeacherParentActivity> nc = DeskTests.open(SchoolNewsTeacherParentActivity.class, null);
        ListView inbox = nc.get().findViewById(R.id.message_sms_lv);
        waitFor(() -> row(inbox, "两段语音") != null);
        Drawn.check(nc.get());
        LinearLayout clips = row(inbox, "两段语音").findViewById(R.id.send_notice_record_detail_audio);
        // One child view per clip; the lengths show as 3'' and 4''.
        assertEquals(2, clips.getChildCount());
        assertTrue(shows(clips, "3''") && shows(clips, "4''"));
        nc.pause().stop().destroy();
    }

    @Test
    public void closedSchoolMessageInboxFreesItsVoicePlayer() throws Exception {
        DeskTests.signIn("parent01", "parent123");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), SchoolNewsTeacherParentActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        ActivityController<SchoolNewsTeacherParentActivity> nc = DeskTests.open(SchoolNewsTeacherParentActivity.class, null);
        // The private mediaPlayer field is read through reflection while the screen is alive, so
        // the same player object can be checked after it is destroyed.
        MediaPlayer player = ReflectionHelpers.getField(nc.get().mediaPlayUtils, "mediaPlayer");
        nc.pause().stop().destroy();
        // END is the media player state reached after release(), so the inbox's destroy must
        // release the player it built.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void offlineNoticeListWithNothingCachedSaysThereIsNoData() throws Exception {
        DeskTests.signIn("parent01", "parent123");
        // A null active network makes the device look offline before the list opens.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        ActivityController<ReceiveNoticeRecord> lc = DeskTests.open(ReceiveNoticeRecord.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceiveNoticeRecord.class)
                        .putExtra(ReceiveNoticeRecord.INTENT_PARAMS_KEY, 11));
        // With no network and nothing cached, the only sign of the result is this toast.
        waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        lc.pause().stop().destroy();
    }

    @Test
    public void loadingMorePastAFullLastPageKeepsTheNoticesShown() throws Exception {
        DeskTests.signIn("teacher01", "teach123");
        String token = UserManager.INSTANCE.getSignedInUser().getToken();
        // exactly one full page (20) of notices
        for (int i = 1; i <= 20; i++) {
            final Object[] sent = new Object[1];
            new HomeSchoolFunction(RuntimeEnvironment.getApplication()).sendClassNotice(token, "通知第" + i + "条",
                    Collections.singletonList("8001"), "11", "0", "1", "0", "-1", "", "", (code, result) -> sent[0] = result);
            waitFor(() -> sent[0] != null);
        }

        DeskTests.signIn("parent01", "parent123");
        ActivityController<ReceiveNoticeRecord> lc = DeskTests.open(ReceiveNoticeRecord.class,
                new Intent(RuntimeEnvironment.getApplication(), ReceiveNoticeRecord.class)
                        .putExtra(ReceiveNoticeRecord.INTENT_PARAMS_KEY, 11));
        ListView list = lc.get().findViewById(R.id.message_sms_lv);
        waitFor(() -> row(list, "通知第1条") != null);

        // the footer asks for the page after the last one; it comes back empty
        int before = server.received().size();
        // The last adapter position is the footer.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        // The paging request is recognised by its path ending in GetUnReadNoticeList and a query
        // that holds MessageDetailId.
        waitFor(() -> server.received().subList(before, server.received().size()).stream()
                .anyMatch(r -> r.path.endsWith("/GetUnReadNoticeList") && r.query.contains("MessageDetailId=")));
        // The footer leaving its loading text shows that the empty page has been handled.
        DeskTests.waitFor(() -> !shows(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list), "正在加载..."));

        // An empty next page must keep the list visible, keep the no-data view hidden and keep all
        // twenty earlier rows.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, lc.get().findViewById(R.id.message_sms_no_data).getVisibility());
        assertTrue(row(list, "通知第20条") != null);
        lc.pause().stop().destroy();
    }
}
