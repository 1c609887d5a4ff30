/*
 * Shows one announcement passed in the intent under "announcement": its title, HTML-rendered body,
 * publish time and read count. onCreate points MyApplication.context at this activity, binds the
 * views, then fills them only if the extra exists. Without the extra the screen keeps its layout
 * defaults. The image view and the view with id announcement_content are hidden in every case.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AnnouncementModel;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.v1.ui.R;

public class AnnouncementDetail extends BaseUMActivity {
    private MyTitler titler;
    private AnnouncementModel model;
    private TextView announcementTitle;//标题
    private TextView announcementContent;//内容详情
    private TextView announcementReadNum;
    private TextView announcementPubTime;
    private ImageView announcementImage;


    @Override
    protected void onCreate() {
        setContentView(R.layout.announcement_detail);
        // MessageUtils reads this shared field to find the top activity name.
        MyApplication.context = this;
        initView();
        Intent intent = getIntent();
        if (intent.hasExtra("announcement")) {
            model = (AnnouncementModel) intent.getSerializableExtra("announcement");
            showData();
        }
    }

    private void initView() {
        titler = (MyTitler) findViewById(R.id.announcement_detial_title);
        titler.setTextViewText("公告详情");
        titler.setOnBackListener(this);
        announcementTitle = (TextView) findViewById(R.id.announcement_title);
        announcementContent = (TextView) findViewById(R.id.announcement_detial_content);
        announcementImage = (ImageView) findViewById(R.id.announcement_detail_iamge);
        announcementReadNum = (TextView) findViewById(R.id.announcement_read);
        announcementPubTime = (TextView) findViewById(R.id.announcement_time);
        findViewById(R.id.announcement_content).setVisibility(View.GONE);
    }


    /**
     * 展示数据
     */
    private void showData() {
        announcementTitle.setText(model.ArchiveTitle);
        // Html.fromHtml turns the markup in ArchiveText into styled text instead of showing raw
        // tags.
        announcementContent.setText(Html.fromHtml(model.ArchiveText));
        announcementPubTime.setText(model.PubTime);
        // A HitCount of 12, for example, shows as "阅读(12)".
        announcementReadNum.setText("阅读(" + model.HitCount + ")");
        announcementImage.setVisibility(View.GONE);
    }
}
