/*
 * Drives the in-app album from start to finish under Robolectric. Before each test, a fake media
 * store provider is registered under MediaStore.AUTHORITY and serves three small JPEGs written to
 * the cache directory. CameraUtils starts AlbumCustomActivity for a result, and the test builds
 * that activity from the started intent. The test then runs the main looper while pictures load,
 * clicks grid cells and folders, and hands the result back to CameraUtils.resultCamera. The grid
 * holds one more cell than there are pictures; position 0 is the extra cell, which the third test
 * calls the camera tile.
 */
package cn.norrozo.rrt.utils.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.v1.ui.R;

/** Picking pictures from the device: the app's album opens from CameraUtils and returns the checked ones. */
@RunWith(RobolectricTestRunner.class)
public class HelpersAlbumPickTest {

    /**
     * Paths of the pictures that pictures() writes, in index order. The provider reads this list,
     * so it must be filled before the first query.
     */
    private final List<String> paths = new ArrayList<>();

    /** The device's pictures, as the media store lists them (newest first). */
    private class Pictures extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has exactly the columns asked for, so it fits whatever projection the
            // album queries with.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Walking from the last path down gives newest first: picture2, then picture1, then
            // picture0.
            for (int i = paths.size() - 1; i >= 0; i--) {
                // Indexes 0 and 1 go in the Camera folder and index 2 in Screenshots.
                String bucket = i < 2 ? "Camera" : "Screenshots";
                // A selection that names the bucket column is treated as a folder filter, with the
                // folder name as its first argument, and rows of other folders are skipped. Any
                // other selection returns all three rows.
                if (selection != null && selection.contains(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) && !args[0].equals(bucket)) {
                    continue;
                }
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    // _ID gets the index plus 1, so ids start at 1. DATA gets the file path, and
                    // every other requested column gets the folder name.
                    row.add(column.equals(MediaStore.Images.Media._ID) ? (Object) (i + 1)
                            : column.equals(MediaStore.Images.Media.DATA) ? paths.get(i) : bucket);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void pictures() throws Exception {
        // Writes real JPEG files so the cells have actual images to decode; an 8x8 bitmap keeps
        // them tiny.
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "picture" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            paths.add(file.getPath());
        }
        // Registered before each test, so the activity's media store queries reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Pictures());
    }

    @Test
    public void checkedPicturesUpToTheLimitComeBackToTheCaller() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CameraUtils cameraUtils = new CameraUtils(caller);
        cameraUtils.albumCustom(2);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(CameraUtils.REQUEST_ALBUM_CUSTOM, started.requestCode);

        AlbumCustomActivity album = Drawn.check(Robolectric.buildActivity(AlbumCustomActivity.class, started.intent).setup().get());
        GridView grid = album.findViewById(R.id.album_custom);
        // Sleeping lets loading work outside the main looper progress, and idle() runs whatever it
        // posted. The loop gives up after 200 rounds (about 2 s) and leaves the failure to the
        // assert.
        for (int i = 0; i < 200 && grid.getAdapter().getCount() < 4; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, grid.getAdapter().getCount());

        // Cells 1 to 3 hold the three pictures. The third click goes past the limit of 2, which is
        // expected to show a toast and keep the count at 2/2.
        grid.getAdapter().getView(1, null, grid).performClick();
        grid.getAdapter().getView(2, null, grid).performClick();
        grid.getAdapter().getView(3, null, grid).performClick();
        assertEquals("你最多只能选择2张照片", ShadowToast.getTextOfLatestToast());
        TextView submit = album.findViewById(R.id.submit_complete);
        assertEquals("完成(2/2)", submit.getText().toString());

        submit.performClick();
        assertTrue(album.isFinishing());
        Intent data = shadowOf(album).getResultIntent();
        List<String> picked = new ArrayList<>();
        // resultCamera turns the album's result intent back into ImageInfo objects for the
        // callback.
        cameraUtils.resultCamera(CameraUtils.REQUEST_ALBUM_CUSTOM, Activity.RESULT_OK, data, images -> {
            for (ImageInfo image : images) {
                picked.add(image.getFilePath());
            }
        });
        // Cell 1 shows index 2 and cell 2 shows index 1, so the picks come back in the order they
        // were checked, which here is also grid order.
        assertEquals(java.util.Arrays.asList(paths.get(2), paths.get(1)), picked);
    }

    @Test
    public void aPictureCheckedBeforeSwitchingFoldersStaysCheckedWhenSwitchingBack() throws Exception {
        AlbumCustomActivity album = openAlbum();
        GridView grid = album.findViewById(R.id.album_custom);
        ListView folders = album.findViewById(R.id.folder_list);
        idleUntil(() -> grid.getAdapter().getCount() == 4 && folders.getAdapter().getCount() > 0);
        grid.getAdapter().getView(1, null, grid).performClick();

        // The Camera folder has two pictures plus the extra cell at position 0, which makes three.
        openFolder(folders, "Camera");
        idleUntil(() -> grid.getAdapter().getCount() == 3);
        openFolder(folders, "");
        idleUntil(() -> grid.getAdapter().getCount() == 4);
        CheckBox check = grid.getAdapter().getView(1, null, grid).findViewById(R.id.album_custom_check);
        assertTrue(check.isChecked());
        // The total in the button follows the limit of 4 from openAlbum, not the folder size. The
        // 1 is the picture checked before switching.
        assertEquals("完成(1/4)", ((TextView) album.findViewById(R.id.submit_complete)).getText().toString());
    }

    @Test
    public void aCellReusedFromTheCameraTileShowsItsPictureAgain() throws Exception {
        GridView grid = openAlbum().findViewById(R.id.album_custom);
        idleUntil(() -> grid.getAdapter().getCount() == 4);
        View cell = grid.getAdapter().getView(1, null, grid);
        ImageView picture = cell.findViewById(R.id.album_custom_image);
        idleUntil(() -> shows(picture));

        // Drawing position 0 into the same cell and then position 1 again means the reused cell
        // has to load its picture a second time.
        grid.getAdapter().getView(0, cell, grid);
        grid.getAdapter().getView(1, cell, grid);
        idleUntil(() -> shows(picture));
        assertTrue(shows(picture));
    }

    private static boolean shows(ImageView picture) {
        // A picture counts as shown only when the ImageView holds a BitmapDrawable with a bitmap;
        // any other drawable does not count.
        return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap() != null;
    }

    /**
     * Opens an album with a limit of 4 from the intent CameraUtils starts, as the first test does.
     */
    private static AlbumCustomActivity openAlbum() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        new CameraUtils(caller).albumCustom(4);
        return Drawn.check(Robolectric.buildActivity(AlbumCustomActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get());
    }

    /**
     * Clicks the first folder whose BucketDisplay name matches. If no name matches, nothing is
     * clicked, so the wait that follows runs out and a later assert fails.
     */
    private static void openFolder(ListView folders, String name) {
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (name.equals(((BucketDisplay) folders.getAdapter().getItem(i)).name)) {
                // The view passed is null; the position and the id are both the row index.
                folders.performItemClick(null, i, i);
                return;
            }
        }
    }

    /**
     * Runs main-looper work every 10 ms until the condition holds or 200 rounds pass, then idles
     * once more so work posted in the last round also runs. It never fails by itself and leaves
     * that to the caller's asserts.
     */
    private static void idleUntil(java.util.function.BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 200 && !shown.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
