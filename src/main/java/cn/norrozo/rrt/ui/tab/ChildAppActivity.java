/*
 * Shows a category's background image and places one clickable, textless view for each child web
 * app over it; a tap opens that app through WebAppManager. Each child's size and position are
 * given in the background's coordinate space, bgSizeX by bgSizeY. They are scaled to the screen
 * width and to the screen height minus the status bar and 45dp.
 */
package cn.norrozo.rrt.ui.tab;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.WebApp;
import cn.norrozo.rrt.data.bean.WebAppCategory;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.WebAppManager;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.v1.ui.R;

public class ChildAppActivity extends BaseActivity {
    private WebAppCategory webCat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate so they are already in place when
        // BaseActivity's onCreate runs.
        needLogin = true;
        useSpecialBg = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_appcat);
        webCat = JasonParsons.parseToObject(getIntent().getStringExtra("json"), WebAppCategory.class);
        setMyTitle(webCat.name);


        ImageView backImageView = findViewById(R.id.image_background);
        backImageView.setImageResource(webCat.bgImageRes);

        RelativeLayout viewGroup = findViewById(R.id.body);
        int width = DensityUtil.screenWidth;
        int statusBarHeight = ViewUtils.statusBarHeight(activity);
        int dp45 = DensityUtil.dp2px(45.0F);
        int height = DensityUtil.screenHeight - statusBarHeight - dp45;
        for (final WebApp app : webCat.children) {
            TextView imageView = new TextView(activity);
            // Multiplying before dividing keeps integer precision: with a 1080px width, bgSizeX
            // 750 and sizeX 150, the view is 150*1080/750 = 216px wide. The margins below are
            // scaled the same way.
            int imageWidth = app.sizeX * width / webCat.bgSizeX;
            int imageHeight = app.sizeY * height / webCat.bgSizeY;
            RelativeLayout.LayoutParams LP = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            imageView.setLayoutParams(LP);
            imageView.setGravity(Gravity.CENTER);
            LP.leftMargin = width * app.locationX / webCat.bgSizeX;
            LP.topMargin = height * app.locationY / webCat.bgSizeY;
            imageView.setOnClickListener(v -> {
                WebAppManager.INSTANCE.open(activity, app);
            });
            viewGroup.addView(imageView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the background drawable when the screen is destroyed so the view no longer holds
        // the image.
        ImageView backImageView = findViewById(R.id.image_background);
        backImageView.setImageDrawable(null);
    }
}
