/*
 * Opens a fixed page in a WebView with JavaScript, DOM storage, database, wide viewport, file
 * access and zoom enabled, and on-screen zoom controls hidden. Its client logs each page-start URL
 * and calls cancelLoading when a page finishes. On API 23 and later, load errors go to the older
 * error callback, whose body is empty, so they are neither shown nor logged.
 */
package cn.norrozo.rrt.ui.desk;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.v1.ui.R;

public class WebTestActivity extends BaseActivity {

    protected WebView webView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_test);

        webView = (WebView) findViewById(R.id.wv_web);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 设置可 支持缩放
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setDomStorageEnabled(true);
        set.setDatabaseEnabled(true);
        set.setUseWideViewPort(true);
        set.setAllowFileAccess(true);
        set.setBuiltInZoomControls(false);
        set.setSupportZoom(true);
    
        // The client is attached before loadUrl so the first page's start and finish callbacks
        // reach it.
        webView.setWebViewClient(webViewClient);
          webView.loadUrl("https://baidu.com");

    }
    
    private WebViewClient webViewClient = new WebViewClient() {

        @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Echo.web_url(url);
        }

        @Override public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            cancelLoading();
        }

        @Override public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // This overload is only called on API 23 and later; converting the description and URL
            // to strings lets both overloads share one handler.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    };

}
