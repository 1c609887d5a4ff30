package cn.norrozo.rrt.ui.setting;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AppInfoContent;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.AppManager;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.tab.NoticeUpdateActivity;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import java.util.Calendar;

public class AboutAPPActivity extends BaseActivity {

    private TextView version;
    /**
     * Guards against opening the update screen twice before it returns, for example after two
     * quick update taps; it is cleared in onActivityResult.
     */
    boolean updateNotified;

    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = false;
        setContentView(R.layout.set_about);
        TextView aboutCopyRight = (TextView) findViewById(R.id.about_copyright_statement);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(TimeUtils.now());
        aboutCopyRight.setText(StringUtils.format(getString(R.string.copyright_statement), calendar.get(Calendar.YEAR)));
        setMyTitle("关于");
        addScreenStat("关于");

        version = (TextView) findViewById(R.id.tv_aboutyj_version);
        findViewById(R.id.about_function).setOnClickListener(this);
        findViewById(R.id.about_update).setOnClickListener(this);
        version.setText(Tools.getPackageInfo(this).versionName);
    }

    /**
     * Shows the description of the version info cached in AppManager, or a fixed placeholder text
     * when none is cached.
     */
    private void introduction() {
        View view = getLayoutInflater().inflate(R.layout.dialog_update_apk, null);
        final Dialog dialog = new Dialog(activity, R.style.MyDialog);

        String content = "暂无描述";
        AppInfoContent appInfoContent = AppManager.INSTANCE.currentVersionInfo();
        if (appInfoContent != null) {
            content = appInfoContent.description;
        }
        TextView tv = (TextView) view.findViewById(R.id.update_apk_content);
        tv.setText(content);
        // Hides the update buttons and shows only the acknowledge button. Because the dialog is
        // not cancelable, that button is its only way to close.
        view.findViewById(R.id.layout_update_apk_button).setVisibility(View.GONE);
        view.findViewById(R.id.update_apk_know).setVisibility(View.VISIBLE);
        view.findViewById(R.id.update_apk_know).setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCode.Dialog) {
            // Cleared whatever the result, so a later check can open the update screen again.
            updateNotified = false;
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_function) {
            introduction();
        } else if (id == R.id.about_update) {
            toast("正在检查是否有新版本");
            // The callback ignores the data it receives; checkLatestApk reads the version info
            // back from AppManager instead.
            AppManager.INSTANCE.checkVersionInfo(activity, data -> {
                checkPermissions();
            });
        }
    }

    @Override
    protected void checkPermissions() {
        super.checkPermissions();
        checkStoragePermission();

        // Reads storagePermitted after checkStoragePermission has run. When it is false, only the
        // permission request is made here and no version comparison happens.
        if (!storagePermitted) {
            requestStoragePermission();
        } else {
            checkLatestApk();
        }
    }

    void checkLatestApk() {
        AppInfoContent currentVersionInfo = AppManager.INSTANCE.currentVersionInfo();
        if (currentVersionInfo != null) {
            // Compares the server's version code with the installed one; with 12 against 11 this
            // is true, and with equal codes the user is told the app is current.
            boolean newVersion = currentVersionInfo.versioncode > Tools.getVersion(activity);

            if (newVersion) {
                if (!updateNotified) {
                    updateNotified = true;
                    Intent intent = new Intent(activity, NoticeUpdateActivity.class)
                            .putExtra("data", currentVersionInfo);
                    startActivityForResult(intent, RequestCode.Dialog);
                }
            } else {
                toast("已是最新版本");
            }
        } else {
            toast("获取更新信息失败");
        }
    }
}
