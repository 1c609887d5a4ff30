/*
 * Shows a popup of share buttons and sends a title, text, link and image to a WeChat chat or
 * moments through ShareTools. The constructor builds the button grid from the parallel drawableRes
 * and stringRes arrays, and one of the init overloads must fill the share data before a button is
 * pressed. Each button's view id is its drawable id, which is how onClick tells the targets apart;
 * every click then dismisses the popup.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.ShareTools;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 微信分享
 */
public class ShareWechatPopup extends BasePopupPanel implements View.OnClickListener {

    private BaseActivity context;
    private ShareTools shareTools;

    private String shareUrl, imageUrl, title, content;
    private int imageRid;

    public ShareWechatPopup(BaseActivity context, View v, int width, int height, int animationStyle) {
        // Field initializers such as drawableRes run after super returns and before this body, so
        // initView sees the arrays filled.
        super(v, width, height, animationStyle, true);
        this.context = context;
        if (shareTools == null) {
            shareTools = new ShareTools(context);
        }
        initView();
    }

    /**
     * Resource-image form: clears imageUrl so onClick falls through to imageRid. A null or empty
     * title becomes an empty string; content and shareUrl are stored as given.
     */
    public void init(String title, String content, String shareUrl, int imageRid) {
        this.title = TextUtils.isEmpty(title) ? "" : title;
        this.content = content;
        this.shareUrl = shareUrl;
        this.imageRid = imageRid;
        this.imageUrl = null;
    }

    /**
     * URL-image form: imageRid is left as it was, so if imageUrl is empty a resource id from an
     * earlier init call is still used.
     */
    public void init(String title, String content, String shareUrl, String imageUrl) {
        this.title = TextUtils.isEmpty(title) ? "" : title;
        this.content = content;
        this.shareUrl = shareUrl;
        this.imageUrl = imageUrl;
    }

    /**
     * Changes only the link, keeping title, text and image from the last init.
     */
    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * 初始化
     */
    private void initView() {
        popupPanel.findViewById(R.id.cancel_add).setOnClickListener(this);
        LinearLayout share = (LinearLayout) popupPanel.findViewById(R.id.share_linear);
        initShareView(share);
    }

    /**
     * 数据
     */
    private int[] drawableRes = new int[]{R.drawable.share_wechat, R.drawable.share_wx_friend};
    /**
     * Must stay the same length as drawableRes; entry i of each array describes the same button.
     */
    private int[] stringRes = new int[]{R.string.share_wechat, R.string.share_friend};
    /**
     * Buttons per row; a new row starts whenever the index is a multiple of this.
     */
    private int columnNum = 2;

    /**
     * 初始化分享数据
     */
    private void initShareView(LinearLayout layout) {
        int count = drawableRes.length;
        LinearLayout horizontalLayout = null;
        int skipY = DensityUtil.dip2px(context, 8);
        int skip = DensityUtil.dip2px(context, 15);
        int textColor = context.getResources().getColor(R.color.text_black);
        int w = ViewTool.reckonItemWidth(context, 0, 3, skip, skip);
        for (int i = 0; i < count; i++) {
            // Index 0 always starts a row, so horizontalLayout is set before the first addView;
            // with two buttons and two columns there is one row.
            if (i % columnNum == 0) {
                horizontalLayout = new LinearLayout(context);
                horizontalLayout.setPadding(skipY, skipY, skipY, skipY);
                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                horizontalLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                horizontalLayout.setLayoutParams(laParams);
                layout.addView(horizontalLayout);
            }
            TextView itemText = new TextView(context);
            // The drawable id doubles as the view id, which onClick compares against.
            itemText.setId(drawableRes[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemText.setLayoutParams(layoutParams);
            itemText.setPadding(skipY, skipY, skipY, skipY);
            // Places the icon above the label.
            itemText.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes[i], 0, 0);
            itemText.setCompoundDrawablePadding(DensityUtil.dip2px(context, 10));
            itemText.setGravity(Gravity.CENTER_HORIZONTAL);
            itemText.setText(context.getString(stringRes[i]));
            itemText.setTextColor(textColor);
            itemText.setTextSize(14);
            itemText.setOnClickListener(this);
            horizontalLayout.addView(itemText);
        }
    }

    /**
     * Every click, cancel included, dismisses the popup. With no imageUrl, the image comes from
     * imageRid if set, else falls back to a bundled icon.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel skips sharing and only dismisses.
        if (id != R.id.cancel_add) {
            UMImage umImage = null;
            if (!TextUtils.isEmpty(imageUrl)) {
                umImage = new UMImage(context, imageUrl);
            } else if (imageRid != 0) {
                umImage = new UMImage(context, imageRid);
            }
            // share_wx_friend maps to WEIXIN_CIRCLE, the moments feed, and share_wechat to a
            // WEIXIN chat; with no imageUrl and imageRid 0, both send icon_share_wechat.
            if (id == R.drawable.share_wx_friend) {
                UMImage uMImage = umImage == null ? new UMImage(context, R.drawable.icon_share_wechat) : umImage;
                shareTools.directShare(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, shareUrl, uMImage);
            } else if (id == R.drawable.share_wechat) {
                UMImage uMImage = umImage == null ? new UMImage(context, R.drawable.icon_share_wechat) : umImage;
                shareTools.directShare(SHARE_MEDIA.WEIXIN, title, content, shareUrl, uMImage);
            } else if (id == R.drawable.share_zone) {
                UMImage uMImage = umImage == null ? new UMImage(context, R.drawable.app_icon) : umImage;
                shareTools.directShare(SHARE_MEDIA.QZONE, title, content, shareUrl, uMImage);
            } else if (id == R.drawable.share_microblog) {
                UMImage uMImage = umImage == null ? new UMImage(context, R.drawable.app_icon) : umImage;
                shareTools.directShare(SHARE_MEDIA.SINA, title, content, shareUrl, uMImage);
            } else if (id == R.drawable.copy_link) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(shareUrl);
                context.toast("已复制链接到剪切板");
            }
        }
        dismiss();
    }
}
