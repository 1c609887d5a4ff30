/*
 * Shows the description of an available app version with a confirm control and, unless the update
 * is forced, a cancel control. It uses the version info cached in AppManager, or fetches it first
 * behind a loading indicator and closes if none comes back. Confirming returns RESULT_OK to the
 * caller.
 */
package cn.norrozo.rrt.ui.tab;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AppInfoContent;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.AppManager;
import cn.norrozo.v1.ui.R;

public class NoticeUpdateActivity extends BaseActivity {

    private AppInfoContent appInfoContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        appInfoContent = AppManager.INSTANCE.currentVersionInfo();
        checkUpdate();
    }

    /**
     * Runs again from the fetch callback once info arrives, so the second pass always takes the
     * first branch.
     */
    private void checkUpdate() {
        if (null != appInfoContent) {
            ((TextView) findViewById(R.id.update_apk_content)).setText(appInfoContent.description);
            View cancel = findViewById(R.id.update_apk_cancel);
            cancel.setVisibility(appInfoContent.forceUpdate ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(onClickListener);
            findViewById(R.id.update_apk_ensure).setOnClickListener(onClickListener);
        } else {
            startLoading();
            AppManager.INSTANCE.checkVersionInfo(activity, (info) -> {
                cancelLoading();
                if (null != info) {
                    appInfoContent = info;
                    checkUpdate();
                } else {
                    finish();
                }
            });
        }
    }

    private View.OnClickListener onClickListener = view -> {
        // Cancel goes through onBackPressed so the forced-update rule applies there too.
        if (R.id.update_apk_cancel == view.getId()) {//取消
            onBackPressed();
        } else {//确定
            setResult(RESULT_OK);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // On a forced update, back does nothing except show the info's message.
        if (null != appInfoContent && appInfoContent.forceUpdate) {
            toast(appInfoContent.message);
        } else {
            super.onBackPressed();
        }
    }
}
