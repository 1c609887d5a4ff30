/*
 * Shows the signed-in user's QR code, which encodes their numeric id as text with a logo in the
 * centre, along with their avatar, their name with role, and their school name. A button opens the
 * new-friends screen. needLogin is true because both setAvatar and qrCode read the signed-in user
 * from UserManager.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.contact.NewFriendsActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.QRCodeFactory;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

/**
 * My QR Code
 */
public class MyQRCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_my_qr_code);
        setMyTitle("我的二维码");
        addScreenStat("我的二维码");
        myTitle.setBackground(android.R.color.transparent);
        findViewById(R.id.click_friend).setOnClickListener(onClickListener);
        qrCode();
        setAvatar();
    }

    public void setAvatar() {
        ImageView imageView = (ImageView) findViewById(R.id.avatar);
        // The 50 dp avatar size is converted to pixels for the current screen density before it is
        // handed to the loader.
        int pr = DensityUtil.dip2px(activity, 50.0F);
        GlideTools.myAvatar(glide, imageView, pr);
        TextView contact = (TextView) findViewById(R.id.name);
        TextView classTitle = (TextView) findViewById(R.id.label_info);
        UserModel user = UserManager.INSTANCE.getSignedInUser();
        // Produces text such as "name (role)".
        contact.setText(StringUtils.formatChina("%s (%s)", user.getUsername(), user.getUserRoleName()));
        classTitle.setText(user.getSchoolname());
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.click_friend == v.getId()) {
                seeFriends();
            }
        }
    };

    void seeFriends() {
        startActivity(new Intent(this, NewFriendsActivity.class));
    }

    void qrCode() {
        // The QR side is five sixths of the screen width in pixels, truncated to an int; for
        // example, a width of 1080 gives 900.
        double width = ((double) DensityUtil.screenWidth) * 5 / 6;
        int qrWidth = (int) width;
        Drawable drawable = getResources().getDrawable(R.drawable.scan_app);
        // The cast requires scan_app to be a bitmap drawable; a vector or shape resource would
        // fail here.
        Bitmap logo = ((BitmapDrawable) drawable).getBitmap();
        Bitmap qr = QRCodeFactory.createCode(qrWidth, "" + UserManager.INSTANCE.getMyId(), logo);
        ImageView img = (ImageView) findViewById(R.id.qr_code);
        // The view is forced square at the same size that the code was generated at, so its bounds
        // match the bitmap.
        img.getLayoutParams().width = qrWidth;
        img.getLayoutParams().height = qrWidth;
        img.setImageBitmap(qr);
    }
}
