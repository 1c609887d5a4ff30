/*
 * Shows a web page whose URL comes from the launching Intent, after first writing the signed-in
 * user's token into a cookie for that URL. The cookie is written in an AsyncTask behind a progress
 * dialog. Only when that finishes is the WebViewClient attached and the page loaded, so the first
 * request already carries the cookie. Each page start switches to landscape for video links and to
 * portrait otherwise, and each page finish closes the dialog and calls the page's play().
 * File-upload requests from the page open an album/camera chooser, whose result returns through
 * onActivityResult to the stored upload callback.
 */
package cn.norrozo.rrt.ui.desk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.UserManager;
import cn.norrozo.rrt.ui.widget.FileWebChromeClient;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.ChoiceDialog;
import cn.norrozo.rrt.utils.Log;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.video.VideoJavascriotInterface;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.cookie.Cookie;

public class VideoWebActivity extends BaseActivity {
    public static Cookie cookie;

    private MyTitle titler;
    protected WebView webView = null;
    /**
     * Title-bar click handler: goes back one step in the web history when possible, otherwise
     * closes the activity, the same rule onKeyDown applies to the Back key.
     */
    protected View.OnClickListener onClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    };
    /**
     * Starts as the Intent "url" extra but is overwritten in every onPageStarted, so isVideo and
     * the reload in onConfigurationChanged act on the most recently started page, not the first
     * one.
     */
    private String globalUrl = null;
    /**
     * When true the title bar is hidden, even if a "title" extra was given.
     */
    private boolean isShowHeader = false;
    public static final String INTENT_PARAMS_SHOW_HEADER = "is_show_header";

    /**
     * Assigned in WebViewTask.onPreExecute; cookieContent is built once in onCreate from the
     * user's token.
     */
    CookieManager cookieManager;
    String cookieContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app);

        // Requires a signed-in user; the token becomes the value of the userinfo_v1 cookie, scoped
        // to the whole domain with path "/".
        String myToken = UserManager.getSignedInUser().getToken();
        cookieContent = String.format("userinfo_v1=%s;domain=.campus.example;path=/", myToken);

        webView = (WebView) findViewById(R.id.wv_web);
        webView.setWebChromeClient(fileWebChromeClient);

        /** 默认webview的选项 start */

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);// 允许访问文件
        webSettings.setBuiltInZoomControls(false);// 设置内置的缩放控件。若为false，则该WebView不可缩放
        /** 默认webview的选项 end */


        //带标题的webwindow
        titler = (MyTitle) findViewById(R.id.title_system_score);
        // The title bar stays visible only when a "title" extra is present and isShowHeader is
        // false.
        isShowHeader = getIntent().getBooleanExtra(INTENT_PARAMS_SHOW_HEADER, false);
        if (getIntent().hasExtra("title")) {
            titler.setTextViewText(getIntent().getStringExtra("title"));
        } else {
            titler.setVisibility(View.GONE);
        }
        titler.setOnclickListener(onClick);

        // Exposed to page scripts as "VideoPlay"; it is registered before the first loadUrl in
        // onPostExecute, so the first page can already use it.
        webView.addJavascriptInterface(new VideoJavascriotInterface(this), "VideoPlay");
        globalUrl = getIntent().getStringExtra("url");
        Log.web_url(globalUrl);
        if (isShowHeader)
            titler.setVisibility(View.GONE);

        // The page is not loaded here; loading waits until the cookie has been written and synced.
        new WebViewTask().execute();
    }

    /**
     * onPreExecute runs on the UI thread and prepares the cookie manager and dialog,
     * doInBackground writes and syncs the cookie off the main thread, and onPostExecute, back on
     * the UI thread, installs the client and loads the page.
     */
    private class WebViewTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // createInstance must run before CookieSyncManager.getInstance() in doInBackground,
            // which throws if no instance exists.
            CookieSyncManager.createInstance(VideoWebActivity.this);
            cookieManager = CookieManager.getInstance();
            RoundDialog.showRoundProcessDialog(VideoWebActivity.this);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            cookieManager.setCookie(globalUrl, cookieContent);
            CookieSyncManager.getInstance().sync();
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The client is installed only after the cookie sync, so no page event fires before
            // the cookie is in place.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A link ending in "/exit.html" closes the activity instead of loading; every
                    // other link loads in this same WebView, and returning true tells the WebView
                    // the app handled it.
                    if (url.endsWith("/exit.html")) {
                        finish();
                    } else {
                        view.loadUrl(url);
                    }
                    return true;
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    globalUrl = url;
                    // For example ".../PlayResource?id=5" contains "PlayResource?" and forces
                    // landscape; any other URL forces portrait.
                    if (isVideo(globalUrl)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Runs on every finished page, including later navigations; it closes the
                    // dialog opened in onPreExecute.
                    RoundDialog.cancelRoundDialog();
                    // Empty hook, package-private so a subclass in the same package can react to
                    // each finished page.
                    onPage(url);
                    // Calls the page's global play() after every page finish; on pages that define
                    // no such function the script call simply fails inside the page.
                    view.loadUrl("javascript:play()");
                }
            });
            webView.loadUrl(globalUrl);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Non-video pages are reloaded from the current URL after a configuration change; video
        // pages are left alone so playback is not restarted.
        if (!isVideo(globalUrl)) {// 不是播放视频链接
            webView.loadUrl(globalUrl);
        }
    }

    /**
     * Plain substring test; expects a non-null URL.
     */
    boolean isVideo(String url) {
        return url.contains("PlayResource?");
    }

    void onPage(String url) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back steps through web history first; only when none remains does the default handling,
        // which finishes the activity, run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 网页可后退时先在网页内后退
            if (webView.canGoBack()) {
                webView.goBack();
                handled = true;
            }
        }
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.setVisibility(View.GONE);
        webView.destroy();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onResume() {
        super.onResume();
        // Resumes the WebView's own processing and reports the session to Umeng analytics; onPause
        // mirrors this.
        webView.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        webView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Pending upload callback from the page, set in showDialog and cleared once a result is
     * delivered; the WebView expects exactly one onReceiveValue per file request.
     */
    private ValueCallback<Uri> mUploadMessage;

    // 实现fileWebChromeClient，这样上传图片的功能才能正常工作
    private FileWebChromeClient fileWebChromeClient = new FileWebChromeClient() {
        // The three overloads match the signatures different WebView versions call; all ignore the
        // accept type and capture hints and open the same chooser.
        public void openFileChooser(ValueCallback<Uri> uploadFile) {
            showDialog(uploadFile);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
            showDialog(uploadFile);
        }

        public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
            showDialog(uploadFile);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts and confirms share one OK/Cancel dialog; returning true means the app owns
            // the JsResult, which must be confirmed or cancelled for the page's script to
            // continue.
            alertDialog(message, result);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            alertDialog(message, result);
            return true;
        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        }
    };


    /**
     * Created on the first upload and then reused, so its camera output file is still available
     * when onActivityResult runs.
     */
    private CameraUtils cameraUtils;

    /**
     * Stores the callback, then shows the R.array.cameras choices in a dialog; cancelling delivers
     * null so the page's file input is released.
     */
    public void showDialog(ValueCallback<Uri> uploadFile) {
        mUploadMessage = uploadFile;
        if (cameraUtils == null) {
            cameraUtils = new CameraUtils(this);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ChoiceDialog choiceDialog = new ChoiceDialog(this, getResources().getStringArray(R.array.cameras));
        // 90% of the screen width, e.g. a 1080-pixel-wide screen gives 972 pixels.
        choiceDialog.setWidth((int) (dm.widthPixels * 0.9));
        choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                //取消上传
                mUploadMessage.onReceiveValue(null);
            }
        });
        choiceDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choiceImage(cameraUtils, position);
            }
        });
        choiceDialog.showDialog();
    }

    private void choiceImage(CameraUtils cameraUtils, int position) {

        // Position 0 opens the album and 1 the camera; any other position does nothing.
        if (position == 0) {
            cameraUtils.album();
        } else if (position == 1) {
            cameraUtils.camera();
        }
    }


    /**
     * OK confirms; Cancel or dismissing with Back cancels, so each path resolves the JsResult
     * once.
     */
    private void alertDialog(String message, final JsResult result) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.confirm();
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                result.cancel();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                result.cancel();
            }
        }).create().show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request code 18 returns the picked content URI in the result intent; null is sent when
        // the intent is missing or the result is not RESULT_OK.
        if (requestCode == 18) {

            if (null == mUploadMessage) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            // Cleared so a later result cannot reach a callback that has already been answered.
            mUploadMessage = null;

        } else if (requestCode == CameraUtils.REQUEST_CAMERA && null != mUploadMessage) {
            Uri result = null;

            // The camera writes into cameraUtils.file; an aborted capture can leave a zero-length
            // file, which is deleted so null is delivered instead of an empty image.
            File file = cameraUtils.file;
            if (file.exists() && file.length() == 0L) {
                file.delete();
                file = null;
            }
            if (resultCode == RESULT_OK && null != file && file.exists()) {
                result = Uri.fromFile(file);
            }

            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        }
    }

}
