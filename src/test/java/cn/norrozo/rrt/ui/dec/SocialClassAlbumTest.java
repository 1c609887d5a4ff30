/*
 * Tests a class album grid and its detail against stub server tables. One album of class 8001 with
 * two photos is seeded, and the grid opened in class mode must show the album's label. Clicking
 * the album's container opens the detail, which must list exactly the two photos.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** A class album opened from the class's album grid shows the photos the server holds for it. */
@RunWith(RobolectricTestRunner.class)
public class SocialClassAlbumTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void classAlbumGrid_openAlbum_showsItsPhotos() {
        // The photo count of 2 matches the two photos seeded below and shows up in the grid label.
        JsonObject album = new JsonObject();
        album.addProperty("ablumId", 8801L);
        album.addProperty("ablumName", "运动会");
        album.addProperty("classId", 8001L);
        album.addProperty("photoCount", 2);
        // The cover path is empty, yet the cover view must still lay out with a nonzero height.
        album.addProperty("coverPatch", "");
        server.store().table("spaceClassAlbums").add(album);
        // Adds photos 8811 and 8812, both pointing at album 8801.
        for (int i = 1; i <= 2; i++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("photoId", 8810L + i);
            photo.addProperty("albumId", 8801L);
            photo.addProperty("path", "http://image.school-portal.example/photo/88" + i + ".jpg");
            server.store().table("spaceClassPhotos").add(photo);
        }
        SocialTests.signIn("teacher01", "teach123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumGridActivity.class)
                .putExtra("userId", 10001L).putExtra("mode", new DynamicMode().setClassMode()).putExtra("classId", 8001L);
        ActivityController<AlbumGridActivity> gridCtl = SocialTests.open(AlbumGridActivity.class, intent);
        AlbumGridActivity grid = gridCtl.get();
        // The label is the album name followed by its photo count in parentheses: 运动会 and 2 give
        // 运动会(2).
        SocialTests.waitFor(() -> SocialTests.viewWithText(grid.getWindow().getDecorView(), "运动会(2)") != null);
        Drawn.check(grid);
        View cover = SocialTests.viewWithText(grid.getWindow().getDecorView(), "运动会(2)");
        assertNotNull(SocialTests.texts(grid).toString(), cover);
        View row = cover;
        while (row.findViewById(R.id.container_album) == null) row = (View) row.getParent();
        assertTrue(SocialTests.shownText(row, "运动会(2)"));
        assertTrue(row.findViewById(R.id.cover).getHeight() > 0);
        row.findViewById(R.id.container_album).performClick();
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(ClassAlbumDetailActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<ClassAlbumDetailActivity> detailCtl = SocialTests.open(ClassAlbumDetailActivity.class, open);
        ListView photos = ((PullToRefreshListView) detailCtl.get().findViewById(R.id.pull_list)).getRefreshableView();
        // Waits for at least 2 because the adapter count may include header and footer views,
        // which the next check subtracts: one header and one footer in a count of 4 leave 2
        // photos.
        SocialTests.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() >= 2);
        Drawn.check(detailCtl.get());
        assertEquals(2, photos.getAdapter().getCount() - photos.getHeaderViewsCount() - photos.getFooterViewsCount());
        detailCtl.pause().stop().destroy();
        gridCtl.pause().stop().destroy();
    }
}
