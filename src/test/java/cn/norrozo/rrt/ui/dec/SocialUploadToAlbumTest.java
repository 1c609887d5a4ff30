/*
 * Runs the photo-upload flow end to end under Robolectric. The test signs in, writes a small PNG
 * into the app cache and hands it to the upload screen as a picker result. It then makes a new
 * album from the album chooser, picks it, sends the photo, and checks both the server rule's store
 * and the album detail grid. Robolectric only records the activities a screen starts, so each
 * result is delivered by hand with receiveResult under the intent that asked for it. A second test
 * seeds twelve photos into one album and checks that the detail screen asks for page 2 and ends up
 * holding all twelve.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.LogAlbum;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.social.ChooseAlbumActivity;
import cn.norrozo.rrt.ui.social.CreateAlbumActivity;
import cn.norrozo.rrt.ui.social.UploadPhotoActivity;
import cn.norrozo.rrt.utils.camera.AlbumCustomActivity;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** A photo uploaded through "传照片" into an album made and picked on the album list reaches that album and shows in it. */
@RunWith(RobolectricTestRunner.class)
public class SocialUploadToAlbumTest {

    /**
     * The tests seed and read back data through the rule's store(), and check the app's requests
     * through received().
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void photo_reachesAlbumMadeInThePicker_andShowsInIt() throws Exception {
        UserModel me = SocialTests.signIn("teacher01", "teach123");
        // The permissions are granted on the application shadow before the upload screen opens, so
        // any permission check the screen makes finds them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // An 8×8 ARGB bitmap compressed to PNG gives a real image file that can be decoded; its
        // path is what the picker result carries.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "class.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<UploadPhotoActivity> ctl = SocialTests.open(UploadPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadPhotoActivity.class));
        UploadPhotoActivity upload = ctl.get();
        upload.findViewById(R.id.add_pic_btn).performClick();
        // Clicking add shows an AlertDialog; its item at index 1 starts the picture picker for a
        // result, and that intent is read next.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent toPictures = shadowOf(upload).getNextStartedActivityForResult().intent;
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        chosen.add(new ImageInfo(picture.getPath()));
        // The chosen ImageInfo list travels under AlbumCustomActivity.DATA with RESULT_OK, the
        // shape the screen reads back from its picker.
        shadowOf(upload).receiveResult(toPictures, Activity.RESULT_OK, new Intent().putExtra(AlbumCustomActivity.DATA, chosen));

        upload.findViewById(R.id.choose_album).performClick();
        Intent toAlbums = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(ChooseAlbumActivity.class.getName(), toAlbums.getComponent().getClassName());
        ActivityController<ChooseAlbumActivity> pickCtl = SocialTests.open(ChooseAlbumActivity.class, toAlbums);
        ChooseAlbumActivity pick = pickCtl.get();
        ListView albums = pick.findViewById(R.id.listview);
        // row 0 makes a new album, which the list shows on return
        albums.performItemClick(null, 0, 0);
        // The create screen is started without asking for a result, so the chooser learns of the
        // new album by reloading its list when it comes back to the front.
        Intent toCreate = shadowOf(pick).getNextStartedActivity();
        // The chooser is paused and stopped while the create screen is in front, so that
        // restart().resume() later replays its return to the foreground.
        pickCtl.pause().stop();
        CreateAlbumActivity create = SocialTests.open(CreateAlbumActivity.class, toCreate).get();
        ((EditText) create.findViewById(R.id.input_album_name)).setText("毕业照");
        create.findViewById(R.id.click_create_class_album).performClick();
        SocialTests.waitFor(create::isFinishing);
        pickCtl.restart().resume();
        // rowWith binds rows through the adapter's getView, so the album counts as present once
        // the reloaded data reaches the adapter, even before layout.
        SocialTests.waitFor(() -> SocialTests.rowWith(albums, "毕业照") != null);
        Drawn.check(pick);
        View row = SocialTests.rowWith(albums, "毕业照");
        assertNotNull(row);
        // Row 0 is the create entry, so the album is clicked at position 1 with id 1.
        albums.performItemClick(row, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // The chooser's own result intent is handed to the upload screen under the toAlbums
        // request, just as the system would pass it back.
        shadowOf(upload).receiveResult(toAlbums, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("毕业照", ((TextView) upload.findViewById(R.id.album_name)).getText().toString());

        upload.findViewById(R.id.send_btn).performClick();
        SocialTests.waitFor(upload::isFinishing);
        assertEquals("成功上传1张图片", ShadowToast.getTextOfLatestToast());
        // The store is checked from both sides: one photo row carries the album's id, and the
        // album's photoCount has gone up to 1.
        JsonObject album = server.store().find("albums", "albumName", "毕业照");
        assertEquals(1, server.store().where("photos", "albumId", album.get("albumId").getAsLong()).size());
        assertEquals(1, album.get("photoCount").getAsInt());
        pickCtl.pause().stop().destroy();
        ctl.pause().stop().destroy();

        // the album shows the photo
        LogAlbum opened = new LogAlbum();
        // The id comes from the stored album, so the detail screen queries the album this test
        // just made; the fields keep their own spelling.
        opened.ablumId = album.get("albumId").getAsLong();
        opened.ablumName = "毕业照";
        UserAlbumDetailActivity detail = SocialTests.open(UserAlbumDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAlbumDetailActivity.class).putExtra("data", opened)
                        .putExtra("userId", me.getId()).putExtra("mode", new DynamicMode().setUserMode())).get();
        RecyclerView grid = detail.findViewById(R.id.recycler_view);
        // The wait ends only when the single grid cell holds a BitmapDrawable, that is, once the
        // photo itself has loaded into the cell.
        SocialTests.waitFor(() -> grid.getChildCount() == 1 && SocialTests.showsPicture(grid.getChildAt(0).findViewById(R.id.image)));
        Drawn.check(detail);
        assertTrue(SocialTests.showsPicture(grid.getChildAt(0).findViewById(R.id.image)));
    }

    /** A screen tall enough to show a whole first page, whose last row then asks for the next. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void albumDetail_loadsTheNextPageAtTheLastRow() {
        // Twelve photos are seeded into album 7001 for the signed-in user, each given its own key
        // under "photoId".
        UserModel me = SocialTests.signIn("teacher01", "teach123");
        for (int i = 0; i < 12; i++) {
            JsonObject photo = new JsonObject();
            photo.addProperty("albumId", 7001);
            photo.addProperty("ownerId", me.getId());
            server.store().add("photos", "photoId", photo);
        }
        LogAlbum opened = new LogAlbum();
        opened.ablumId = 7001;
        opened.ablumName = "毕业照";
        UserAlbumDetailActivity detail = SocialTests.open(UserAlbumDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserAlbumDetailActivity.class).putExtra("data", opened)
                        .putExtra("userId", me.getId()).putExtra("mode", new DynamicMode().setUserMode())).get();
        RecyclerView grid = detail.findViewById(R.id.recycler_view);
        // With the h1000dp qualifier the first page's last row is laid out on screen, and that row
        // is what triggers a photolist request carrying pageIndex=2.
        SocialTests.waitFor(() -> server.received().stream().anyMatch(r -> r.path.endsWith("sdk_photo/photolist") && r.query.contains("pageIndex=2")));
        assertTrue(server.received().stream().anyMatch(r -> r.path.endsWith("sdk_photo/photolist") && r.query.contains("pageIndex=2")));
        // Both pages together must give exactly 12 adapter items.
        SocialTests.waitFor(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals(12, grid.getAdapter().getItemCount());
    }
}
