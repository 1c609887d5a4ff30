// Stand-in for Umeng Share's com.umeng.socialize.media.UMImage (share SDK, not served by any
// registry): the image of a share, from a drawable resource or an image url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;
    private final String url;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.resId = 0;
        this.url = url;
    }
}
