/*
 * Adds a share button to WebActivity's title bar that is visible only while the loaded page URL
 * contains "Details?newsId=". Tapping it opens a SharePopup for the current URL under the title
 * bar. onActivityResult passes login results to the UMeng social SSO handler for that request
 * code. The title text comes from the "share_title" extra.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.norrozo.rrt.ui.widget.SharePopup;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

public class ShareWebActivity extends WebActivity {

    private TextView shareButton;

    @Override
    protected void onCreate() {
        super.onCreate();

        // The share area is shown, but the button inside it stays invisible until onPage sees a
        // detail URL.
        findViewById(R.id.title_share).setVisibility(View.VISIBLE);
        shareButton = (TextView) findViewById(R.id.class_add);
        shareButton.setVisibility(View.INVISIBLE);

        TextView  title = (TextView) findViewById(R.id.class_title);
        shareButton.setText("分享");
        shareButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share, 0, 0, 0);
        shareButton.setCompoundDrawablePadding(DipAndPx.dip2px(this, 5));
        shareButton.setOnClickListener(onClickListener);
        // The back control uses a listener field declared in the parent activity.
        findViewById(R.id.class_back).setOnClickListener(onClick);

        String  titleS=getIntent().getStringExtra("share_title");
        title.setText(titleS);

    }

    @Override
    void onPage(String url) {
        super.onPage(url);
        shareButton.setVisibility(isDetails(url) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the UMeng analytics agent after the parent's own pause handling.
        MobclickAgent.onPause(this);
    }

    boolean isDetails(String url) {
        // A plain substring test, so any URL containing "Details?newsId=" counts as a detail page.
        return url.contains("Details?newsId=");
    }

    SharePopup sharePopup;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.class_add == v.getId()) share();
        }
    };

    private void share() {

        // The URL is checked again at tap time because the page may have changed since the button
        // was shown.
        final String url = webView.getUrl();
        if (isDetails(url)) {
            // Any popup that is still showing is dismissed first, so only one share popup is open
            // at a time.
            if (sharePopup != null && sharePopup.isShowing()) {
                sharePopup.dismiss();
                sharePopup = null;
            }
            View view = getLayoutInflater().inflate(R.layout.popup_share, null);
            sharePopup = new SharePopup(this, view, WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FILL_PARENT, R.style.popup_filter_bottom);

            // Title and description are fixed text; only the URL changes between shares.
            sharePopup.init("教育资讯", "教育资讯", url, R.drawable.share_image);
            View title = findViewById(R.id.title_share);
            sharePopup.showAsDropDown(title, 0, 0);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Looks up the shared "share" social service and the SSO handler for this request code;
        // results from other requests find no handler and are ignored.
        UMSocialService mController = UMServiceFactory.getUMSocialService("share", RequestType.SOCIAL);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }


}
