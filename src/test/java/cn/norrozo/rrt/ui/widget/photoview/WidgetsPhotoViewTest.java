/*
 * Shows a 200x100 bitmap in a 400x400 PhotoView, attaches a PhotoViewAttacher, and reads the
 * horizontal scale out of the image matrix after each pinch step. The picture fits at 2x, and zoom
 * is kept between that fit scale and three times it.
 */
package cn.norrozo.rrt.ui.widget.photoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Zoom limits of the photo view: the picture fits, then zooms between 1x and 3x. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsPhotoViewTest {
    private PhotoView view;
    private PhotoViewAttacher attacher;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PhotoView(activity);
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 400));
        // The view is given its size before the bitmap is set, so the fit scale can be worked out
        // from 400 px.
        view.layout(0, 0, 400, 400);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        attacher = new PhotoViewAttacher(view);
        // Runs the work posted to the main looper, so the fitted matrix is in place before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads only the horizontal scale entry of the 3x3 matrix values.
     */
    private float scale() {
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return v[Matrix.MSCALE_X];
    }

    @Test
    public void zoomStaysBetweenFitAndThreeTimesFit() {
        // The 200 px wide bitmap is stretched to 400 px, giving 2. Its height, 100 to 200, still
        // fits.
        assertEquals(2f, scale(), 0.01f);
        // 2 × 10 = 20 would pass the ceiling, so it is held at 6, which is three times the fit
        // scale.
        attacher.onScale(10f, 200, 200);
        assertEquals(6f, scale(), 0.01f);
        // 6 × 0.01 = 0.06 is below the floor, so it snaps back to the fit scale of 2.
        attacher.onScale(0.01f, 200, 200);
        assertEquals(2f, scale(), 0.01f);
        // 2 × 1.5 = 3 lies inside the range, so it is applied without clamping.
        attacher.onScale(1.5f, 200, 200);
        assertEquals(3f, scale(), 0.01f);
    }
}
