package cn.norrozo.rrt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cn.norrozo.rrt.data.db.DataCallback;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Decoding images no larger than needed, JPEG bytes, saving to the album, and compressed copies
 * for upload.
 */
public class BitmapUtil {

    /** The file decoded at the largest power-of-two reduction that still covers width x height. */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Halves while both sides stay at least the requested size; e.g. 4000x3000 for 1000x700 gives 4. */
    static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** Saves the bitmap as a JPEG in the app's album folder and lets the gallery know; false on failure. */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        File file = new File(FileUtil.INSTANCE.imageSavePath(), System.currentTimeMillis() + ".jpg");
        if (!writeJpeg(bitmap, file, 100)) {
            return false;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return true;
    }

    /**
     * A copy of the image no larger than width x height, written as outName with the given JPEG
     * quality into the app's compressed-images folder; its path, or null when the image cannot be read.
     */
    public static String compressImage(Context context, String path, String outName, int quality, int width, int height) {
        Bitmap bitmap = decodeBitmap(path, width, height);
        if (bitmap == null) {
            return null;
        }
        if (width > 0 && height > 0) {
            float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        File file = new File(FileUtil.INSTANCE.compressImageDir(), outName);
        return writeJpeg(bitmap, file, quality) ? file.getAbsolutePath() : null;
    }

    /** A thumbnail of at most size pixels a side next to the compressed images; its path, or null. */
    public static String thumb(String path, int size) {
        Bitmap bitmap = decodeBitmap(path, size, size);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(FileUtil.INSTANCE.compressImageDir(), "thumb_" + new File(path).getName());
        return writeJpeg(small, file, 90) ? file.getAbsolutePath() : null;
    }

    /** The file path behind a content or file Uri. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        }
        return uri.getPath();
    }

    /** Compresses the image for upload (Luban) and hands over the compressed file. */
    public static void luban(Activity activity, String path, final DataCallback<File> callback) {
        Luban.with(activity)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(FileUtil.INSTANCE.compressImageDir())
                .filter(p -> !TextUtils.isEmpty(p))
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        callback.call(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }
                })
                .launch();
    }

    private static boolean writeJpeg(Bitmap bitmap, File file, int quality) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
