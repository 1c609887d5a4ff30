/*
 * Extends the web page screen with a share button in the title bar, shown only while the loaded
 * URL is a news detail page. Visibility is refreshed on each onPage callback. Tapping the button
 * opens a share popup under the title bar with fixed text and the current URL. Activity results
 * are passed to the Umeng SSO handler so third-party sign-in during sharing can finish, and
 * onPause reports to MobclickAgent.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.ui.widget.SharePopup;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

public class ShareWebAppActivity extends WebAppActivity {
    private TextView shareButton;
    SharePopup sharePopup;

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.class_add == v.getId()) {
                share();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置标题
        findViewById(R.id.title_share).setVisibility(View.VISIBLE);
        shareButton = (TextView)findViewById(R.id.class_add);
        // The button starts hidden until onPage reports a detail URL.
        shareButton.setVisibility(View.INVISIBLE);
        TextView titleView = (TextView) findViewById(R.id.class_title);
        shareButton.setText("分享");
        shareButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share, 0, 0, 0);
        shareButton.setCompoundDrawablePadding(DipAndPx.dip2px(this, 5));
        shareButton.setOnClickListener(onClickListener);
        // Back reuses the onClick listener inherited from WebAppActivity.
        findViewById(R.id.class_back).setOnClickListener(onClick);
        String title = getIntent().getStringExtra("share_title");
        titleView.setText(title);

    }

    @Override
    void onPage(String url) {
        super.onPage(url);
        // Re-evaluated after every page change, so moving from a detail page back to a list hides
        // the button again.
        shareButton.setVisibility(isDetails(url)?View.VISIBLE:View.INVISIBLE);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    boolean isDetails(String url) {
        // For example, ".../Details?newsId=12" matches, while a list page without that fragment
        // does not.
        return url.contains("Details?newsId=");
    }
    private void share() {
        String url = webView.getUrl();
        // Checked again here because the page may have changed since the button was last shown.
        if(isDetails(url)){
            // A popup that is still open is dismissed and dropped, so at most one share popup is
            // shown at a time.
            if(null != sharePopup && sharePopup.isShowing()){
                sharePopup.dismiss();
                sharePopup = null;
            }
            View view = getLayoutInflater().inflate(R.layout.popup_share, null);
            sharePopup = new SharePopup(this, view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.popup_filter_bottom);
            String shareContent = "教育资讯";
            sharePopup.init(shareContent, "教育资讯", url, R.drawable.share_image);
            //偏移量是基于toolsbar
            View anchor = findViewById(R.id.title_share);
            // Anchored to the title bar with zero offset, so the popup opens just below it.
            sharePopup.showAsDropDown(anchor, 0, 0);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The service is looked up by the same "share" descriptor, and the result is forwarded
        // only when a handler is registered for this requestCode.
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("share", RequestType.SOCIAL).getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
