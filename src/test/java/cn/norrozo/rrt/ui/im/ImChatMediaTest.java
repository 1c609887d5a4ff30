/*
 * Drives the one-to-one chat screen through sending a doodle, a recorded video and a held voice
 * note, and checks what reaches the stub server and the storage host. Each test opens the chat
 * through openChat and then plays the child screen that makes the file. Robolectric only records
 * started activities, so the test builds that screen itself and hands its result back to the chat
 * with receiveResult. sentMessage then reads the one message the stub server stored and unpacks
 * its nested JSON, and stored fetches the uploaded bytes by their key to prove the file arrived.
 * The last test checks the talk button in a chat opened before the chat service has a session.
 */
package cn.norrozo.rrt.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import android.widget.ListView;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.ui.desk.fragment.AudioRecordFragment;
import cn.norrozo.rrt.ui.im.scrawl.TuyaActivity;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;

import cn.jpush.im.android.api.JMessageClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.net.URL;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import stubserver.StubServerRule;

/** Chat messages that carry a file: uploaded to cloud storage (the Qiniu SDK), then sent as its key. */
@RunWith(RobolectricTestRunner.class)
public class ImChatMediaTest {

    /**
     * A JUnit rule on an instance field wraps each test; the tests read what the app sent through
     * server.store().
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Brings the chat with user 10002 to a usable state. Sign-in, a peer account for the other
     * side, a connected chat client and granted permissions all come before setup, because the
     * activity is created during setup. It returns only once the message list has an adapter and
     * the error container is not visible, after passing the activity through Drawn.check.
     */
    private static ActivityController<ChatActivity> openChat() throws Exception {
        ImTests.signIn("teacher01", "teach123");
        new ImTests.Peer("usr10002");
        // the app has connected to the chat service before the chat is opened
        ImTests.waitFor(() -> JMessageClient.getMyInfo() != null);
        // Granted before the activity is built, so its permission checks pass from its first
        // lifecycle call; the talk-button test grants the same set without CAMERA.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // BaseActivity.chat(aite) sends this intent.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                        .putExtra(GroupManager.Key_Group, ChatAite.singleInstance(10002))).setup();
        // Runs the services recorded as started during setup; the wait below then lets the chat
        // finish loading.
        ImTests.runStartedServices();
        ImTests.waitFor(() -> ((PullToRefreshListView) controller.get().findViewById(R.id.pull_chat_list)).getRefreshableView().getAdapter() != null
                && controller.get().findViewById(R.id.container_error).getVisibility() != View.VISIBLE);
        Drawn.check(controller.get());
        return controller;
    }

    /** The message the server keeps, with its AeduChat JSON (the "extras" text) under "aeduChat". */
    private JsonObject sentMessage() throws Exception {
        // Each test sends a single message, so the same list object is polled until it holds
        // exactly one row.
        List<JsonObject> stored = server.store().table("jm_messages");
        ImTests.waitFor(() -> stored.size() == 1);
        JsonObject sent = stored.get(0);
        assertEquals("usr10002", sent.get("target").getAsString());
        // The row's extras object carries the AeduChat payload as a JSON string under its own
        // extras key. It is parsed and attached as aeduChat so tests can read type and body as
        // fields, e.g. type 103 for a doodle.
        sent.add("aeduChat", JsonParser.parseString(sent.getAsJsonObject("extras").get("extras").getAsString()));
        return sent;
    }

