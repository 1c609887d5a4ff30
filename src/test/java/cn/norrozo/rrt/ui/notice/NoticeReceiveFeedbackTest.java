/*
 * Exercises the two feedback flows of a received notice. A teacher account posts to class 8001
 * with a feedbackType, then a parent account opens the received list and taps the row's respond
 * action. Each step is followed through intents started for a result, and in the picture flow
 * results are handed back by hand with receiveResult. The first result goes from an album pick to
 * the uploader, the second from the finished uploader to the list. Outcomes are checked on screen
 * and in the stub server's uploads and noticeReceived tables.
 */
package cn.norrozo.rrt.ui.notice;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.NoticeInput;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.rrt.utils.camera.AlbumCustomActivity;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Feedback: a picture picked from the album is uploaded and the notice is marked answered on the server; a voice answer needs a recording first. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReceiveFeedbackTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void voiceAnswerWithoutARecordingIsRefused() throws Exception {
        signIn("teacher01", "teach123");
        NoticeInput input = new NoticeInput();
        input.message = "请用语音回复是否参加";
        input.messageType = 11;
        // With feedbackType 4 the respond action is expected to start UploadAudioActivity, as the
        // assertion below checks.
        input.feedbackType = 4;
        input.classId = Arrays.asList(8001L);
        assertTrue(Network.getNewApi().studentNotice(input).blockingGet().result);

        signIn("parent01", "parent123");
        // Granted on the application shadow before any screen opens, so permission checks in the
        // screens opened later find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ActivityController<NoticeReceiveListActivity> listController = open(NoticeReceiveListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeReceiveListActivity.class));
        ListView list = ((PullToRefreshListView) listController.get().findViewById(R.id.list)).getRefreshableView();
        // The row is found by its feedback status label, not by the notice text that was posted.
        waitFor(() -> row(list, "请上传语音") != null);
        Drawn.check(listController.get());
        row(list, "请上传语音").findViewById(R.id.action_respond).performClick();
        // The respond action starts its screen for a result, so the intent is taken from the
        // list's shadow and that screen is opened by hand.
        ShadowActivity.IntentForResult record = shadowOf(listController.get()).getNextStartedActivityForResult();
        assertEquals(UploadAudioActivity.class.getName(), record.intent.getComponent().getClassName());

        ActivityController<UploadAudioActivity> audioController = open(UploadAudioActivity.class, record.intent);
        // Pressing the action label with nothing recorded must end in a toast instead of an
        // upload.
        audioController.get().findViewById(R.id.action_label).performClick();
        waitFor(() -> "你还没有录音".equals(ShadowToast.getTextOfLatestToast()));
        // An empty uploads table shows the refusal happened before any upload request reached the
        // stub server.
        assertTrue(server.store().table("uploads").isEmpty());

        audioController.pause().stop().destroy();
        listController.pause().stop().destroy();
    }

    @Test
    public void parentAnswersWithAPicture() throws Exception {
        signIn("teacher01", "teach123");
        NoticeInput input = new NoticeInput();
        input.message = "请拍照上传签字回执";
        input.messageType = 11;
        // With feedbackType 3 the respond intent is opened below as UploadImageActivity, and the
        // row label awaited differs from the voice case.
        input.feedbackType = 3;
        input.classId = Arrays.asList(8001L);
        assertTrue(Network.getNewApi().studentNotice(input).blockingGet().result);

        signIn("parent01", "parent123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeReceiveListActivity.class);
        ActivityController<NoticeReceiveListActivity> listController = open(NoticeReceiveListActivity.class, intent);
        NoticeReceiveListActivity screen = listController.get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> row(list, "请上传图片") != null);
        Drawn.check(screen);
        row(list, "请上传图片").findViewById(R.id.action_respond).performClick();
        ShadowActivity.IntentForResult upload = shadowOf(screen).getNextStartedActivityForResult();

        ActivityController<UploadImageActivity> uploadController = open(UploadImageActivity.class, upload.intent);
        UploadImageActivity uploader = uploadController.get();
        GridView grid = uploader.findViewById(R.id.microblog_body_images);
        // Clicking the first grid cell opens an alert dialog, and the dialog item at position 1 is
        // expected to start the album picker, as the assertion below checks.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult album = shadowOf(uploader).getNextStartedActivityForResult();
        assertEquals(AlbumCustomActivity.class.getName(), album.intent.getComponent().getClassName());

        // Writes a real 8x8 JPEG to the cache directory so that the uploader finds a readable
        // image at the picked path.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageInfo image = new ImageInfo();
        image.setFilePath(picture.getPath());
        ArrayList<ImageInfo> picked = new ArrayList<>(Arrays.asList(image));
        // Delivers the pick as the album's RESULT_OK, with an ArrayList of ImageInfo under
        // AlbumCustomActivity.DATA; the album screen itself is never opened.
        shadowOf(uploader).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putExtra(AlbumCustomActivity.DATA, picked));
        Drawn.check(uploader);

        uploader.findViewById(R.id.action_label).performClick();
        // Submitting makes the uploader finish after the upload. Its result code and intent are
        // then passed to the list by hand, because nothing else delivers them between the two
        // controllers.
        waitFor(uploader::isFinishing);
        shadowOf(screen).receiveResult(upload.intent, shadowOf(uploader).getResultCode(), shadowOf(uploader).getResultIntent());
        // The row's label switching to the uploaded status shows that the list reloaded after
        // receiving the result.
        waitFor(() -> row(list, "已上传图片") != null);

        // Reading index 0 relies on the picture being the only upload written to this test's fresh
        // store.
        JsonObject uploaded = server.store().table("uploads").get(0);
        assertEquals("Notify_Message", uploaded.get("bizType").getAsString());
        JsonObject received = server.store().find("noticeReceived", "receiverId", 10002L);
        assertTrue(received.get("isFeedback").getAsBoolean());
        // The received row for receiver 10002 must be flagged as answered, and its feedbackImage
        // must contain the path the store recorded for the upload.
        assertTrue(received.get("feedbackImage").getAsString().contains(uploaded.get("path").getAsString()));

        uploadController.pause().stop().destroy();
        listController.pause().stop().destroy();
    }
}
