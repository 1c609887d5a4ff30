/*
 * Checks that ImageShowActivity's save button copies the shown picture into the folder named by
 * FileUtil.INSTANCE.imageSavePath() and shows the save_image_success toast. A real 40x30 red JPEG
 * is written to the cache directory and passed as a one-item ImageInfo list. The test counts .jpg
 * files in that folder before and after the click, so it expects exactly one more file whatever
 * was there already.
 */
package cn.norrozo.rrt.utils.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.v1.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Saving the picture shown in the image viewer: it lands in the phone's album and the user is told. */
@RunWith(RobolectricTestRunner.class)
public class ImageShowSaveTest {

    @Test
    public void savingTheShownPictureWritesItToTheAlbum() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "topic.jpg");
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ArrayList<ImageInfo> images = new ArrayList<>();
        images.add(new ImageInfo(picture.getPath()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageShowActivity.class)
                .putExtra("_del", true).putExtra("images", images).putExtra("position", 0);
        ActivityController<ImageShowActivity> controller = Robolectric.buildActivity(ImageShowActivity.class, intent).setup();
        ImageShowActivity show = Drawn.check(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        File album = new File(FileUtil.INSTANCE.imageSavePath());
        int before = jpegsIn(album);

        show.findViewById(R.id.save_button).performClick();
        String saved = show.getString(R.string.save_image_success);
        // Saving completes asynchronously. The loop polls for the toast up to 100 times, each
        // round sleeping 50 ms and advancing the looper by 50 ms, so about 5 s at most.
        for (int i = 0; i < 100 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, jpegsIn(album));
        // Takes the activity through pause, stop and destroy, so its lifecycle ends before the
        // next test.
        controller.pause().stop().destroy();
    }

    private static int jpegsIn(File dir) {
        // listFiles gives null when the folder does not exist yet, which is counted as no
        // pictures.
        File[] files = dir.listFiles((d, name) -> name.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }
}