    /** The other side loads the file by its key. */
    private static byte[] stored(String host, String key) throws Exception {
        try (InputStream in = new URL("http://" + host + "/" + key).openStream()) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at end of stream; with a non-empty
        // buffer, read does not return 0, so the loop does not stop early.
        for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    /**
     * Doodle path: the scrawl menu starts TuyaActivity for a result, and one stroke is drawn and
     * sent. The chat must then store a type 103 message whose body key names a non-empty upload,
     * and show it as the list's only row.
     */
    @Test
    public void scrawlIsUploadedAndItsImageReachesTheOtherSide() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();

        chat.findViewById(R.id.img_menu_srawl).performClick();
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(TuyaActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<TuyaActivity> tuyaController = Robolectric.buildActivity(TuyaActivity.class, started.intent).setup();
        TuyaActivity tuya = Drawn.check(tuyaController.get());
        View canvas = ((ViewGroup) tuya.findViewById(R.id.scrawl_layout)).getChildAt(0);
        // Runs one draw pass into an off-screen bitmap of the view's size before touching it;
        // Bitmap.createBitmap throws if layout left the view with zero width or height.
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // One stroke from (10,10) to (60,40): down at t, move at t+50, up at t+100, all sharing
        // down time t so they form one gesture.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, 40, 0));
        tuya.findViewById(R.id.scrawl_send).performClick();
        // Sending opens a confirmation dialog; the test confirms it and then waits for
        // TuyaActivity to finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        ImTests.waitFor(tuya::isFinishing);
        // Returns the doodle screen's result code and intent to the chat under the same request
        // intent, as the system would after a real startActivityForResult.
        shadowOf(chat).receiveResult(started.intent, shadowOf(tuya).getResultCode(), shadowOf(tuya).getResultIntent());
        tuyaController.pause().stop().destroy();

        JsonObject sent = sentMessage();
        assertEquals("[图片]", sent.get("text").getAsString());
        JsonObject aeduChat = sent.getAsJsonObject("aeduChat");
        assertEquals(103, aeduChat.get("type").getAsInt());
        // The key names the file that went up to storage; the other side loads it from there.
        assertTrue(stored("qiniu.platform.example", aeduChat.get("body").getAsString()).length > 0);
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_chat_list)).getRefreshableView();
        // The sent doodle also appears in the chat's own list, as its single row.
        ImTests.waitFor(() -> list.getAdapter().getCount() == 1);
        controller.pause().stop().destroy();
    }

    /**
     * Video path: the recorder hands off to a camera app and the clip comes back as a file URI.
     * The chat must store a type 104 message whose key serves exactly the clip's bytes, and whose
     * row opens a player that starts again at the end.
     */
    @Test
    public void recordedVideoIsUploadedAndSentAsAVideoMessage() throws Exception {
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();
        chat.findViewById(R.id.img_menu_video).performClick();
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(VideoRecordingActivity.class.getName(), started.intent.getComponent().getClassName());

        // the device's camera app records the clip
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Registered before the recorder is set up, since the recorder starts the capture intent
        // during setup (its request is read right after), so that intent resolves to an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, cameraApp());
        ActivityController<VideoRecordingActivity> recorderController = Robolectric.buildActivity(VideoRecordingActivity.class, started.intent).setup();
        VideoRecordingActivity recorder = Drawn.check(recorderController.get());
        // Writes 12 bytes to a temp file; the storage check later expects that exact length.
        File clip = File.createTempFile("clip", ".mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        // Answers the recorder's pending capture request with RESULT_OK and the clip's file URI;
        // the recorder then finishes with its own result for the chat.
        shadowOf(recorder).receiveResult(shadowOf(recorder).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(clip)));
        ImTests.waitFor(recorder::isFinishing);
        shadowOf(chat).receiveResult(started.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        recorderController.pause().stop().destroy();

        JsonObject sent = sentMessage();
        assertEquals("[视频]", sent.get("text").getAsString());
        JsonObject aeduChat = sent.getAsJsonObject("aeduChat");
        assertEquals(104, aeduChat.get("type").getAsInt());
        String key = aeduChat.get("body").getAsString();
        // 12 equals the bytes written to the clip, so the upload carried the file whole.
        assertEquals(12, stored("qiniu.platform.example", key).length);

        // a tap on the video in the chat plays it
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_chat_list)).getRefreshableView();
        ImTests.waitFor(() -> list.getAdapter().getCount() == 1);
        // getView with a null convert view builds a fresh row for the first message; clicking its
        // video_right view must start the player with the message key as url.
        list.getAdapter().getView(0, null, list).findViewById(R.id.video_right).performClick();
        Intent play = shadowOf(chat).getNextStartedActivity();
        assertEquals(key, play.getStringExtra("url"));
        ActivityController<VideoPlayingActivity> playerController = Robolectric.buildActivity(VideoPlayingActivity.class, play).setup();
        // Advances the paused main looper 200 ms so work the player posted with a delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        VideoView video = playerController.get().findViewById(R.id.video);
        ImTests.waitFor(() -> video.getVisibility() == View.VISIBLE);
        Drawn.check(playerController.get());
        ShadowVideoView shown = shadowOf(video);
        assertTrue(shown.getVideoURIString(), shown.getVideoURIString().endsWith(key));
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
        // a chat video starts again when it ends
        video.stopPlayback();
        // The shadow never reaches the end of a clip, so completion is fired by hand. For a chat
        // video the player starts again, whereas the web-page video in ImMediaScreensTest stays
        // stopped.
        shown.getOnCompletionListener().onCompletion(null);
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
        playerController.pause().stop().destroy();
        controller.pause().stop().destroy();
    }

    /**
     * Voice path: pressing the talk button starts a recording, and the test fills the recorder's
     * output file and releases after just over a second. The chat must then send a type 102
     * message whose body is key&&seconds.
     */
    @Test
    public void heldVoiceIsUploadedAndSentWithItsLength() throws Exception {
        // Set before openChat, so the chat and recorder see storage as mounted from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<ChatActivity> controller = openChat();
        ChatActivity chat = controller.get();
        chat.findViewById(R.id.dialog_btn_voice).performClick();
        View talk = chat.findViewById(R.id.btn_pressspeak_classnoticesend);
        // Waits for layout so the touch at (5,5) lands inside the button.
        ImTests.waitFor(() -> talk.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // the microphone fills the file the recorder was given
        AudioRecordFragment recorder = null;
        // Finds the AudioRecordFragment the press added, keeping the last one listed; if none is
        // present, recorder stays null and Field.get below throws NullPointerException.
        for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioRecordFragment) recorder = (AudioRecordFragment) f;
        }
        Field output = AudioRecordFragment.class.getDeclaredField("audioFilePath");
        output.setAccessible(true);
        // Eight bytes go into the recorder's private audioFilePath; the storage check later
        // expects exactly 8.
        Files.write(new File((String) output.get(recorder)).toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2});
        // idleFor moves Robolectric's main-thread clock 600 ms and runs the tasks due by then; it
        // does not pass real time, which is what the sleep below is for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(1100); // the recorder counts real seconds; 1 is the least the chat keeps
        // Release time t+1100 matches the real 1100 ms held, which counts as 1 second.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 5, 5, 0));

        JsonObject sent = sentMessage();
        assertEquals("[语音]", sent.get("text").getAsString());
        JsonObject aeduChat = sent.getAsJsonObject("aeduChat");
        assertEquals(102, aeduChat.get("type").getAsInt());
        // the key carries the length: key&&seconds
        String[] keyAndLength = aeduChat.get("body").getAsString().split("&&");
        assertEquals("1", keyAndLength[1]);
        assertEquals(8, stored("qiniu.platform.example", keyAndLength[0]).length);
        ListView list = ((PullToRefreshListView) chat.findViewById(R.id.pull_chat_list)).getRefreshableView();
        // 1'' is the list's label for a one-second voice message.
        ImTests.waitFor(() -> ImTests.listShows(list, "1''"));
        controller.pause().stop().destroy();
    }

    /**
     * Reproduces a chat opened without a chat service session: the client is logged out by
     * reflection and the app's flag is cleared. The chat must first show its error container and
     * recover once the started services sign in. Pressing talk must then select the button and
     * show the recording dialog.
     */
    @Test
    public void talkButtonRecordsInAChatOpenedBeforeTheChatServiceSignedIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImTests.signIn("teacher01", "teach123");
        new ImTests.Peer("usr10002");
        ImTests.waitFor(() -> JMessageClient.getMyInfo() != null);
        // as after a restart: no chat service session yet when the chat opens
        Method logout = Class.forName("cn.jpush.im.android.api.model.JMessageCore").getDeclaredMethod("logout");
        logout.setAccessible(true);
        // logout is static, so it is invoked on null.
        logout.invoke(null);
        Field logged = UserManager.class.getDeclaredField("jmessageLogged");
        logged.setAccessible(true);
        // Clears UserManager's static jmessageLogged flag too, so the app's own record matches the
        // logged-out client.
        logged.set(null, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                        .putExtra(GroupManager.Key_Group, ChatAite.singleInstance(10002))).setup();
        ChatActivity chat = controller.get();
        // With no session the chat shows its error container; the test confirms that before
        // letting the services run.
        ImTests.waitFor(() -> chat.findViewById(R.id.container_error).getVisibility() == View.VISIBLE);
        // the chat signs in to the service, whose login event sets the chat up again
        ImTests.runStartedServices();
        ImTests.waitFor(() -> chat.findViewById(R.id.container_error).getVisibility() != View.VISIBLE);

        chat.findViewById(R.id.dialog_btn_voice).performClick();
        View talk = chat.findViewById(R.id.btn_pressspeak_classnoticesend);
        ImTests.waitFor(() -> talk.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(talk.isSelected());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The release at t+100 only ends the gesture; this test checks nothing about what is sent
        // afterwards.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        controller.pause().stop().destroy();
    }

    /**
     * A minimal ResolveInfo naming only an activity's package and class, enough for the package
     * manager shadow to return it for the capture intent.
     */
    private static ResolveInfo cameraApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        return info;
    }
}
