// Stand-in for Umeng Share's com.umeng.socialize.ShareAction (share SDK, not served by any registry):
// a plain share service. share() tells the listener onStart, then hands the link (title, description,
// url) to the target platform's client app with an ACTION_SEND intent and reports onResult; when that
// client is not installed it reports onError, as the SDK does. Outcomes arrive on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA target = platform;
        if (listener != null) {
            listener.onStart(target);
        }
        Throwable error = null;
        if (target == null || web == null) {
            error = new IllegalStateException("no platform or media to share");
        } else if (!installed(target.getClientPackage())) {
            error = new IllegalStateException(target + " client is not installed");
        } else {
            StringBuilder text = new StringBuilder();
            if (web.getTitle() != null) {
                text.append(web.getTitle()).append('\n');
            }
            if (web.getDescription() != null) {
                text.append(web.getDescription()).append('\n');
            }
            text.append(web.getUrl());
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .setPackage(target.getClientPackage())
                    .putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, text.toString());
            try {
                activity.startActivity(send);
            } catch (RuntimeException e) {
                error = e;
            }
        }
        if (listener == null) {
            return;
        }
        final Throwable failure = error;
        final UMShareListener callback = listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure != null) {
                callback.onError(target, failure);
            } else {
                callback.onResult(target);
            }
        });
    }

    private boolean installed(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
