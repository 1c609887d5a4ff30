/*
 * Tests the media screens on their own, outside a chat: VideoPlayingActivity fetching a clip
 * served by the stub store, AudioRecordingActivity returning a recorded file, and the two drawing
 * screens keeping a picked photo across recreation. The video tests first put the clip in the
 * store under its link, so the player's download finds it, and they step the paused main looper
 * 200 ms for the player to load. photoSurvivesRecreation is shared by GraffitoActivity and
 * ScrawlActivity. It checks that the photo comes back after recreation while the saved state holds
 * no Bitmap.
 */
package cn.norrozo.rrt.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.im.scrawl.GraffitoActivity;
import cn.norrozo.rrt.ui.im.scrawl.ScrawlActivity;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.v1.ui.R;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServerRule;

/** The chat's media screens: playing a video, recording audio. */
@RunWith(RobolectricTestRunner.class)
public class ImMediaScreensTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * With Key_Repeat false the clip plays once: after completion the shadow's state is STOP,
     * unlike the chat video, which starts again.
     */
    @Test
    public void webPageVideoIsDownloadedThenPlaysOnce() throws Exception {
        ImTests.signIn("teacher01", "teach123");
        // The store serves these 8 bytes for the full link, so the download succeeds without a
        // network.
        server.store().putFile("http://media.example/lessons/7-clip.mp4", "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // WebBaseActivity.playVideo sends the page's full link, without Key_Repeat.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayingActivity.class)
                .putExtra("url", "http://media.example/lessons/7-clip.mp4").putExtra(VideoPlayingActivity.Key_Repeat, false);
        ActivityController<VideoPlayingActivity> controller = Robolectric.buildActivity(VideoPlayingActivity.class, intent).setup();
        VideoPlayingActivity player = Drawn.check(controller.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        VideoView video = player.findViewById(R.id.video);
        ImTests.waitFor(() -> video.getVisibility() == View.VISIBLE);

        ShadowVideoView shadow = shadowOf(video);
        assertTrue(shadow.getVideoURIString(), shadow.getVideoURIString().endsWith("7-clip.mp4"));
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        // Once the video is playing, the progress bar is hidden.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.progress_bar).getVisibility());
        video.stopPlayback();
        // The shadow never ends a clip itself, so completion is fired by hand.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.STOP, shadow.getCurrentVideoState());
        controller.pause().stop().destroy();
    }

    @Test
    public void videoLeftAtOnceThenReturnedToPlays() throws Exception {
        ImTests.signIn("teacher01", "teach123");
        server.store().putFile("http://media.example/lessons/7-clip.mp4", "video/mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // No Key_Repeat extra here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayingActivity.class)
                .putExtra("url", "http://media.example/lessons/7-clip.mp4");
        ActivityController<VideoPlayingActivity> controller = Robolectric.buildActivity(VideoPlayingActivity.class, intent).setup();
        VideoView video = controller.get().findViewById(R.id.video);
        // the user leaves before the player has loaded (200 ms) and returns once the download has ended
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        File saved = new File(FileUtil.INSTANCE.imageSavePath());
        // Polls imageSavePath for a file ending in 7-clip.mp4 as the sign the download is done;
        // list returns null while the directory is missing, which counts as not yet.
        ImTests.waitFor(() -> {
            String[] files = saved.list((dir, name) -> name.endsWith("7-clip.mp4"));
            return files != null && files.length > 0;
        });
        // The short real sleep and the idle give work posted after the file appeared a chance to
        // reach and run on the main thread before resume.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        ImTests.waitFor(() -> video.getVisibility() == View.VISIBLE);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // left again while it plays, and back
        controller.pause().resume();
        assertEquals(View.VISIBLE, video.getVisibility());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        controller.pause().stop().destroy();
    }

    /**
     * Holds the record button a little over 2 seconds with a 30-second limit, and expects the
     * screen to finish with RESULT_OK and an .aac path under data.
     */
    @Test
    public void heldRecordButtonGivesBackTheRecordedFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // WebBaseActivity.recordAudio sends the allowed length.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioRecordingActivity.class).putExtra("duration", 30);
        ActivityController<AudioRecordingActivity> controller = Robolectric.buildActivity(AudioRecordingActivity.class, intent).setup();
        AudioRecordingActivity recorder = Drawn.check(controller.get());
        View button = recorder.findViewById(R.id.button_record);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Moves the main-thread clock 600 ms for tasks posted by the press; the real sleep below
        // covers the seconds the recorder counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(2100); // the recorder counts real seconds; 2 is the least it keeps
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 2100, MotionEvent.ACTION_UP, 5, 5, 0));
        // Runs what the release posted, so the finish and the result are set before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        assertTrue(shadowOf(recorder).getResultIntent().getStringExtra("data").endsWith(".aac"));
        controller.pause().stop().destroy();
    }

    /** A screen-sized photo picked into the canvas; after recreation the picture is back, but not as a Bitmap in the saved state. */
    private static void photoSurvivesRecreation(ActivityController<? extends Activity> controller) throws Exception {
        drawCanvas(controller.get());
        controller.get().findViewById(R.id.scrawl_album_img).performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        for (String key : saved.keySet()) {
            assertFalse(key, saved.get(key) instanceof Bitmap);
        }
        // recreate rebuilds the activity from the saved state; the canvas is drawn again before
        // the field is read.
        controller.recreate();
        drawCanvas(controller.get());
        Field image = controller.get().getClass().getDeclaredField("image");
        image.setAccessible(true);
        assertNotNull(image.get(controller.get()));
        controller.pause().stop().destroy();
    }

    /**
     * Draws the first child of scrawl_layout into a bitmap of its own size; Bitmap.createBitmap
     * throws if layout left it 0 wide or high.
     */
    private static void drawCanvas(Activity activity) {
        View canvas = ((ViewGroup) activity.findViewById(R.id.scrawl_layout)).getChildAt(0);
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void graffitoPhotoIsShownAgainAfterRecreation() throws Exception {
        // Same checks for GraffitoActivity, built with no intent.
        photoSurvivesRecreation(Robolectric.buildActivity(GraffitoActivity.class).setup());
    }

    @Test
    public void scrawlPhotoIsShownAgainAfterRecreation() throws Exception {
        // Same checks for ScrawlActivity, built with no intent.
        photoSurvivesRecreation(Robolectric.buildActivity(ScrawlActivity.class).setup());
    }
}
