/*
 * Hosts a web page in a WebView and connects it to native features. onCreate reads the start URL
 * and cookie, configures the WebView and registers a Javascrip instance under the name "app".
 * Through it the page asks for sharing, image picking and upload, audio or video recording and
 * playback, document upload, payment, downloads and exit. Requests that need permissions store
 * their kind in action and pass through checkPermissions, which starts the camera, recorder or
 * player. Results come back through onActivityResult, are uploaded, and reach the page through
 * callJS, which runs named JavaScript callbacks. The transfers list holds chosen images from
 * picking through preview to upload, and pages collects visited URLs with start times until
 * onPause flushes them.
 */
package cn.norrozo.rrt.ui.desk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norrozo.rrt.ConfigKt;
import cn.norrozo.rrt.data.bean.ScreenStatCache;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.data.transfer.ShareItem;
import cn.norrozo.rrt.data.transfer.UploadItem;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.im.AudioRecordingActivity;
import cn.norrozo.rrt.ui.im.VideoPlayingActivity;
import cn.norrozo.rrt.ui.im.VideoRecordingActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.pay.PayTools;
import cn.norrozo.rrt.ui.widget.ShareDialog;
import cn.norrozo.rrt.ui.widget.ShareWechatPopup;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.NetWorkTool;
import cn.norrozo.rrt.utils.ShareTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.cache.XmlCache;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.rrt.utils.camera.ImageTransfer;
import cn.norrozo.rrt.utils.video.QiniuUtils;
import cn.norrozo.v1.ui.R;

