/*
 * Test screen that loads one fixed web page into the layout's `WebView` as soon as the activity is
 * created.
 */
package cn.norrozo.rrt.ui;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import cn.norrozo.v1.ui.R;

public class TestWebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        WebView webView = (WebView) findViewById(R.id.webview_app);

        webView.loadUrl("https://cn.bing.com/");
    }
}
