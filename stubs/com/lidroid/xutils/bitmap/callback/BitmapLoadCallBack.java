// Stand-in for xUtils 2's com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack (not served by any
// registry): when a caller passes one to BitmapUtils.display, it is told the outcome instead of the
// view being set (onLoadCompleted with the bitmap, or onLoadFailed with the fail drawable).
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                         BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
