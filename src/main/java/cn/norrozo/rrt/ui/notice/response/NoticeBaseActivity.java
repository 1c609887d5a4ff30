/*
 * Base activity for the notice screens, giving them a required login, a helper that resizes the
 * title bar's right-hand image, and a file opener. The helper must run after the layout holding
 * action_right_image has been set. Otherwise findViewById returns null and the padding call fails.
 */
package cn.norrozo.rrt.ui.notice.response;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

public class NoticeBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class's
        // onCreate runs.
        needLogin = true;
        super.onCreate(savedInstanceState);
    }

    /**
     * 调整右上角图标的大小和位置
     */
    protected void moveIcon() {
        // The view is 45dp square with 12dp padding on each side, so the image itself is drawn in
        // 45 - 2 * 12 = 21dp.
        int iconWH = DensityUtil.dip2px(activity, 45);
        RelativeLayout.LayoutParams rightPrams = new RelativeLayout.LayoutParams(iconWH, iconWH);
        rightPrams.rightMargin = DensityUtil.dip2px(activity, 8);
        rightPrams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        View rightImg = findViewById(R.id.action_right_image);
        int padding = DensityUtil.dip2px(activity, 12);
        rightImg.setPadding(padding, padding, padding, padding);
        rightImg.setLayoutParams(rightPrams);
    }

    public void openFile(String src, String mimeType) {
        // The source is first mapped to a path by StringUtils.nmapiFilePath, and only that mapped
        // path reaches docPreview.
        String filePath = StringUtils.nmapiFilePath(src);
        docPreview(filePath);
    }
}
