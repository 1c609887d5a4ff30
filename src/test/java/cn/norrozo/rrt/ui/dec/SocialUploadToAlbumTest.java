package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import cn.norrozo.rrt.ui.social.ChooseAlbumActivity;
import cn.norrozo.rrt.ui.social.UploadPhotoActivity;
import cn.norrozo.rrt.utils.camera.AlbumCustomActivity;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** A photo uploaded through "传照片" into an album picked on the album list reaches that album on the server. */
@RunWith(RobolectricTestRunner.class)
public class SocialUploadToAlbumTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void photo_reachesPickedAlbum() throws Exception {
        JsonObject album = new JsonObject();
        album.addProperty("albumId", 5101L);
        album.addProperty("albumName", "毕业照");
        album.addProperty("ownerId", 10001L);
        album.addProperty("photoCount", 0);
        album.addProperty("coverPatch", "");
        server.store().table("albums").add(album);
        SocialTests.signIn("teacher01", "teach123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "class.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ActivityController<UploadPhotoActivity> ctl = Robolectric.buildActivity(UploadPhotoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadPhotoActivity.class)).setup();
        UploadPhotoActivity upload = ctl.get();
        upload.findViewById(R.id.add_pic_btn).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent toPictures = shadowOf(upload).getNextStartedActivityForResult().intent;
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        chosen.add(new ImageInfo(picture.getPath()));
        shadowOf(upload).receiveResult(toPictures, Activity.RESULT_OK, new Intent().putExtra(AlbumCustomActivity.DATA, chosen));

        upload.findViewById(R.id.choose_album).performClick();
        Intent toAlbums = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(ChooseAlbumActivity.class.getName(), toAlbums.getComponent().getClassName());
        ActivityController<ChooseAlbumActivity> pickCtl = Robolectric.buildActivity(ChooseAlbumActivity.class, toAlbums).setup();
        ChooseAlbumActivity pick = pickCtl.get();
        ListView albums = pick.findViewById(R.id.listview);
        SocialTests.waitFor(() -> SocialTests.rowWith(albums, "毕业照") != null);
        View row = SocialTests.rowWith(albums, "毕业照");
        assertNotNull(row);
        albums.performItemClick(row, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        shadowOf(upload).receiveResult(toAlbums, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("毕业照", ((TextView) upload.findViewById(R.id.album_name)).getText().toString());

        upload.findViewById(R.id.send_btn).performClick();
        SocialTests.waitFor(upload::isFinishing);
        assertEquals("成功上传1张图片", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.store().where("photos", "albumId", 5101L).size());
        assertEquals(1, album.get("photoCount").getAsInt());
        pickCtl.pause().stop().destroy();
        ctl.pause().stop().destroy();
    }
}
