/*
 * Checks GalleryActivity's delete flow with both kinds of input it accepts. An ImageGalleryBundle
 * sent under "images" comes back as a bundle under the same key. A list of ImageInfo sent with a
 * status extra and a position comes back under "data" with the remaining items. In both cases the
 * delete button opens a dialog, its confirm button removes the shown picture, and pressing back
 * sets the result.
 */
package cn.norrozo.rrt.utils.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.v1.ui.R;

/** Previewing and deleting pictures in the gallery: the pictures left go back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class HelpersGalleryTest {

    @Test
    public void deletingTheShownPictureReturnsTheOthers() {
        ImageGalleryBundle bundle = new ImageGalleryBundle();
        bundle.images = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        bundle.delete();
        // Index 2 is the last of three pictures and is shown as 3/3, so the counter is 1-based.
        bundle.index = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("images", bundle);
        GalleryActivity gallery = Drawn.check(Robolectric.buildActivity(GalleryActivity.class, intent).setup().get());
        TextView counter = gallery.findViewById(R.id.image_title);
        assertEquals("3/3", counter.getText().toString());

        gallery.findViewById(R.id.del_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        // After the last picture is deleted, 2/2 is expected: the shown picture becomes the new
        // last one.
        assertEquals("2/2", counter.getText().toString());

        gallery.onBackPressed();
        ImageGalleryBundle result = (ImageGalleryBundle) shadowOf(gallery).getResultIntent().getSerializableExtra("images");
        // c.jpg, the picture that was shown, is gone, and a and b keep their order.
        assertEquals(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"), result.images);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void olderCallersPassImageInfosAndGetTheOnesLeft() {
        ArrayList<ImageInfo> images = new ArrayList<>(Arrays.asList(new ImageInfo("/sdcard/a.jpg"), new ImageInfo("/sdcard/b.jpg")));
        // Position 0 shows a.jpg, so a.jpg is the one deleted and only b.jpg is expected back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class)
                .putExtra(GalleryActivity.PARAMS_STATUS, GalleryActivity.Status.delete)
                .putExtra("images", images)
                .putExtra("position", 0);
        GalleryActivity gallery = Drawn.check(Robolectric.buildActivity(GalleryActivity.class, intent).setup().get());

        gallery.findViewById(R.id.del_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        gallery.onBackPressed();

        List<ImageInfo> left = (List<ImageInfo>) shadowOf(gallery).getResultIntent().getSerializableExtra("data");
        assertEquals(1, left.size());
        assertEquals("/sdcard/b.jpg", left.get(0).getFilePath());
    }
}