import com.alipay.sdk.app.PayTask;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WebBaseActivity extends BaseActivity {
    /**
     * Holds which of the action_* codes is pending, so checkPermissions knows which request to
     * carry out once it is called.
     */
    int action;
    protected String cookieString;
    /**
     * True while saveNormalImage downloads a file, and reset on both success and failure.
     */
    boolean saving;
    int action_image = 2;

    CameraUtils cameraUtils;
    /**
     * Images picked by the page, each with a locally assigned id. They are added by uploadThumb,
     * pruned by preview or removeImage, and replaced by uploaded records in uploadImages.
     */
    private List<ImageTransfer> transfers = new ArrayList<>();
    protected WebView webView;
    String videoPath;
    /**
     * Timestamp sent by the page with an audio or video request. It is echoed back in the upload
     * callback so the page can match the result.
     */
    String timestampp;
    /**
     * Maximum recording duration, parsed from the page's string argument and passed to the
     * recorder activities as "duration".
     */
    int seconds;
    private TextView urlLabel;
    protected boolean netAvailable;
    protected boolean hasHeader;
    protected View containerError;
    /**
     * URL of the page being shown. It is updated on every page start and used by refresh, copy,
     * open-in-browser and setCookie.
     */
    protected String globalUrl = "";
    private ProgressBar mProgressBar;
    /**
     * Visit records built in onPageStarted and handed to addScreeCaches, then cleared in onPause.
     */
    private List<ScreenStatCache> pages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pages = new ArrayList<>();
        needLogin = false;
        // A missing or empty "url" extra becomes an empty string, so later uses of globalUrl never
        // see null.
        globalUrl = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(globalUrl)) {
            globalUrl = "";
        }
        cookieString = UserManager.INSTANCE.getCookie();
        setContentView(R.layout.activity_web_app);

        // The URL label, title bar and progress bar exist only in debug builds, so mProgressBar
        // stays null otherwise; onProgressChanged repeats the same debug check before touching it.
        if (ConfigKt.isDebug()) {
            // Must run after setContentView, because debugInfo takes the first child of the
            // content view and wraps it.
            debugInfo();
            webTitleBar();
            mProgressBar = findViewById(R.id.progress_bar);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        containerError = findViewById(R.id.container_error);
        // The error screen's refresh button reloads the last known URL, not the WebView's history
        // entry.
        findViewById(R.id.action_refresh).setOnClickListener(v -> webView.loadUrl(globalUrl));
        webView = findViewById(R.id.webview_app);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(ConfigKt.isDebug());
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        // Exposes Javascrip's @JavascriptInterface methods to page scripts as the global object
        // "app".
        webView.addJavascriptInterface(new Javascrip(), "app");

        new IntentFilter().addAction("wechat_share_succeed");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    enum Share {
        wechat, moments, qqzone, weibo, copy
    }

    /**
     * Bridge object called by page scripts. WebView invokes these methods off the UI thread, so
     * most of them post their work with runOnUiThread before touching views or the transfers list.
     */
    public class Javascrip {
        /**
         * 注册成功后调用
         * @param loginName 帐号
         * @param password  密码
         */
        @JavascriptInterface
        public void onSignUpSucceed(String loginName, String password) {
            // Returns the new account's login id and password to the caller as a RESULT_OK result,
            // then closes this screen.
            final Intent intent = new Intent();
            intent.putExtra("loginId", loginName);
            intent.putExtra("password", password);
            setResult(RESULT_OK, intent);
            finish();
        }

        /**
         * 在微信上分享
         *
         * @param title   标题
         * @param desc    描述
         * @param shareUrl 分享链接
         */
        @JavascriptInterface
        public void shareWeb(String title, String desc, String shareUrl) {
            runOnUiThread(() -> shareWechat(title, desc, shareUrl));
        }

        @JavascriptInterface
        public void share(String type, String title, String desc, String logo, String shareUrl) {
            // Builds a readable summary of the share arguments for the log only. The share itself
            // uses the raw values.
            String info = StringUtils.format("type:%s\ntitle:%s\ncontent%s\nimage url:%s\nurl:%s", type, title, desc, logo, shareUrl);
            Echo.INSTANCE.web_url("share: " + info);
            runOnUiThread(() -> shareSS(type, title, desc, logo, shareUrl));
        }

        @JavascriptInterface
        public void chooseImage() {
            runOnUiThread(() -> showChoiceImage());
        }

        @JavascriptInterface
        public void upload(String url) {
            runOnUiThread(() -> uploadImages(url));
        }

        /**
         * 上传图片至url
         * @param url 图片上传地址 如果上传地址不是http请求，上传到默认路径
         */
        @JavascriptInterface
        public void uploadToUrl(String url) {
            runOnUiThread(() -> uploadImages(url));
        }

        @JavascriptInterface
        public void preview(String id) {
            runOnUiThread(() -> nativePreview(id));
        }

        /**
         * @param id 图片id
         */
        @JavascriptInterface
        public void removeImage(String id) {
            // Builds a probe with only the id set and removes the list entry it matches. A
            // non-numeric id throws NumberFormatException before anything is posted.
            ImageTransfer transfer = new ImageTransfer();
            transfer.id = Integer.parseInt(id);
            runOnUiThread(() -> transfers.remove(transfer));
        }

        @JavascriptInterface
        public void clearImages() {
            Echo.INSTANCE.web_url("clear images");
            runOnUiThread(() -> transfers.clear());
        }

        /**
         * @param param alipay parameter
         */
        @JavascriptInterface
        public void onAlipay(String param) {
            Echo.INSTANCE.web_url("alipay: %s", param);
            PayTools.ali(activity, param);
        }

        @JavascriptInterface
        public void onWechatPay(String param) {
            Echo.INSTANCE.web_url("wechat pay: %s", param);
            PayTools.wechat(iwxapi(), param);
        }

        @JavascriptInterface
        public void onLogin() {
            runOnUiThread(() -> warnEntryLogin());
        }

        @JavascriptInterface
        public void androidAudio(String timestamp, String seconds) {
            // Records the pending request and its parameters before checkPermissions, which reads
            // action, seconds and timestampp to decide what to launch.
            action = action_audio;
            WebBaseActivity.this.seconds = Integer.parseInt(seconds);
            timestampp = timestamp;
            checkPermissions();
        }

        @JavascriptInterface
        public void androidVideo(String timestamp, String seconds) {
            action = action_video_record;
            timestampp = timestamp;
            WebBaseActivity.this.seconds = Integer.parseInt(seconds);
            checkPermissions();
        }

        @JavascriptInterface
        public void androidDoc() {
            chooseDoc();
        }

        /**
         *
         * @param service upload service name.
         * @param items items to upload.
         */
        @JavascriptInterface
        public void androidUploadDocs(String service, String items) {
            // items is a JSON array of UploadItem objects. An empty result list from the upload
            // counts as failure; otherwise the uploaded items are serialized and passed to the
            // page through onDocUploaded.
            List<UploadItem> list = JasonParsons.parseToList(items, UploadItem[].class);
            FileUtil.INSTANCE.uploadFiles(service, list, uploadedItems -> {
                if (uploadedItems.isEmpty()) {
                    toast("文件上传失败");
                    return;
                }
                String json = JasonParsons.parseToString(uploadedItems);
                onDocUploaded(json);
            });
        }

        @JavascriptInterface
        public void videoPlay(String url, String timestamp) {
            // The URL is kept in videoPath because checkPermissions plays it from there and then
            // clears it.
            videoPath = url;
            action = action_video;
            checkPermissions();
        }

        @JavascriptInterface
        public int versionCode() {
            // Returned synchronously to the calling script as a number.
            return Tools.getPackageInfo(activity).versionCode;
        }

        @JavascriptInterface
        public void exitWeb() {
            finish();
        }

        /**
         * 下载文件
         *
         * @param url 文件路径
         */
        @JavascriptInterface
        public void downloadFile(String url) {
            // Asks for confirmation first. Only strings that StringUtils.isLink accepts are opened
            // with ACTION_VIEW; anything else shows a toast.
            noticeWithCancel("确定下载文件？", () -> {
                if (StringUtils.isLink(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    toast("文件不存在，请退出重试！");
                }
            });
        }

        /**
         * 下载图片
         *
         * @param url 图片路径
         */
        @JavascriptInterface
        public void downloadImage(String url) {
            saveNormalImage(url);
        }

        @JavascriptInterface
        public void jsOpenByBrowser(String url) {
            openByBrowser(url);
        }

        @JavascriptInterface
        public void payApp(long amount) {

        }

        @JavascriptInterface
        public void launchPageLoaded() {

        }
    }

    /**
     * Shared click handler that routes to back(), the same path as the system back button.
     */
    protected View.OnClickListener onClick = v -> back();

    void onPage(String url) {
    }

    @Override
    public void onBackPressed() {
        back();
    }

    void back() {
        finish();
    }

    /**
     * Video pages are recognised by the "PlayResource?" marker in their URL; onPageStarted uses
     * this to choose landscape orientation.
     */
    protected boolean isVideo(String url) {
        return url.contains("PlayResource?");
    }

    @Override
    protected void onInternetAvailable(boolean hasInternet) {
        netAvailable = hasInternet;
        if (!hasInternet) {
            toast("网络连接已断开");
        }
    }

    /**
     * Returning true from shouldOverrideUrlLoading stops the WebView from loading links itself.
     * handleUrl then decides whether to intercept, finish, dial or load each one.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            handleUrl(view, url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Echo.INSTANCE.web_url("on page started: " + url);
            // Each page start is stored with its URL and time, so onPause can report the visited
            // pages.
            ScreenStatCache cache = new ScreenStatCache();
            cache.url = url;
            cache.time = TimeUtils.now();
            pages.add(cache);
            updateUrl(url);
            globalUrl = url;
            if (isVideo(url)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Shows the finished page's document title in the web title bar.
            TextView titleBar = findViewById(R.id.web_title);
            titleBar.setText(view.getTitle());
            if (hasHeader) {
                myTitle.setVisibility(View.GONE);
            }
            cancelLoading();
            containerError.setVisibility(View.GONE);
            // Passes the user's web data to the page's setSessionStorage function after every
            // load, since each new page starts without it.
            String js = StringUtils.format("setSessionStorage('%s')", UserManager.INSTANCE.getWebData());
            callJS(js);
            onPage(url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Forwards the newer request-based error callback to the older four-argument form, so
            // both API levels end up in one handler.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        }
    };

    protected void updateUrl(String url) {
        if (urlLabel != null)
            urlLabel.setText(url);
    }

    private void debugInfo() {
        // Wraps the existing layout in a vertical LinearLayout with a URL label on top; tapping
        // the label copies the URL to the clipboard.
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        urlLabel = new TextView(activity);
        urlLabel.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", urlLabel.getText().toString());
            clipboard.setPrimaryClip(clip);
            toast("已复制到剪切板");
        });
        container.addView(urlLabel);
        ViewGroup rootView = findViewById(android.R.id.content);
        View childView = rootView.getChildAt(0);
        ViewGroup parent = (ViewGroup) childView.getParent();
        // The child must be detached from the content frame first, because a View can only have
        // one parent and addView would otherwise throw IllegalStateException.
        parent.removeView(childView);
        container.addView(childView);
        setContentView(container);
    }

    ShareWechatPopup shareWechatPopup;

    private void webTitleBar() {
        // Shows the debug title bar. Its menu opens a bottom sheet offering reload, copy current
        // URL and open in the system browser.
        findViewById(R.id.web_title_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.web_close).setOnClickListener(v -> finish());
        findViewById(R.id.action_menu).setOnClickListener(view -> {
            BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.MyDialog);
            View contentView = getLayoutInflater().inflate(R.layout.dialog_web_menu, null);
            contentView.findViewById(R.id.action_refresh).setOnClickListener(v -> {
                dialog.dismiss();
                webView.reload();
            });
            contentView.findViewById(R.id.action_copy).setOnClickListener(v -> {
                dialog.dismiss();
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", globalUrl);
                clipboard.setPrimaryClip(clip);
                toast("已复制到剪切板");
            });
            contentView.findViewById(R.id.action_browser).setOnClickListener(v -> {
                dialog.dismiss();
                openByBrowser(globalUrl);
            });
            dialog.setContentView(contentView);
            showDialog(dialog);
        });
    }

    /**
     * Sends an ACTION_VIEW intent for the URL so another app, such as a browser, handles it.
     */
    private void openByBrowser(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    public void shareAll(String title, String desc, String shareUrl) {
        share(new ShareItem(title, desc, shareUrl, ""));
    }

    public void share(ShareItem shareItem) {
        Echo.INSTANCE.web_url("share:%s", shareItem);
        new ShareDialog(activity, shareItem).show();
    }

    public void shareWechat(String title, String desc, String shareUrl) {
        // Any popup still showing is dismissed first, so only one share popup is open at a time.
        if (shareWechatPopup != null && shareWechatPopup.isShowing()) {
            shareWechatPopup.dismiss();
            shareWechatPopup = null;
        }
        View popView = getLayoutInflater().inflate(R.layout.popup_share, null);
        shareWechatPopup = new ShareWechatPopup(this, popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, R.style.popup_filter_bottom);
        shareWechatPopup.init(title, desc, shareUrl, R.drawable.share_image);
        View titleView = findViewById(butterknife.R.id.title);
        // Anchors the popup below the view with id title.
        shareWechatPopup.showAsDropDown(titleView, 0, 0);
    }

    @Override
    protected void onDestroy() {
        // Hides the WebView, unregisters the "app" bridge and detaches it from its parent before
        // destroy(), then lets the base class finish its own teardown.
        webView.setVisibility(View.GONE);
        webView.removeJavascriptInterface("app");
        ViewGroup webParent = (ViewGroup) webView.getParent();
        if (webParent != null) {
            webParent.removeView(webView);
        }
        webView.destroy();

        super.onDestroy();
    }

    //直接保存下載文件
    private void saveNormalImage(String url) {
        saving = true;
        startLoading();
        // Downloads on an IO thread and handles the result on the main thread. Both an invalid
        // file and an exception end in the same failure toast.
        Observable.fromCallable(() -> FileUtil.INSTANCE.download(url, FileUtil.INSTANCE.imageSavePath()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    cancelLoading();
                    saving = false;
                    if (!FileUtil.INSTANCE.isFileValid(file)) {
                        toast("文件下载失败");
                        return;
                    }
                    noticeDownload(file.getAbsolutePath());
                }, throwable -> {
                    cancelLoading();
                    saving = false;
                    toast("文件下载失败");
                });
    }

    private void noticeDownload(String path) {
        // Asks the media scanner to index the new file so gallery apps can see it; the completion
        // callback does nothing.
        MediaScannerConnection.scanFile(activity, new String[]{path}, null, (s, uri) -> {});
        Dialog dialog = new Dialog(activity, R.style.MyDialog);
        View view = getLayoutInflater().inflate(R.layout.dialog_notice_download, null);
        String tip = String.format("文件已保存在%s", StringUtils.parentDir(path));
        ((TextView) view.findViewById(R.id.dialog_message)).setText(tip);
        view.findViewById(R.id.action_confirm).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        showDialog(dialog);
    }

    /**
     * Upload type flags passed to QiniuUtils.upload and echoed back, so the callback knows which
     * page function to call.
     */
    private static final int fileAudio = 1;
    private static final int fileVideo = 2;

    void recordVideo() {
        Intent intent = new Intent(activity, VideoRecordingActivity.class);
        // The recorder receives the page's timestamp and returns it with the recorded path, and
        // onActivityResult uses that returned value.
        intent.putExtra("timestamp", timestampp);
        intent.putExtra("duration", seconds);
        startActivityForResult(intent, RequestCode.Video_Record);
    }

    private void nativePreview(String id) {
        // Looks up the position of the image with this id. An unknown id gives -1, which falls
        // back to index 0 so the gallery still opens on the first image.
        int picId = Integer.parseInt(id);
        ImageTransfer pic = new ImageTransfer();
        pic.id = picId;
        int index = transfers.indexOf(pic);
        if (index < 0) {
            index = 0;
        }
        intentImageShow(index);
    }

    private void intentImageShow(int focusIndex) {
        List<String> images = new ArrayList<>();
        // The gallery shows local file paths in the same order as transfers, so list positions
        // match focusIndex.
        for (ImageTransfer transfer : transfers) {
            images.add(transfer.localPath);
        }
        Intent intent = gallery(focusIndex, 1, images);
        intent.putExtra("json_extra", JasonParsons.parseToString(transfers));
        startActivityForResult(intent, RequestCode.Image_Preview);
    }

    private void showChoiceImage() {
        // CameraUtils is created lazily on the first image request. onActivityResult checks it for
        // null before asking whether a result came from the camera.
        if (cameraUtils == null) {
            cameraUtils = new CameraUtils(activity);
        }
        action = action_image;
        checkPermissions();
    }

    private int thumbId;

    /**
     * Request kinds stored in action: 1 video play, 2 image pick, 3 audio record, 4 video record,
     * 5 phone state.
     */
    int action_video = 1;
    int action_video_record = 4;
    int action_audio = 3;
    int action_phone = 5;

    @Override
    protected void checkPermissions() {
        // All four permission flags are refreshed before the branch, so each decision uses current
        // grant states.
        checkStoragePermission();
        checkCameraPermission();
        checkMicPermission();
        checkPhoneStatePermission();
        if (action == action_phone) {
            if (!phoneStatePermitted) {
                requestPhoneStatePermission();
            }
        } else if (action == action_image) {
            // Missing permissions are requested one at a time, storage first. For example, an
            // image pick with storage granted but no camera permission requests only the camera
            // permission.
            if (storagePermitted && cameraPermitted) {
                cameraUtils.showCameraDialog(1);
            } else if (!storagePermitted) {
                requestStoragePermission();
            } else {
                requestCameraPermission();
            }
        } else if (action == action_video) {
            // Playback needs no permission. videoPath is cleared after use, so a later check does
            // not replay the same video.
            if (!TextUtils.isEmpty(videoPath)) {
                playVideo(videoPath);
            }
            videoPath = "";
        } else if (action == action_video_record) {
            // Video recording needs storage, camera and microphone, requested in that order until
            // all three are granted.
            if (storagePermitted && cameraPermitted && micPermitted) {
                recordVideo();
            } else if (!storagePermitted) {
                requestStoragePermission();
            } else if (!cameraPermitted) {
                requestCameraPermission();
            } else {
                requestMicPermission();
            }
        } else if (action == action_audio) {
            // Audio recording needs storage and microphone.
            if (storagePermitted && micPermitted) {
                recordAudio();
            } else if (!storagePermitted) {
                requestStoragePermission();
            } else {
                requestMicPermission();
            }
        }
    }

    void recordAudio() {
        startActivityForResult(new Intent(activity, AudioRecordingActivity.class)
                .putExtra("duration", seconds), RequestCode.Audio_Record);
    }

    void playVideo(String videoUrl) {
        Intent intent = new Intent(activity, VideoPlayingActivity.class);
        intent.putExtra("url", videoUrl);
        intent.putExtra(VideoPlayingActivity.Key_Repeat, false);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results are checked first, through cameraUtils. A cancelled capture
        // is ignored, and only the first returned image is turned into a thumbnail and uploaded.
        if ((cameraUtils != null) && cameraUtils.fromCamera(requestCode)) {
            if (resultCode == RESULT_CANCELED) {
                return;
            }
            cameraUtils.resultCamera(requestCode, resultCode, data, images -> {
                if (!images.isEmpty()) {
                    uploadThumb(images.get(0));
                }
            });
        } else if (requestCode == RequestCode.Image_Preview) {
            onPreviewResult(data);
        } else if (requestCode == RequestCode.Video_Record && RESULT_OK == resultCode) {
            // The video result carries its own timestamp, while the audio result uses the
            // timestamp stored when the page made the request.
            String pathVideo = data.getStringExtra("path");
            String timestamp = data.getStringExtra("timestamp");
            uploadFile(timestamp, pathVideo, fileVideo);
        } else if (requestCode == RequestCode.Audio_Record && RESULT_OK == resultCode) {
            String audioPath = data.getStringExtra("data");
            uploadFile(timestampp, audioPath, fileAudio);
        }
    }

    private void uploadFile(String timestamp, String file, int type) {
        String name = StringUtils.getFileName(file);
        QiniuUtils.fileKey(name, item -> {
            // Continues only if a valid upload key was obtained and the activity is still active,
            // so no loading view or toast appears after the screen is gone.
            if (item.valid() && active) {
                startLoading();
                QiniuUtils.upload(file, item, (localPath, flag) -> {
                    cancelLoading();
                    String msg = "";
                    if (!TextUtils.isEmpty(localPath)) {
                        // Chooses the page callback from the echoed flag. A non-empty result path
                        // is turned into a full URL and passed as onAudioUploaded or
                        // onVideoUploaded(timestamp, url).
                        if (flag == fileAudio) {
                            msg = "onAudioUploaded";
                        } else if (flag == fileVideo) {
                            msg = "onVideoUploaded";
                        }
                        String url = QiniuUtils.fullUrlByKey(localPath);
                        Echo.INSTANCE.web_url("upload url: " + url);
                        callJS(StringUtils.format("%s('%s','%s')", msg, timestamp, url));
                    } else {
                        toast("上传文件失败");
                    }
                }, type);
            }
        });
    }

    private void onPreviewResult(Intent data) {
        data.getStringExtra("json_extra");
        ImageGalleryBundle bundle = (ImageGalleryBundle) data.getSerializableExtra("images");
        // The gallery returns the paths that are still kept. If the count changed, each transfer
        // whose localPath is no longer listed is dropped. For example, with three transfers and
        // two returned paths, the missing one is removed and the page's thumbnails are redrawn.
        if (bundle.images.size() != transfers.size()) {
            List<ImageTransfer> delete = new ArrayList<>();
            for (ImageTransfer transfer : transfers) {
                boolean had = false;
                for (String image : bundle.images) {
                    if (transfer.localPath.equals(image)) {
                        had = true;
                        break;
                    }
                }
                if (!had) {
                    delete.add(transfer);
                }
            }
            transfers.removeAll(delete);
            showThumbs();
        }
    }

    private void uploadThumb(ImageInfo info) {
        startLoading();
        // Makes a thumbnail of the chosen file (size argument 96) on an IO thread, then uploads
        // that thumbnail from the main thread.
        Observable.fromCallable(() -> BitmapUtil.thumb(info.getFilePath(), 96))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(thumbPath -> {

                    List<UploadItem> list = new ArrayList<>();
                    UploadItem item = new UploadItem();
                    item.setLocalPath(thumbPath);
                    list.add(item);
                    FileUtil.INSTANCE.uploadFiles("Unknown", list, images -> {
                        cancelLoading();
                        if (!active) {
                            return;
                        }
                        if (images.isEmpty()) {
                            toast("上传失败");
                            return;
                        }
                        // Ids start at 1 and increase for each successful thumbnail upload, so the
                        // page can refer to images by number in preview and removeImage.
                        thumbId++;
                        ImageTransfer transfer = new ImageTransfer();
                        transfer.id = thumbId;
                        transfer.thumbUrl = images.get(0).getRemotePath();
                        // Keeps the full-size local file for the later real upload; only the
                        // thumbnail has been uploaded so far.
                        transfer.localPath = info.getFilePath();
                        transfers.add(transfer);
                        showThumbs();
                    });
                });
    }

    private void showThumbs() {
        // Sends the whole current list to the page as a single-quoted JSON string argument of
        // onImageChoosed.
        String param = JasonParsons.parseToString(transfers);
        Echo.INSTANCE.web_url("show thumbs: " + param);
        callJS(StringUtils.format("onImageChoosed('%s')", param));
    }

    private void uploadImages(String url) {
        startLoading();
        List<UploadItem> images = new ArrayList<>();
        for (ImageTransfer transfer : transfers) {
            // Entries without a local file are skipped. If none remain, the loading view is closed
            // and a toast is shown instead of uploading.
            if (TextUtils.isEmpty(transfer.localPath)) {
                continue;
            }
            UploadItem item = new UploadItem();
            item.setLocalPath(transfer.localPath);
            // The source transfer is attached as extra so the callback can recover its id and
            // thumbUrl after upload.
            item.setExtra(transfer);
            item.setImage();
            images.add(item);
        }
        if (images.isEmpty()) {
            cancelLoading();
            toast("没有选择图片");
            return;
        }
        DataCallback<List<UploadItem>> callback = data -> {
            cancelLoading();
            if (data.isEmpty()) {
                toast("图片上传失败！");
                return;
            }
            // On success the list is replaced by records holding the remote relative path and
            // server response. These records have no localPath, so a later upload skips them.
            transfers.clear();
            for (UploadItem image : data) {
                ImageTransfer transfer = new ImageTransfer();
                ImageTransfer source = (ImageTransfer) image.getExtra();
                transfer.id = source.id;
                transfer.thumbUrl = source.thumbUrl;
                transfer.url = image.getRemoteRelativePath();
                transfer.uploadResponse = image.getUploadResponse();
                transfers.add(transfer);
            }
            callJS(StringUtils.format("onImageUploaded('%s')", JasonParsons.parseToString(transfers)));
        };
        // A full link is used as the upload address through uploadFiles2; any other string is
        // treated as a service name for uploadFiles.
        if (StringUtils.isLink(url)) {
            FileUtil.INSTANCE.uploadFiles2(url, images, callback);
        } else {
            FileUtil.INSTANCE.uploadFiles(url, images, callback);
        }
    }

    private void shareSS(String type, String title, String desc, String logo, String shareUrl) {
        SHARE_MEDIA media = null;
        int logoRes = R.drawable.app_icon;
        // Maps the page's type string to a share platform by matching Share enum names. For
        // example, "moments" selects WEIXIN_CIRCLE with the WeChat icon. Any unmatched type,
        // including "copy", copies the link to the clipboard instead.
        if (TextUtils.equals(type, Share.wechat.name())) {
            media = SHARE_MEDIA.WEIXIN;
            logoRes = R.drawable.icon_share_wechat;
        } else if (TextUtils.equals(type, Share.moments.name())) {
            media = SHARE_MEDIA.WEIXIN_CIRCLE;
            logoRes = R.drawable.icon_share_wechat;
        } else if (TextUtils.equals(type, Share.qqzone.name())) {
            media = SHARE_MEDIA.QZONE;
        } else if (TextUtils.equals(type, Share.weibo.name())) {
            media = SHARE_MEDIA.SINA;
        } else {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("label", shareUrl);
            clipboard.setPrimaryClip(clip);
            toast("已复制链接到剪切板");
        }
        if (media != null) {
            UMImage image;
            // A logo URL from the page is used when present; otherwise a bundled drawable chosen
            // by platform is used.
            if (TextUtils.isEmpty(logo)) {
                image = new UMImage(activity, logoRes);
            } else {
                image = new UMImage(activity, logo);
            }
            new ShareTools(activity).directShare(media, title, desc, shareUrl, image);
        }
    }

    private void onShareCompleted(boolean success) {
        // Reports the share outcome to the page's share function as the string "true" or "false".
        // Locale.ENGLISH keeps the formatting independent of the device locale.
        callJS(String.format(Locale.ENGLISH, "share(\"%b\")", success));
    }

    protected void callJS(String param) {
        Echo.INSTANCE.web_url("callJS: " + param);
        // The script runs 50 ms later through the WebView's message queue. It uses
        // evaluateJavascript on KitKat and later, and a javascript: URL on older versions.
        webView.postDelayed(() -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(param, null);
            } else {
                webView.loadUrl("javascript:" + param);
            }
        }, 50);
    }

    void setCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The cookie is written on an IO thread. The returned false only gives the Observable a
        // value to emit, so the main-thread step can run afterwards.
        Observable.fromCallable(() -> {
            cookieManager.setCookie(globalUrl, cookieString);
            return false;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasExp -> {
                    // Loads the page only when a network connection exists; otherwise the error
                    // container with its refresh button is shown.
                    if (NetWorkTool.isNetConnected(activity)) {
                        netAvailable = true;
                        webView.loadUrl(globalUrl);
                    } else {
                        containerError.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void alertDialog(String message, final JsResult result) {
        // Every way out (OK, Cancel or dismissing the dialog) resolves the JsResult. Without that,
        // the page's alert or confirm call would never return.
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> result.confirm())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> result.cancel())
                .setOnCancelListener(dialog -> result.cancel())
                .create();
        showDialog(alertDialog);
    }

    @Override
    protected void onDocChoosed(String filePath) {
        UploadItem item = new UploadItem();
        item.setLocalPath(filePath);
        item.setFileName(StringUtils.getFileName(item.getLocalPath()));
        // Reports the file's size in bytes; File.length() gives 0 if the file does not exist.
        item.setFileLength(new File(filePath).length());
        String json = JasonParsons.parseToString(item);
        Echo.INSTANCE.web_url("on doc chosen: " + json);
        // Backslashes are escaped before single quotes, so the backslashes added for quotes are
        // not doubled. For example, a'b becomes a\'b inside the '...' JavaScript literal.
        String escaped = json.replace("\\", "\\\\").replace("'", "\\'");
        callJS(StringUtils.format("onDocChosen('%s')", escaped));
    }

    private void onDocUploaded(String json) {
        Echo.INSTANCE.web_url("on doc uploaded: " + json);
        String escaped = json.replace("\\", "\\\\").replace("'", "\\'");
        callJS(StringUtils.format("onDocUploaded('%s')", escaped));
    }

    //保存时间分析
    @Override
    protected void onPause() {
        super.onPause();
        // Flushes the page visits recorded since the last pause, and clears the list so each visit
        // is reported once.
        addScreeCaches(pages);
        pages.clear();
        // Pauses the WebView and its JavaScript timers while the screen is hidden; onResume
        // restarts both.
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stored share response has the form "time_success". The result is forwarded to the
        // page only if the difference between now and the stored time is above 0 and below 2000 in
        // TimeUtils.now() units; for example, stored 1000 and now 2500 gives 1500, which is
        // accepted.
        String param = XmlCache.getInstance().getString("wechat_share_response");
        if (!TextUtils.isEmpty(param)) {
            String[] response = param.split("_");
            long time = StringUtils.parseLong(response[0]);
            Boolean success = Boolean.parseBoolean(response[1]);
            long seconds = TimeUtils.now() - time;
            if (seconds > 0 && seconds < 2000) {
                onShareCompleted(success);
            }
        }
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API levels LOLLIPOP through N_MR1 the override configuration is not applied at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            return;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    private void handleUrl(WebView webView, String url) {
        // Alipay's interceptor is tried first. When it takes the URL, its return URL is loaded
        // later on the UI thread and nothing else happens here.
        PayTask task = new PayTask(activity);
        boolean handled = task.payInterceptorWithUrl(url, true, h5PayResultModel -> {
            final String returnUrl = h5PayResultModel.getReturnUrl();
            if (!TextUtils.isEmpty(returnUrl)) {
                Echo.INSTANCE.web_url("ali pay response, url:%s", returnUrl);
                activity.runOnUiThread(() -> webView.loadUrl(returnUrl));
            }
        });
        if (handled) {
            Echo.INSTANCE.web_url("ali pay blocked, url:%s", url);
            return;
        }
        // A URL ending in /exit.html closes the screen.
        if (url.endsWith("/exit.html")) {
            finish();
        } else if (url.startsWith("tel:")) {
            // tel: links open the dialer, and the current page is reloaded.
            startActivity(new Intent("android.intent.action.DIAL", Uri.parse(url)));
            Echo.INSTANCE.web_url("webview reload");
            webView.reload();
        } else if (url.startsWith("alipays://")) {
            Echo.INSTANCE.web_url("alipays, not load");
        } else {
            Echo.INSTANCE.web_url("load not alipays");
            webView.loadUrl(url);
        }
    }

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            // Only debug builds have the progress bar. It is hidden at 100 and shown again with
            // the current value whenever progress restarts below 100.
            if (ConfigKt.isDebug()) {
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (mProgressBar.getVisibility() == View.GONE) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                    mProgressBar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(webView, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Returning true tells the WebView the app shows the dialog itself and will resolve
            // result through alertDialog.
            alertDialog(message, result);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            alertDialog(message, result);
            return true;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }
    };
}
