package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.utils.camera.AlbumCustomActivity;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

/** Screens opened by the write/answer flow tests (closed after each test), and the taps they share. */
final class UirootScreens extends ExternalResource {

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts a screen with the intent its caller sent (null: the plain launch intent), checked to be drawn. */
    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Drawn.open(type, intent);
        opened.add(controller);
        return controller.get();
    }

    @Override
    protected void after() {
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
    }

    /** The intent the screen started next, checked to be for the class. */
    static Intent started(Activity from, Class<?> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The action view a screen put in its title bar. */
    static View titleAction(Activity activity) {
        return ((ViewGroup) activity.findViewById(R.id.title).findViewById(R.id.container_action)).getChildAt(0);
    }

    /** A row of the chooser dialog's list or grid (dialog_task_response). */
    static View dialogRow(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        AdapterView<?> rows = (AdapterView<?>) ((ViewGroup) dialog.findViewById(R.id.dialog_content)).getChildAt(0);
        return rows.getAdapter().getView(position, null, rows).findViewById(R.id.item_container);
    }

    static void grantPictures() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /** After a tap that asked for a picture: "从相册选择" in the camera dialog, and the app's album answers one file. */
    static void pickPicture(Activity screen) throws IOException {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4});
        }
        ArrayList<ImageInfo> picked = new ArrayList<>();
        picked.add(new ImageInfo(file.getPath()));
        shadowOf(screen).receiveResult(started(screen, AlbumCustomActivity.class), Activity.RESULT_OK,
                new Intent().putExtra(AlbumCustomActivity.DATA, picked));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
