/*
 * Shows a web item taken from the launching intent and adds a title-bar menu button that drops
 * down a popup of actions. The item's url is copied into globalUrl. The popup always offers share,
 * and offers download only when the item has a non-empty downloadUrl. Download goes through
 * checkPermissions, which either starts the transfer on a background IO thread or asks for storage
 * permission. The result comes back on the main thread as a dialog showing the saved path or as a
 * failure toast. webItem must be set in onCreate before any popup or download code reads it.
 */
package cn.norrozo.rrt.ui.desk;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.transfer.WebItem;
import cn.norrozo.rrt.ui.widget.BasePopupPanel;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.v1.ui.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WebResourceActivity extends WebBaseActivity {

    private WebItem webItem;

    private Popup popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry a WebItem under the key "data"; without it webItem is null and the
        // next line throws.
        webItem = (WebItem) getIntent().getSerializableExtra( "data" );
        globalUrl = webItem.url;

        setMyTitle("详情");

        // The popup is inflated on the first tap and reused afterwards; if it is already visible
        // it is dismissed, then shown again under the right title image with a vertical offset of
        // -30.
        myTitle.setRightAction(R.drawable.dec_title_log_menu, () -> {
            if (popup == null) {
                View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_space, null);
                popup = new Popup(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            }
            if (popup.isShowing()) {
                popup.dismiss();
            }
            View parent = findViewById(R.id.action_right_image);
            popup.showAsDropDown(parent, 0, -30);
        });

        setCookie();
    }

    /**
     * Builds its action rows once, when constructed, so whether download appears depends on
     * webItem.downloadUrl at the first menu tap.
     */
    private class Popup extends BasePopupPanel {

        public Popup(View contentView, int width, int height, boolean focusable) {
            super(contentView, width, height, focusable);

            LinearLayout container = contentView.findViewById(R.id.container);
            // Clears whatever the inflated layout held so only the generated action rows appear.
            container.removeAllViews();

            List<Filter> items = new ArrayList<>();
            items.add(Filter.share);
            if (!TextUtils.isEmpty(webItem.downloadUrl)) {
                items.add(Filter.download);
            }

            int index = 0;
            for (Filter item : items) {
                index++;
                // A divider follows every row but the last: with share and download, share gets
                // one and download none; with share alone there is no divider.
                boolean drawFooter = index < items.size();
                fillAction(container, item, drawFooter);
            }
        }

        /**
         * All rows share this listener and are told apart by the view id that fillAction copies
         * from Filter.id; the popup is dismissed before either action runs.
         */
        private View.OnClickListener popClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                if (R.id.action_log_share == v.getId()) {
                    share(webItem.shareItem);
                }
                else if (R.id.action_download == v.getId()) {
                    checkPermissions();
                }
            }
        };

        private void fillAction(LinearLayout container, Filter filter, boolean drawFooter) {
            View child = getLayoutInflater().inflate(R.layout.item_space_filter, null);

            // This id is what popClick matches against, so each Filter's id must be one of the ids
            // checked there.
            child.setId(filter.id);
            ImageView icon = child.findViewById(R.id.icon);
            icon.setImageResource(filter.imageRid);

            TextView action = child.findViewById(R.id.label);
            action.setText(filter.label);
            action.setTextColor(getResources().getColor(R.color.gray_e));

            child.setOnClickListener(popClick);
            container.addView(child);

            if (drawFooter) {
                View view = new View(activity);
                // Full-width divider, 1dp tall.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity, 1f));
                view.setLayoutParams(params);
                view.setBackgroundColor(getResources().getColor(R.color.gray_f));
                container.addView(view);
            }
        }
    }

    /**
     * Each constant ties a menu label, the view id used to route clicks, and an icon resource.
     */
    enum Filter {
        share("分享", R.id.action_log_share, R.drawable.log_share),
        download("下载", R.id.action_download, R.drawable.menu_download);

        String label;
        int id;
        int imageRid;

        Filter(String label, int action, int imageRid) {
            this.label = label;
            this.id = action;
            this.imageRid = imageRid;
        }
    }

    @Override
    protected void checkPermissions() {
        checkStoragePermission();
        if (storagePermitted) {
            download();
        }
        else {
            requestStoragePermission();
        }
    }

    /**
     * Opens a modal dialog with the saved file path filled into its text; its confirm button only
     * dismisses it.
     */
    void noticeDownload(String filepath) {
        final Dialog settingDialog = new Dialog(activity, R.style.MyDialog);
        View layout = getLayoutInflater().inflate(R.layout.dialog_notice_download, null);

        String text = String.format("文件已保存在%s", filepath);
        TextView tv = layout.findViewById(R.id.content);
        tv.setText(text);

        layout.findViewById(R.id.action_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
            }
        });

        settingDialog.setContentView(layout);

        showDialog(settingDialog);
    }

    /**
     * The download runs on the IO scheduler and its result is delivered on the main thread, so the
     * loading indicator, toast and dialog are touched only from the UI thread. A returned file
     * that fails isFileValid and a thrown error end in the same failure toast, and both cancel
     * loading first.
     */
    private void download() {
        startLoading();
        Observable.fromCallable(() -> FileUtil.INSTANCE.download(webItem.downloadUrl, FileUtil.INSTANCE.userDownloadPath()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                            cancelLoading();
                            if (FileUtil.INSTANCE.isFileValid(file)) {
                                noticeDownload(file.getAbsolutePath());
                            }
                            else {
                                toast("文件下载失败");
                            }
                        },
                        throwable -> {
                            cancelLoading();
                            toast("文件下载失败");
                        }
                );
    }
}
