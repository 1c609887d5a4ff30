// Stand-in for xUtils 2's com.lidroid.xutils.bitmap.BitmapDisplayConfig (not served by any registry):
// per-call display options of BitmapUtils; callers set the drawable shown when loading fails.
package com.lidroid.xutils.bitmap;

import android.graphics.drawable.Drawable;

public class BitmapDisplayConfig {

    private Drawable loadFailedDrawable;

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }
}
