/*
 * Robolectric tests that open the old web-based pages with the intents their callers build. A bare
 * Activity acts as the caller: desk icon handlers and LoginWebTask start pages from it, and the
 * tests open each started intent with DeskTests.open. The WebView shadow supplies the last loaded
 * URL and the registered JavaScript bridge, which is called directly to start CustomVideoPlayer.
 * Media info for the video URL is registered with ShadowMediaPlayer before the player opens. The
 * player checks its task's top activity, so the fake task list is set before it opens. openPlayer
 * repeats that setup for the player-only tests.
 */
package cn.norrozo.rrt.ui.desk;

import static cn.norrozo.rrt.ui.desk.DeskTests.shows;
import static cn.norrozo.rrt.ui.desk.DeskTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.task.LoginWebTask;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.rrt.utils.video.VideoJavascriotInterface;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/**
 * Old pages, each opened with its caller's intent: the score report (desk icon), the web page of a desk
 * service (LoginWebTask -> WebActivity) whose JS bridge opens the video player, the education news page
 * with its share header (ShareWebActivity), and the full-screen image viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskOldWebPagesTest {

    /**
     * Each test gets a new stub server rule.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void oldPagesLoadWhatTheirCallersSend() throws Exception {
        DeskTests.signIn("teacher01", "teach123");
        ActivityController<Activity> hc = Robolectric.buildActivity(Activity.class).setup();
        Activity desk = hc.get();
        String token = UserManager.INSTANCE.getSignedInUser().getToken();

        DeskIconHandle.startToSchoolScoreReport(desk);
        ActivityController<SchoolScoreReport> rc = DeskTests.open(SchoolScoreReport.class,
                shadowOf(desk).getNextStartedActivity());
        // The report URL is the default report address with the token appended directly, with no
        // separator added by the test.
        assertEquals(UrlConst.urlSite_defaultScoreReaport + token,
                shadowOf((WebView) rc.get().findViewById(R.id.school_score_report)).getLastLoadedUrl());
        assertTrue(shows(rc.get().getWindow().getDecorView(), "期末通知书"));

        // LoginWebTask runs asynchronously and only starts WebActivity once it finishes, hence the
        // wait.
        new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.SYSTEM_SCORE_TEACHER, desk).execute("teacher01", "teach123");
        waitFor(() -> shadowOf(desk).peekNextStartedActivity() != null);
        ActivityController<WebActivity> wc = DeskTests.open(WebActivity.class,
                shadowOf(desk).getNextStartedActivity());
        WebView page = wc.get().findViewById(R.id.wv_web);
        waitFor(() -> UrlConst.SYSTEM_SCORE_TEACHER.equals(shadowOf(page).getLastLoadedUrl()));

        // the page plays a video through its "VideoPlay" bridge
        String video = "http://v.school-portal.example/video/sports.mp4";
        // Robolectric's media player needs info registered for a data source before it can play
        // it; here it is 60000 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ((VideoJavascriotInterface) shadowOf(page).getJavascriptInterface("VideoPlay")).videoPlay(video, "运动会");
        Intent play = shadowOf(wc.get()).getNextStartedActivity();
        // the player checks that it is the top activity of the task when it resumes
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = play.getComponent();
        shadowOf((ActivityManager) desk.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ActivityController<CustomVideoPlayer> vc = DeskTests.open(CustomVideoPlayer.class, play);
        assertTrue(shows(vc.get().getWindow().getDecorView(), "运动会"));

        new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.EDUCATION_INFO, desk).execute("teacher01", "teach123");
        waitFor(() -> shadowOf(desk).peekNextStartedActivity() != null);
        ActivityController<ShareWebActivity> sc = DeskTests.open(ShareWebActivity.class,
                shadowOf(desk).getNextStartedActivity());
        WebView news = sc.get().findViewById(R.id.wv_web);
        // The news page is loaded with IsHideHeader=1 added, while the screen shows its own title.
        waitFor(() -> (UrlConst.Education_Info + "?IsHideHeader=1").equals(shadowOf(news).getLastLoadedUrl()));
        assertEquals("教育资讯", ((TextView) sc.get().findViewById(R.id.class_title)).getText().toString());

        // a tapped picture opens full screen
        Intent big = new Intent(desk, BigImageShow.class).putExtra("image", "http://images.school-portal.example/album/1.jpg");
        ActivityController<BigImageShow> bc = DeskTests.open(BigImageShow.class, big);
        // One image URL in the intent gives a pager with exactly one page.
        assertEquals(1, ((ViewPager) bc.get().findViewById(R.id.image_pager)).getAdapter().getCount());

        bc.pause().stop().destroy();
        sc.pause().stop().destroy();
        vc.pause().stop().destroy();
        wc.pause().stop().destroy();
        rc.pause().stop().destroy();
        hc.pause().stop().destroy();
    }

    @Test
    public void volumeKeysInTheVideoPlayerSetTheVolume() throws Exception {
        ActivityController<CustomVideoPlayer> vc = openPlayer();
        AudioManager audio = (AudioManager) vc.get().getSystemService(Context.AUDIO_SERVICE);
        // Starting from 5, a single volume-up key must leave the music stream at 10.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        vc.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        vc.pause().stop().destroy();
    }

    @Test
    public void aVideoPlayedToItsEndStopsAndShowsItsPlayButton() throws Exception {
        ActivityController<CustomVideoPlayer> vc = openPlayer();
        CheckBox pause = vc.get().findViewById(R.id.play);
        waitFor(() -> vc.get().playControlPanel.isPlaying());

        // Idling the main looper for 61 seconds runs it past the 60000 ms length registered for
        // the video, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(vc.get().playControlPanel.isPlaying());
        // A checked play box is the state in which the play button shows.
        assertTrue(pause.isChecked());
        vc.pause().stop().destroy();
    }

    /** The player as a page's "VideoPlay" bridge opens it, on top of its task. */
    private static ActivityController<CustomVideoPlayer> openPlayer() throws Exception {
        // Signs in, registers the video's media info, calls the bridge from a bare Activity and
        // fakes the task list so that the player sees itself on top when it resumes.
        DeskTests.signIn("teacher01", "teach123");
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        String video = "http://v.school-portal.example/video/sports.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        new VideoJavascriotInterface(page).videoPlay(video, "运动会");
        Intent play = shadowOf(page).getNextStartedActivity();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = play.getComponent();
        shadowOf((ActivityManager) page.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return DeskTests.open(CustomVideoPlayer.class, play);
    }
}
