/*
 * A WebChromeClient subclass that declares three openFileChooser overloads. They take a
 * ValueCallback of Uri plus an optional accept type and capture string. Each body is empty, so any
 * call returns without invoking the callback.
 */
package cn.norrozo.rrt.ui.widget;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;


public class FileWebChromeClient extends WebChromeClient {

    public void openFileChooser(ValueCallback<Uri> filePathCallbackNormal) {
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallbackNormal,
                                String acceptType) {
    }

    public void openFileChooser(ValueCallback<Uri> filePathCallback,
                                String acceptType, String capture) {
    }

}
