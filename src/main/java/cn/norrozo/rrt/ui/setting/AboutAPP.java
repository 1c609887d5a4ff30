/*
 * Shows the installed version name, a stored feature description and an update check. initData
 * loads the description and download URL saved by an earlier check. The update button runs
 * CheckVersionTask on a background thread with the handler. The handler then compares the stored
 * update JSON with the installed versionCode and either reports that the app is current or opens
 * an update dialog whose button starts the download service.
 */
package cn.norrozo.rrt.ui.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import cn.norrozo.rrt.data.task.CheckVersionTask;
import cn.norrozo.rrt.service.DownLoadNewVersionService;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.UpdateApkDialog;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 * 
 */
public class AboutAPP extends BaseUMActivity {
    private MyTitler myTitler;
    private TextView version;
    /**
     * Fallback text shown by the description dialog when initData finds no usable stored version
     * data.
     */
    private String description="暂无描述！";
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Created during construction on the main thread, so handleMessage runs on that thread's
     * looper and can show toasts and dialogs even though the check runs on another thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                String string = SharedPreferences.getVersionUpdate(AboutAPP.this);
                // An empty stored update string means there is no update data, so it is reported
                // as already current.
                if ("".equals(string)) {
                    Toast.showShortToast(AboutAPP.this, "已是最新版本");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        if (jsonObject.has("versioncode")) {
                            int code = jsonObject.getInt("versioncode");
                            PackageInfo packageInfo = Tools.getPackageInfo(AboutAPP.this);
                            int oldVersion = packageInfo.versionCode;
                            // Example: a stored versioncode of 12 against an installed 11 opens
                            // the dialog, while 11 against 11 reports current. A newer code
                            // without both description and url shows nothing, as does JSON that
                            // lacks versioncode.
                            if (code > oldVersion) {
                                if (jsonObject != null && jsonObject.has("description") && jsonObject.has("url")) {
                                    ShareValueUtils.putVersionUrl(AboutAPP.this, jsonObject.getString("url"));
                                    showDescription(jsonObject.getString("description"));
                                }
                            } else {
                                Toast.showShortToast(AboutAPP.this, "已是最新版本");
                            }
                        }
                    } catch (JSONException e) {
                        Toast.showShortToast(AboutAPP.this, "检测失败！");
                        e.printStackTrace();
                    }
                }
            }
        };
    };

    /**
     * initData runs before the version label is set, so the description is loaded before any click
     * can arrive.
     */
    protected void onCreate() {
        setContentView(R.layout.set_about);
        myTitler = (MyTitler) findViewById(R.id.about_title);
        myTitler.setTextViewText("关于");
        myTitler.setOnBackListener(this);
        version = (TextView) findViewById(R.id.tv_aboutyj_version);
        findViewById(R.id.about_function).setOnClickListener(this);
        findViewById(R.id.about_update).setOnClickListener(this);
        initData();
        PackageInfo information = Tools.getPackageInfo(this);
        version.setText(information.versionName);
    }

    /**
     * Uses the description field loaded by initData and passes mode 1. Its button opens
     * DownloadApkDialogActivity.
     */
    private void showDescription() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_update_apk, null);
        UpdateApkDialog updateApkDialog=new UpdateApkDialog(contentView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,description,1 );
        updateApkDialog.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AboutAPP.this, DownloadApkDialogActivity.class));
            }
        });
        if (updateApkDialog.isShowing()) {
            updateApkDialog.dismiss();
        } else {
            updateApkDialog.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Passes mode 0 with the freshly checked description. Its button starts
     * DownLoadNewVersionService directly.
     */
    private void showDescription(String description) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_update_apk, null);
        UpdateApkDialog updateApkDialog=new UpdateApkDialog(contentView,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,description,0 );
        updateApkDialog.setListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                Intent it = new Intent(AboutAPP.this, DownLoadNewVersionService.class);
                startService(it);
            }
        });
        if (updateApkDialog.isShowing()) {
            updateApkDialog.dismiss();
        } else {
            updateApkDialog.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Reads the version JSON from an earlier check. Any JSONException, including a missing
     * description or url, is swallowed, and the description keeps whatever value was already
     * assigned.
     */
    private void initData() {
        String string = SharedPreferences.getVersionOld(this);
        if (!"".equals(string)) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                if (jsonObject.has("versioncode")) {
                    description = jsonObject.getString("description");
                    // Turns each "</ br>" marker into a blank line; for example, "a</ br>b"
                    // becomes "a" and "b" separated by two newlines.
                    description = description.replaceAll("</ br>", "\n\n");
                    ShareValueUtils.putVersionUrl(AboutAPP.this, jsonObject.getString("url"));
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this); // 友盟统计
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this); // 友盟统计
    }

    /**
     * The description button only shows stored text. The update button starts a fresh check, and
     * its result arrives later through the handler.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.about_function) {// 详细介绍的点击事件
            showDescription();
        } else if (id == R.id.about_update) {// 版本更新的点击事件
            Toast.showShortToast(AboutAPP.this, "正在检查是否有新版本");
            CheckVersionTask taskvt = new CheckVersionTask(handler, this);
            new Thread(taskvt).start();
        }

    };
}
