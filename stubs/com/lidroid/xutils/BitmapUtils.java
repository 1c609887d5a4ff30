// Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (not served by any registry): a working
// image loader. Network images come through OkHttp (which follows the JVM's proxy settings), local
// files, content:// and assets/ are read directly; BitmapFactory decodes them (scaled down to the
// screen), a memory cache and a disk cache keep them, and the result is set on the view on the main
// thread (or handed to the caller's BitmapLoadCallBack).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BitmapUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
        Thread thread = new Thread(r, "BitmapUtils");
        thread.setDaemon(true);
        return thread;
    });
    private static final LruCache<String, Bitmap> MEMORY =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return Math.max(1, value.getByteCount());
                }
            };
    /** The uri each view last asked for, so a late answer for a reused view is dropped (main thread only). */
    private static final Map<View, String> REQUESTED = new WeakHashMap<>();

    private final Context context;
    private int loadingImage;
    private int loadFailedImage;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        this.loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        this.loadFailedImage = resId;
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
        display(container, uri, displayConfig, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig displayConfig,
                                         final BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        REQUESTED.put(container, uri);
        if (uri == null || uri.trim().isEmpty()) {
            failed(container, uri, displayConfig, callBack);
            return;
        }
        Bitmap cached = MEMORY.get(uri);
        if (cached != null) {
            completed(container, uri, cached, displayConfig, callBack, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        // With a callback, no loading image is shown in this stub, unlike the library's
        // BitmapUtils, which sets its loading drawable on the view through the callback while the
        // load runs.
        if (loadingImage != 0 && callBack == null) {
            setDrawable(container, context.getResources().getDrawable(loadingImage));
        }
        LOADER.execute(() -> {
            BitmapLoadFrom from = diskFile(uri).exists() ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
            Bitmap bitmap = null;
            try {
                bitmap = load(uri);
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            final Bitmap result = bitmap;
            final BitmapLoadFrom loadedFrom = from;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result != null) {
                    MEMORY.put(uri, result);
                }
                if (!uri.equals(REQUESTED.get(container))) {
                    return;
                }
                if (result != null) {
                    completed(container, uri, result, displayConfig, callBack, loadedFrom);
                } else {
                    failed(container, uri, displayConfig, callBack);
                }
            });
        });
    }

    /**
     * Only the memory cache entry is dropped in this stub, unlike the library's clearCache, which
     * clears both the memory and the disk cache for the uri.
     */
    public void clearCache(String uri) {
        if (uri != null) {
            MEMORY.remove(uri);
        }
    }

    public void clearDiskCache(String uri) {
        if (uri != null) {
            diskFile(uri).delete();
        }
    }

    private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                            BitmapLoadCallBack<T> callBack, BitmapLoadFrom from) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private <T extends View> void failed(T container, String uri, BitmapDisplayConfig config,
                                         BitmapLoadCallBack<T> callBack) {
        // Of the display config, only the load-failed drawable is read in this stub, unlike the
        // library's BitmapUtils, which also applies the config's loading drawable and maximum
        // bitmap size.
        Drawable drawable = config != null ? config.getLoadFailedDrawable() : null;
        if (drawable == null && loadFailedImage != 0) {
            drawable = context.getResources().getDrawable(loadFailedImage);
        }
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, drawable);
        } else if (drawable != null) {
            setDrawable(container, drawable);
        }
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    /** Reads the image bytes (disk cache first for network images) and decodes them. */
    private Bitmap load(String uri) throws IOException {
        byte[] data;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            File cacheFile = diskFile(uri);
            if (cacheFile.exists()) {
                data = readAll(new FileInputStream(cacheFile));
            } else {
                try (Response response = CLIENT.newCall(new Request.Builder().url(uri).build()).execute()) {
                    if (!response.isSuccessful()) {
                        return null;
                    }
                    data = response.body().bytes();
                }
                cacheFile.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                    out.write(data);
                }
            }
        } else if (uri.startsWith("content://") || uri.startsWith("android.resource://")) {
            data = readAll(context.getContentResolver().openInputStream(Uri.parse(uri)));
        } else if (uri.startsWith("assets/")) {
            data = readAll(context.getAssets().open(uri.substring("assets/".length())));
        } else {
            String path = uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri;
            if (path == null || !new File(path).isFile()) {
                return null;
            }
            data = readAll(new FileInputStream(path));
        }
        return decode(data);
    }

    /** Decodes with a sample size that keeps the image near the screen's size. */
    private Bitmap decode(byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int maxWidth = Math.max(1, metrics.widthPixels);
        int maxHeight = Math.max(1, metrics.heightPixels);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private File diskFile(String uri) {
        StringBuilder name = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(uri.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return new File(new File(context.getCacheDir(), "xbitmap"), name.toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("no stream");
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
