/*
 * Base for class screens that hold a classInfo and offer an invite dialog. showPop inflates one of
 * two layouts and fills three share items through fillPopItem. Each item stores the dialog in its
 * tag and shares a single listener. On click, that listener dismisses the dialog, builds an
 * invitation text from the app name, the user's role, the class id, the user's phone and the home
 * page. It then sends the text as an SMS or passes it to the Umeng ShareTools for the WEIXIN or
 * WEIXIN_CIRCLE target. Subclasses must set classInfo before an item is clicked.
 */
package cn.norrozo.rrt.ui.contact;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.notice.ClassInfo;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.ShareTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ClassBaseActivity extends BaseActivity {
    protected ClassInfo classInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
    }

    /**
     * isPrimary picks the dialog_class_invite_ layout over dialog_class_invite. Both must contain
     * the action_wechat, action_moment, action_text and action_quit views.
     */
    protected void showPop(boolean isPrimary) {
        Dialog dialog = new Dialog(activity, R.style.MyDialog);
        //引用布局
        View view = getLayoutInflater().inflate(isPrimary ? R.layout.dialog_class_invite_ : R.layout.dialog_class_invite, null);
        //pop点击的监听
        fillPopItem(dialog, view, R.id.action_wechat, R.drawable.share_wechat, "微信好友");
        fillPopItem(dialog, view, R.id.action_moment, R.drawable.class_invite_moment, "微信朋友圈");
        fillPopItem(dialog, view, R.id.action_text, R.drawable.class_invite_text, "短信邀请");
        //取消按钮
        view.findViewById(R.id.action_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Copies the current window attributes and changes only the width, so the dialog spans
        // DensityUtil.screenWidth and keeps its other window settings.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = DensityUtil.screenWidth;
        dialog.getWindow().setAttributes(params);
        showDialog(dialog);
    }

    /**
     * Stores the dialog under tag_first so the shared shareListener can dismiss the dialog that
     * owns the clicked button.
     */
    void fillPopItem(Dialog dialog, View view, int buttonId, int imageRes, String text) {
        View button = view.findViewById(buttonId);
        button.setTag(R.id.tag_first, dialog);
        button.findViewById(R.id.icon).setBackgroundResource(imageRes);
        ((TextView) button.findViewById(R.id.title)).setText(text);
        button.setOnClickListener(shareListener);
    }

    View.OnClickListener shareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((Dialog) v.getTag(R.id.tag_first)).dismiss();
            String appName = getString(cn.norrozo.v1.ui.R.string.app_name);
            UserModel user = UserManager.INSTANCE.getSignedInUser();
            // Students and parents are told the sender joined the class; any other role reads as
            // having created it.
            String createOrJoin = user.isStudent() || user.isParent() ? "加入" : "创建";
            String classId = "" + classInfo.classId;
            String myPhone = user.getPhone();
            // A null or empty phone becomes "". A valid number is wrapped in a remember-my-number
            // phrase. A non-empty invalid value is inserted as it is.
            myPhone = TextUtils.isEmpty(myPhone) ? "" : myPhone;
            myPhone = StringUtils.checkPhoneNo(myPhone) ? StringUtils.formatChina("记住我的手机号%s，", myPhone) : myPhone;
            String homePage = getString(R.string.home_page);
            String wechat = StringUtils.formatChina("我在%s%s了班级等着你的加入，班级号码是%s，%s快来下载使用吧。网址：%s", appName, createOrJoin, classId, myPhone, homePage);
            // The SMS text adds a slogan before the invitation. The WeChat variants send the same
            // invitation as the body and put the slogan in the title.
            if (R.id.action_text == v.getId()) {
                sendSms("让同一片蓝天下的孩子共享优质资源，" + wechat);
            } else {
                String moment = StringUtils.formatChina("我在%s%s了班级等着你的加入，班级号码是%s，%s快来下载使用吧。网址：%s", appName, createOrJoin, classId, myPhone, homePage);
                SHARE_MEDIA share_media = null;
                if (R.id.action_wechat == v.getId()) {
                    share_media = SHARE_MEDIA.WEIXIN;
                } else if (R.id.action_moment == v.getId()) {
                    share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                }
                // share_media stays null for any button other than the two WeChat items, and then
                // nothing is shared.
                if (share_media != null) {
                    UMImage umImage = new UMImage(activity, R.drawable.share_image);
                    ShareTools shareTools = new ShareTools(activity);
                    shareTools.directShare(share_media, "让同一片蓝天下的孩子共享优质资源", moment, homePage, umImage);
                }
            }
        }
    };

    void sendSms(String sms) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The "sms:" URI has no recipient, so the user chooses one in the messaging app with the
        // body prefilled.
        intent.setData(Uri.parse("sms:"));
        intent.putExtra("sms_body", sms);
        startActivity(intent);

    }
}
