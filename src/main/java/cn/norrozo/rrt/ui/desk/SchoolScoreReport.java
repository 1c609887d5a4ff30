/*
 * Hosts the web page given by the "url" extra in a WebView and carries the signed-in user's token
 * into it as a "userinfo_v1" cookie. webViewClient keeps every link navigation inside this view
 * and closes the screen on a link ending in "/exit.html". For microblog links on the start page's
 * domain, it also adds the token as a cookie and as a query value. fileWebChromeClient answers
 * page file inputs through an album-or-camera dialog whose result comes back in onActivityResult,
 * and it shows JavaScript alerts and confirms as native dialogs. The back key and title bar clicks
 * step back in the page history before closing.
 */
package cn.norrozo.rrt.ui.desk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.FileWebChromeClient;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.dialog.ChoiceDialog;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.v1.ui.R;

import java.io.File;

public class SchoolScoreReport extends BaseUMActivity {
    private MyTitler myTitler;
    private WebView webView;
    /**
     * Empty when no user is signed in, so the cookie is then sent as "userinfo_v1=" with no value.
     */
    private String token = "";
    /**
     * Pending file-input callback from the page; showDialog sets it, and it is cleared once
     * answered so each request gets one reply.
     */
    private ValueCallback<Uri> mUploadMessage;
    private CameraUtils cameraUtils;
    public static final String INTENT_PARAMS_SHOW_HEADER = "is_show_header";
    /**
     * True hides the title bar even when a title extra is given.
     */
    private boolean isShowHeader = false;

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Because this method always returns true, the WebView never navigates on its own: it
            // either finishes the screen or loads the url itself.
            if (url.endsWith("/exit.html")) {
                finish();
            } else {
                if (isMicroblogUrl(url)) {
                    // Same cookie setup as onCreate, repeated for the target url so the token
                    // reaches each allowed host; session cookies are removed first.
                    CookieSyncManager.createInstance(SchoolScoreReport.this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.removeSessionCookie();// 移除
                    cookieManager.setCookie(url, "userinfo_v1=" + token);
                    CookieSyncManager.getInstance().sync();

                    // The token is also appended unless the url already contains "token" anywhere,
                    // e.g. ".../page?id=3" becomes ".../page?id=3&token=" followed by the token.
                    if (!url.contains("token"))
                        url = url + "&token=" + token;
                }
                view.loadUrl(url);
            }
            return true;
        }

    };
    // UrlConst.microblog is a path word, not a host: the token goes only to hosts of the domain of
    // the page this screen opened, e.g. any *.platform.example after www.platform.example/...
    private boolean isMicroblogUrl(String url) {
        String host = Uri.parse(url).getHost();
        String home = Uri.parse(getIntent().getStringExtra("url")).getHost();
        // A url without a parseable host never gets the token.
        if (host == null || home == null)
            return false;
        // For home "m.school.edu" the last dot is at 8 and the dot before it at 1, so the domain
        // is "school.edu". Host "x.school.edu" gives ".x.school.edu", which ends with
        // ".school.edu", while "myschool.edu" gives ".myschool.edu", which does not. A home with
        // one dot or none keeps the whole host.
        String domain = home.substring(home.lastIndexOf('.', home.lastIndexOf('.') - 1) + 1);
        return ("." + host).endsWith("." + domain) && url.contains(UrlConst.microblog);
    }

    private FileWebChromeClient fileWebChromeClient = new FileWebChromeClient() {

        // All three chooser forms ignore the accept type and capture and open the same dialog.
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            showDialog(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            showDialog(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {

            showDialog(uploadMsg);
        }


        // Returning true tells the WebView that the dialog is handled here; the page waits until
        // result is confirmed or cancelled.
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            alertDialog(message, result);
            return true;
        }

        // Confirms share the alert dialog, so OK makes the page's confirm return true, and Cancel
        // or dismissing with back makes it return false.
        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   final JsResult result) {
            alertDialog(message, result);
            return true;
        }
    };

    @Override
    protected void onCreate() {
        setContentView(R.layout.school_score_report);
        UserModel userModel = MyApplication.getInstance().getCurrentUser();
        if (userModel != null)
            token = userModel.getToken();
        myTitler = (MyTitler) findViewById(R.id.mytitler_school_score_report);
        if (getIntent().hasExtra("title"))
            myTitler.setTextViewText(getIntent().getStringExtra("title"));
        else
            myTitler.setVisibility(View.GONE);
        isShowHeader = getIntent().getBooleanExtra(INTENT_PARAMS_SHOW_HEADER, false);
        myTitler.setOnclickListener(onClick);
        webView = (WebView) findViewById(R.id.school_score_report);
        // JavaScript is on for the page, and file access lets the WebView load local file URLs.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        String url = getIntent().getStringExtra("url");
        if (isShowHeader) {
            myTitler.setVisibility(View.GONE);
        }
        webView.loadUrl(url);
        // The start url gets the token cookie after its load is requested; session cookies from
        // earlier pages are removed first.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();// 移除
        cookieManager.setCookie(url, "userinfo_v1=" + token);
        CookieSyncManager.getInstance().sync();

        // webViewClient handles only navigations the page itself starts; loadUrl calls made by
        // this code do not pass through shouldOverrideUrlLoading.
        webView.setWebChromeClient(fileWebChromeClient);
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 18: picked from album, 16: taken with the camera
        if (requestCode == 18) {
            // A null reply, sent when the pick is cancelled or returns no intent, tells the page
            // that no file was chosen; the callback is then dropped so it is answered only once.
            if (mUploadMessage != null) {
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == CameraUtils.REQUEST_CAMERA
                && null != mUploadMessage) {
            // Reads the capture target from the same CameraUtils that showDialog built. A
            // zero-length file is deleted and reported as null, as is a cancelled capture or a
            // missing file.
            File file = cameraUtils.file;
            if (file.exists() && file.length() == 0) {
                file.delete();
                file = null;
            }
            Uri result = file == null || resultCode != RESULT_OK || !file.exists() ? null : Uri.fromFile(file);
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

    }

    public void showDialog(ValueCallback<Uri> uploadMsg) {
        // Stored so onActivityResult or the cancel listener can answer the page later.
        mUploadMessage = uploadMsg;
        final CameraUtils cameraUtils = getCameraUtils();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        ChoiceDialog choiceDialog = new ChoiceDialog(this,
                getResources().getStringArray(R.array.cameras));
        // The dialog is 90% of the screen width, e.g. 972 px on a 1080 px wide display.
        choiceDialog.setWidth((int) (dm.widthPixels * 0.9));
        choiceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling still answers with null, so the page's file input is not left
                // waiting.
                mUploadMessage.onReceiveValue(null);

            }
        });
        choiceDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row 0 opens the album and row 1 the camera; other rows start nothing.
                choiceImage(cameraUtils, position);
            }

        });
        choiceDialog.showDialog();
    }


    private CameraUtils getCameraUtils() {
        // One instance per screen, so the camera file read in onActivityResult is the one the
        // camera was started with.
        if (cameraUtils == null) {
            cameraUtils = new CameraUtils(SchoolScoreReport.this);
        }
        return cameraUtils;
    }

    /**
     * 选择图片
     */
    private void choiceImage(CameraUtils cameraUtils, int type) {
        if (type == 0) {
            cameraUtils.album();
        } else if (type == 1) {
            cameraUtils.camera();
        }
    }


    private void alertDialog(String message, final JsResult result) {
        // Alerts get both OK and Cancel buttons too; dismissing with back cancels the result, so
        // the page always resumes.
        new AlertDialog.Builder(SchoolScoreReport.this)
                .setMessage(message)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .setPositiveButton(android.R.string.ok,
                        new AlertDialog.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                result.confirm();
                            }
                        }).setNegativeButton(android.R.string.cancel,
                new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        result.cancel();
                    }
                }).create().show();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history and only leaves the screen when there is no page to go
        // back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Title bar clicks follow the same rule as the back key.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        }
    };
}
