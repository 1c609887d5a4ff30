/*
 * Drawing screen for chat messages. A ScrawlView fills the layout, and the bottom buttons switch
 * tools, open a colour and stroke picker, reset the canvas, or bring in a camera or album picture
 * that is added to the canvas as a sticker. Send asks for confirmation, reads the canvas as bytes
 * and uploads them with ImFileUploadTask. The inner observer field receives the upload result and
 * returns the URL under "url" with result code 2. The last loaded picture is kept in image and
 * survives recreation through a cache file. The activity's own update(Object, int) saves that
 * picture under the URL and returns it as "pic_path".
 */
package cn.norrozo.rrt.ui.im.scrawl;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norrozo.rrt.data.task.ImFileUploadTask;
import cn.norrozo.rrt.interfaces.IObserver;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.CommonUtil;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GraffitoActivity extends BaseActivity implements IObserver {

    /**
     * Filled in initialCanvas. These are passed as the width and height bounds to
     * BitmapUtil.decodeBitmap for every camera, album and thumbnail picture.
     */
    private int screenHight;
    private int screenWidth;
    private ImageView eraser;
    private ImageView paint;
    private ImageView clean;
    private ImageView takePhoto;
    private ImageView album;
    private Button send;
    private LinearLayout scrawlViewLayout;
    private ScrawlView scrawlView;
    private ColorPickerDialog colorPicker;
    private Intent intent;
    /**
     * The colour and stroke width are remembered here so that a canvas recreated by the clear
     * button, and a reopened picker, start from the user's last choices.
     */
    private final int DEFAULT_STROKE_WIDTH = 5;
    private int colorValue = Color.RED;
    private int strokeWidth = DEFAULT_STROKE_WIDTH;
    /**
     * The last picture loaded from the camera or album, or restored after recreation;
     * onSaveInstanceState writes it out and the activity's own update(Object, int) saves it
     * against the upload URL.
     */
    private Bitmap image = null;
    /**
     * Written both by the thumbnail path in onActivityResult and by the send listener; the send
     * listener overwrites it with the canvas bytes just before uploading.
     */
    private byte[] picBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graffito);
        intent = getIntent();
        initTitler();
        initialCanvas();
        initBottomButton();
        // On recreation the picture is read back from the cache file; decodeFile gives null if the
        // file cannot be decoded, and showBitmap ignores null.
        if (savedInstanceState != null) {
            String savedPath = savedInstanceState.getString("saved_bitmap_path");
            image = savedPath != null ? BitmapFactory.decodeFile(savedPath) : null;
            showBitmap(image);
        }
    }

    private void initTitler() {
        MyTitle myTitle = (MyTitle) findViewById(R.id.scrawl_titler);
        myTitle.setTextViewText(getString(R.string.menu_srawl));
        myTitle.setOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    private void initialCanvas() {
        WindowManager windowManager = getWindow().getWindowManager();

        screenHight = windowManager.getDefaultDisplay().getHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        scrawlView = new ScrawlView(getApplicationContext());
        scrawlView.setBackgroundColor(Color.TRANSPARENT);
        scrawlViewLayout = (LinearLayout) findViewById(R.id.scrawl_layout);
        // Clearing the layout first ensures it holds exactly one ScrawlView, the one the buttons
        // operate on.
        scrawlViewLayout.removeAllViews();
        scrawlViewLayout.addView(scrawlView);
    }

    private void initBottomButton() {
        eraser = (ImageView) findViewById(R.id.scrawl_eraser_img);
        clean = (ImageView) findViewById(R.id.scrawl_clear_img);
        takePhoto = (ImageView) findViewById(R.id.scrawl_photo_img);
        paint = (ImageView) findViewById(R.id.scrawl_paint_img);
        album = (ImageView) findViewById(R.id.scrawl_album_img);
        send = (Button) findViewById(R.id.scrawl_send);

        eraser.setOnClickListener(this);
        clean.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        paint.setOnClickListener(this);
        album.setOnClickListener(this);
        send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scrawl_eraser_img:
                scrawlView.setDrawTool(10);
                break;
            case R.id.scrawl_paint_img:
                showColorPickerDialog();
                scrawlView.setDrawTool(6);
                break;
            case R.id.scrawl_clear_img:
                // Clearing frees the old view's bitmaps and puts a fresh ScrawlView in its place.
                // The new view is given colorValue and strokeWidth so that the drawing settings
                // carry over. image is left as it was.
                scrawlView.freeBitmaps();
                scrawlViewLayout.removeAllViews();
                scrawlView = new ScrawlView(getApplicationContext());
                scrawlView.setColor(colorValue);
                scrawlView.setStrokeWidth(strokeWidth);
                scrawlViewLayout.addView(scrawlView);
                break;
            case R.id.scrawl_photo_img:
                // The brush is cleared before leaving for the camera; the album button below does
                // the same.
                scrawlView.clearDrawBrush();
                CommonUtil.getPicFromCaptureWithBigBitmap(GraffitoActivity.this);
                break;
            case R.id.scrawl_album_img:
                scrawlView.clearDrawBrush();
                CommonUtil.getPicFromAlbum(GraffitoActivity.this);
                break;
            case R.id.scrawl_send:
                // Nothing is uploaded until the user confirms the dialog; the actual work is in
                // sendOnClickListener.
                CommonUtil.showSureButtonDialog(GraffitoActivity.this, getString(R.string.hint),
                        getString(R.string.send_hint), sendOnClickListener);
                break;
            default:
                break;
        }
    }

    private DialogInterface.OnClickListener sendOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            loading();
            scrawlView.setDrawTool(-1);
            picBytes = scrawlView.getPictureBytes();
            // When the canvas yields no bytes, loading stops and a failure toast is shown without
            // starting an upload.
            if (picBytes != null) {
                new ImFileUploadTask(observer, picBytes).execute();
            } else {
                cancelLoading();
                Toast.showShortToast(GraffitoActivity.this,
                		R.string.fail_to_send_msg);
            }

        }
    };

    /**
     * This is the observer handed to the upload task. Only requestCode 0 counts as success: the
     * object becomes the URL string and is returned with result code 2. Any other code only
     * dismisses loading, and the Vector variant is ignored.
     */
    private IObserver observer = new IObserver() {

        @Override
        public void update(Vector<?> vector, int requestCode) {

        }

        @Override
        public void update(Object object, int requestCode) {
            cancelLoading();
            if (requestCode == 0) {
                String url = object + "";
                Intent intent = new Intent();
                intent.putExtra("url", url);
                setResult(2, intent);
                finish();
            }
        }
    };

    private void showBitmap(Bitmap picBitmap) {
        // The null check lets callers pass a failed decode straight through without testing it
        // first.
        if (picBitmap != null)
            scrawlView.addStickerBitmap(picBitmap);
    }

    private void showColorPickerDialog() {
        // The dialog opens with the current colour and stroke width; each change updates both the
        // live view and the fields, so a later clear or reopen keeps them.
        colorPicker = new ColorPickerDialog(GraffitoActivity.this, colorValue, getResources()
                .getString(R.string.color_seletor_title), new ColorPickerDialog.OnColorChangedListener() {


            @Override
            public void colorChanged(int color) {
                scrawlView.setColor(color);
                colorValue = color;
            }

            @Override
            public void strokeWidthChanged(int strokeWidth) {
                scrawlView.setStrokeWidth(strokeWidth);
                GraffitoActivity.this.strokeWidth = strokeWidth;
            }
        }, strokeWidth);
        colorPicker.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The picture goes to a cache file: a screen-sized bitmap in the Bundle exceeds the transaction limit.
        if (image != null) {
            // A fixed file name means each save overwrites the previous one. If writing fails, no
            // path is stored, and on restore onCreate leaves the canvas without the picture.
            File saved = new File(getCacheDir(), "graffito_saved.png");
            try (FileOutputStream out = new FileOutputStream(saved)) {
                image.compress(Bitmap.CompressFormat.PNG, 100, out);
                outState.putString("saved_bitmap_path", saved.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three result shapes are handled. No data means the camera wrote capture.jpg; data with a
        // URI is an album pick; data without a URI may carry a thumbnail in its extras.
        if (resultCode ==RESULT_OK) {
            if (data == null) {
                image = getCaptureImg();
                showBitmap(image);
            } else {
                Uri uriData = data.getData();
                if (uriData != null) {
                    Cursor cursor = null;
                    String img_path = null;
                    try {
                        String[] proj = {MediaStore.Images.Media.DATA};
                        // The image's file path is read from the MediaStore DATA column. A null
                        // cursor or a missing column falls into the outer catch, and the finally
                        // block always closes the cursor.
                        cursor = getContentResolver().query(uriData, proj, null, null, null);
                        int actual_image_column_index = cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        img_path = cursor.getString(actual_image_column_index);
                        try {
                            image = BitmapUtil.decodeBitmap(img_path, screenWidth, screenHight);
                        } catch (OutOfMemoryError error) {
                            System.out.println("PublishArticleActivityOutOfMemoryError:" + error);
                            image = null;
                            Toast.showShortToast(this, "图片加载失败");
                        }
                        showBitmap(image);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {// data里面拿出来的是缩略图。
                        image = (Bitmap) bundle.getParcelable("data");
                        if (image != null) {
                            // The thumbnail is converted to bytes and decoded again with the
                            // screen bounds before it is shown.
                            picBytes = BitmapUtil.bitmapToBytes(image);
                            image = BitmapUtil.decodeBitmap(picBytes, screenWidth, screenHight);
                            showBitmap(image);
                        }
                    }
                }
            }
        }
    }

    private Bitmap getCaptureImg() {
        // Reads the fixed capture.jpg that the camera path writes; if the file does not exist the
        // method returns null, and showBitmap then adds nothing.
        String imagePath = FileUtil.getMediaPath("capture.jpg", 2);
        File file = new File(imagePath);
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapUtil.decodeBitmap(imagePath, screenWidth, screenHight);
        }
        return bitmap;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The canvas bitmaps are released explicitly when the activity is destroyed, and
        // System.gc() is only a hint to collect them.
        scrawlView.freeBitmaps();
        System.gc();
    }

    @Override
    public void update(Vector<?> vector, int requestCode) {
    }

    @Override
    public void update(Object object, int requestCode) {
        // The object is cast straight to String. The URL is saved together with the current
        // picture and returned through goBack.
        String url = (String) object;
        CommonUtil.saveUploadedPic(image, url);
        goBack(url);
    }

    private void goBack(String imgPath) {
        // The launching intent is reused as the result, so any extras it arrived with go back to
        // the caller along with "pic_path".
        intent.putExtra("pic_path", imgPath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
