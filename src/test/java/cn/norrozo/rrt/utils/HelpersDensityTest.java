/*
 * Checks three layout helpers under Robolectric with the screen set to xhdpi. It covers dp and sp
 * conversion through two helper classes, and how ViewUtils.addViews splits views into row layouts
 * inside a vertical container. It also covers how BitmapUtil.sampleSize picks a decode scale from
 * a bitmap's size. Each test builds its own activity or options, so no state is shared between
 * them.
 */
package cn.norrozo.rrt.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** dp to pixels, the rows of laid-out items, and how far images are scaled down when decoded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class HelpersDensityTest {

    @Test
    public void dpAndSpBecomePixelsAtTheScreenDensity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // At xhdpi the density is 2, so 10 dp is expected as 20 px and 1.5 dp as 3 px. With the
        // font scale left unchanged, 10 sp also gives 20 px.
        assertEquals(20, DensityUtil.dip2px(activity, 10));
        assertEquals(3, DipAndPx.dip2px(activity, 1.5f));
        assertEquals(20, DipAndPx.sp2px(activity, 10));
    }

    @Test
    public void itemsFillRowsOfTheColumnCountWithTheSpacingBetween() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        List<View> views = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            views.add(new View(activity));
        }
        // Five views in three columns give two rows, the second holding the last two views. The
        // asserts below read 10 as the gap between items, 20 as the second row's top margin and
        // 100 as each item's width.
        ViewUtils.addViews(activity, container, views, 100, 3, 10, 20);

        assertEquals(2, container.getChildCount());
        LinearLayout second = (LinearLayout) container.getChildAt(1);
        assertEquals(2, second.getChildCount());
        assertEquals(20, ((LinearLayout.LayoutParams) second.getLayoutParams()).topMargin);
        // The gap goes between items, not before the first item of a row.
        assertEquals(0, ((LinearLayout.LayoutParams) second.getChildAt(0).getLayoutParams()).leftMargin);
        assertEquals(10, ((LinearLayout.LayoutParams) second.getChildAt(1).getLayoutParams()).leftMargin);
        assertEquals(100, second.getChildAt(1).getLayoutParams().width);
    }

    @Test
    public void imagesAreDecodedAtTheLargestHalvingThatStillCoversTheSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // Halving 4000x3000 twice gives 1000x750, which still covers 1000x700; a third halving to
        // 500x375 would not, so 4 is expected.
        assertEquals(4, BitmapUtil.sampleSize(options, 1000, 700));
        assertEquals(1, BitmapUtil.sampleSize(options, 4000, 3000));
        // A zero request is expected to give 1, not the largest possible halving.
        assertEquals(1, BitmapUtil.sampleSize(options, 0, 0));
    }
}
