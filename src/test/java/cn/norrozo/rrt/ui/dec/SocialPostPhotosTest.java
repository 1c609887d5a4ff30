/*
 * Seeds an album owned by user 10001, writes two small PNG files and posts photos to my space
 * through the photo editor. The picker's result is fed back by hand with both files, and one of
 * them is then removed. After publishing, exactly one photo must be in the album on the server. A
 * fresh space screen must then show the upload row with a loaded avatar and photo. Tapping that
 * photo opens the gallery, whose save button ends in a dialog that says the file was saved.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.ui.social.DynamicImageActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.rrt.utils.camera.AlbumCustomActivity;
import cn.norrozo.rrt.utils.camera.GalleryActivity;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Photos posted to my space go into the chosen album on the server, show in the community feed and save from its gallery. */
@RunWith(RobolectricTestRunner.class)
public class SocialPostPhotosTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void photosToMySpace_reachAlbumAndFeed() throws Exception {
        // The seeded album has id 5001, name 春游 and owner 10001, and starts with 0 photos; the
        // editor lists it by name.
        JsonObject album = new JsonObject();
        album.addProperty("albumId", 5001L);
        album.addProperty("albumName", "春游");
        album.addProperty("ownerId", 10001L);
        album.addProperty("photoCount", 0);
        album.addProperty("privacyStatus", 0);
        album.addProperty("coverPatch", "");
        server.store().table("albums").add(album);
        SocialTests.signIn("teacher01", "teach123");
        // Storage and camera permissions are granted up front, so the picker and the later save
        // are not held up by permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spring.png");
        File other = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.png");
        // Two real 8×8 PNG files are written to the cache dir so the picked paths point at images
        // that can be decoded.
        for (File file : new File[]{picture, other}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        // fromHome is false and the mode is user mode, so the post targets my space.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicImageActivity.class)
                .putExtra("fromHome", false).putExtra("mode", new DynamicMode().setUserMode());
        ActivityController<DynamicImageActivity> ctl = SocialTests.open(DynamicImageActivity.class, intent);
        DynamicImageActivity post = ctl.get();
        // The album's name showing means the album list has loaded before the grid is used.
        SocialTests.waitFor(() -> SocialTests.texts(post).contains("春游"));
        Drawn.check(post);
        GridView images = post.findViewById(R.id.gridView);
        // The first grid cell opens a choice dialog, and item 1 of that dialog starts the album
        // picker for a result.
        images.performItemClick(null, 0, 0);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(pick).clickOnItem(1);
        Intent toAlbum = shadowOf(post).getNextStartedActivityForResult().intent;
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        chosen.add(new ImageInfo(picture.getPath()));
        chosen.add(new ImageInfo(other.getPath()));
        // The picker's result is faked: both files go back as ImageInfo entries under
        // AlbumCustomActivity.DATA.
        shadowOf(post).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra(AlbumCustomActivity.DATA, chosen));
        // each picked image shows its 删除: the second one is taken off again
        Drawn.check(post);
        // The grid holds 3 cells with two images picked, and 2 after one remove, so the removed
        // image takes one cell with it.
        assertEquals(3, images.getAdapter().getCount());
        Drawn.view(images.getChildAt(0), R.id.action_remove);
        Drawn.view(images.getChildAt(1), R.id.action_remove).performClick();
        assertEquals(2, images.getAdapter().getCount());

        // The publish button is found by its 发布 text, not by an id.
        SocialTests.viewWithText(post.getWindow().getDecorView(), "发布").performClick();
        SocialTests.waitFor(post::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // Only one image is left after the removal, so album 5001 must hold exactly one photo.
        assertEquals(1, server.store().where("photos", "albumId", 5001L).size());
        ctl.pause().stop().destroy();

        // A new space screen is opened to read the feed from the server, not from anything left in
        // memory.
        ActivityController<SpaceMixedActivity> spaceCtl = SocialTests.open(SpaceMixedActivity.class, null);
        ListView list = ((PullToRefreshListView) spaceCtl.get().findViewById(R.id.list)).getRefreshableView();
        // The row text is made of the author's name, the album name 春游 and the count, 1 photo.
        SocialTests.waitFor(() -> SocialTests.shownRow(list, "Wang Li在相册春游中上传了1张照片") != null);
        Drawn.check(spaceCtl.get());
        View row = SocialTests.shownRow(list, "Wang Li在相册春游中上传了1张照片");
        assertNotNull(row);
        // the row shows the author's avatar (a placeholder picture) and the posted photo, which saves from the gallery
        GridView photos = row.findViewById(R.id.grid_images);
        // Images load asynchronously, so the test polls until the grid has a child and both that
        // photo and the avatar show a picture.
        SocialTests.waitFor(() -> photos.getChildCount() > 0 && SocialTests.showsPicture(photos.getChildAt(0).findViewById(R.id.image))
                && SocialTests.showsPicture(row.findViewById(R.id.avatar)));
        assertTrue(SocialTests.showsPicture(photos.getChildAt(0).findViewById(R.id.image)));
        assertTrue(SocialTests.showsPicture(row.findViewById(R.id.avatar)));
        // Tapping the photo starts the gallery, whose recorded intent is replayed to open it.
        photos.performItemClick(photos.getChildAt(0), 0, 0);
        Intent toGallery = shadowOf(spaceCtl.get()).getNextStartedActivity();
        GalleryActivity gallery = SocialTests.open(GalleryActivity.class, toGallery).get();
        gallery.findViewById(R.id.save_button).performClick();
        // The save confirmation is a dialog whose text contains 文件已保存在, so the newest dialog's
        // views are searched for it.
        SocialTests.waitFor(() -> SocialTests.viewContaining(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "文件已保存在"));
        assertTrue(SocialTests.viewContaining(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "文件已保存在"));
        spaceCtl.pause().stop().destroy();
    }
}
