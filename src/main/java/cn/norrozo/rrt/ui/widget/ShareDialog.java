/*
 * Builds and shows a full-width sharing sheet for one ShareItem, offering forwarding into the
 * app's class or user space, sharing to four social targets, and copying the link. The constructor
 * inflates the layout, labels each entry through item, and sizes the window to the screen minus
 * the status bar; every entry and the cancel button share one click listener. That listener routes
 * by view id to share, copy or forward, each of which returns whether the sheet should close, so a
 * failed check leaves it open.
 */
package cn.norrozo.rrt.ui.widget;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.transfer.ShareItem;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.social.DynamicArticleActivity;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.ShareTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.v1.ui.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareDialog {

    private BaseActivity activity;
    private ShareItem shareItem;
    private Dialog dialog;
    private ShareTools shareTools;

    public ShareDialog(BaseActivity activity, ShareItem shareItem) {
        Echo.INSTANCE.web_url("share:%s", shareItem);
        this.activity = activity;
        this.shareItem = shareItem;
        this.dialog = new Dialog(activity, R.style.MyDialog);
        WindowManager.LayoutParams dialogParams;
        shareTools = new ShareTools(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_share, null);
        // The forward container is made visible only when the item carries a resend payload;
        // otherwise it keeps the layout's own visibility.
        if (shareItem.resend != null){
            view.findViewById(R.id.container_forward).setVisibility(View.VISIBLE);
        }
        // popClick is a field initializer, which runs before this constructor body, so it is
        // already set when passed here and in item.
        view.findViewById(R.id.cancel).setOnClickListener(popClick);
        item(view, R.id.aclass, R.drawable.share_class, "班级空间");
        item(view, R.id.user, R.drawable.share_user, "个人空间");
        item(view, R.id.wechat, R.drawable.share_wechatt, "微信好友");
        item(view, R.id.moment, R.drawable.share_moment, "微信朋友圈");
        item(view, R.id.qzone, R.drawable.share_qzone, "QQ空间");
        item(view, R.id.weibo, R.drawable.share_weibo, "新浪微博");
        item(view, R.id.copy, R.drawable.share_copy, "复制链接");
        dialog.setContentView(view);
        // Read after setContentView; the height is the screen height less the status bar, e.g.
        // 1920 minus 72 gives 1848 px.
        dialogParams = dialog.getWindow().getAttributes();
        if (dialogParams != null) {
            dialogParams.width = DensityUtil.screenWidth;
            int statusbarHeight = ViewUtils.statusBarHeight(activity);
            dialogParams.height = DensityUtil.screenHeight - statusbarHeight;
            dialog.getWindow().setAttributes(dialogParams);
        }
    }

    /**
     * Each entry view must contain children with ids image and text; the click target is the entry
     * itself, so popClick sees the entry's id.
     */
    private void item(View view, int id, int iconRes, String text) {
        View layout = view.findViewById(id);
        layout.setOnClickListener(popClick);
        ((ImageView) layout.findViewById(R.id.image)).setImageResource(iconRes);
        ((TextView) layout.findViewById(R.id.text)).setText(text);
    }

    public void show() {
        dialog.show();
    }

    private View.OnClickListener popClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Cancel always closes; other entries close only when their handler returns true, and
            // the link checks toast and keep the dialog open when shareUrl is not a link.
            if (R.id.cancel == v.getId()) {
                dialog.dismiss();
            } else {
                boolean dismiss = false;
                if (R.id.copy == v.getId()) { //复制到剪切板
                    if (!StringUtils.isLink(shareItem.shareUrl)) {
                        activity.toast("分享链接为空");
                    } else {
                        dismiss = copy();
                    }
                } else if (R.id.wechat == v.getId() || R.id.moment == v.getId() || R.id.qzone == v.getId() || R.id.weibo == v.getId()) { //友盟分享
                    if (!StringUtils.isLink(shareItem.shareUrl)) {
                        activity.toast("分享链接为空");
                    } else {
                        dismiss = share(v.getId());
                    }
                } else if (R.id.aclass == v.getId()) { //转发到班级空间
                    dismiss = forward(new DynamicMode().setClassMode());
                } else if (R.id.user == v.getId()) { //转发到用户空间
                    dismiss = forward(new DynamicMode().setUserMode());
                }
                if (dismiss) {
                    dialog.dismiss();
                }
            }
        }
    };


    /**
     * Picks the target from the entry id and the image from imageUrl when set, else from a logo:
     * for qzone with no imageUrl the target is QZONE and the image is app_icon; for moment it is
     * WEIXIN_CIRCLE with the wechat icon. Returns false, keeping the dialog open, when weibo is
     * chosen without its client installed or when the id matches no target.
     */
    private boolean share(int id) {
        UMImage img = null;
        if (!TextUtils.isEmpty(shareItem.imageUrl)) {
            img = new UMImage(activity, shareItem.imageUrl);
        }
        int logo = R.drawable.app_icon;
        SHARE_MEDIA target = null;
        if (id == R.id.moment) {
            target = SHARE_MEDIA.WEIXIN_CIRCLE;
            logo = R.drawable.icon_share_wechat;
        } else if (id == R.id.wechat) {
            target = SHARE_MEDIA.WEIXIN;
            logo = R.drawable.icon_share_wechat;
        } else if (id == R.id.qzone) {
            target = SHARE_MEDIA.QZONE;
        } else if (id == R.id.weibo) {
            target = SHARE_MEDIA.SINA;
        }
        UMImage umImage = img != null ? img : new UMImage(activity, logo);
        boolean isPkgInstalled = Tools.isPackageInstalled("com.sina.weibo", activity.getPackageManager());
        if (target != null) {
            if (target == SHARE_MEDIA.SINA && (!isPkgInstalled)) {
                activity.toast("你还没有安装新浪微博客户端");
                return false;
            }
            shareTools.directShare(target, shareItem.title, shareItem.content, shareItem.shareUrl, umImage);
            return true;
        }
        return false;
    }


    private boolean copy() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Stores the raw URL as plain text; popClick has already checked that it is a link.
        cm.setText(shareItem.shareUrl);
        activity.toast("已复制链接到剪切板");
        return true;
    }

    /**
     * Opens the article screen with the resend payload, a fromHome flag and the chosen class or
     * user mode, and always returns true so the dialog closes once the activity is started.
     */
    private boolean forward(DynamicMode mode) {
        Intent intent = new Intent(activity, DynamicArticleActivity.class);
        intent.putExtra("resend", shareItem.resend);
        intent.putExtra("fromHome", true);
        intent.putExtra("mode", mode);
        activity.startActivity(intent);
        return true;
    }
}
