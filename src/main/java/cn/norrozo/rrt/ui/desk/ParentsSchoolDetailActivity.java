/*
 * Shows a parent-school article passed as the serializable "data" extra: its title, time, lead,
 * HTML body and an image. The image URL is UrlConst.Prefix_Custom_App followed by the article's
 * image path. A share button sends the title, lead and body as plain text through a chooser, and
 * analytics sessions are opened in onResume and closed in onPause.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ParentsSchool;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

/**
 * 家长学堂详情
 */
public class ParentsSchoolDetailActivity extends BaseUMActivity {
    private MyTitler myTitler;
    private TextView title;
    private TextView time;
    private TextView simpleintra;
    private TextView content;
    private ImageView img;
    private TextView share;
    private String shareContent;

    private ParentsSchool data;

    private ImageLoadUtil util;

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onCreate() {
        // The layout must be set before the findViewById calls here and in init.
        setContentView(R.layout.parentsschooldetail);
        util = new ImageLoadUtil(this);
        myTitler = (MyTitler) findViewById(R.id.mytitler_parentsshooldetail);
        myTitler.setTextViewText("详细信息");
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    private void init() {
        share = (TextView) findViewById(R.id.btn_parentsschooldetail_share);
        title = (TextView) findViewById(R.id.tv_parentsschooldetail_title);
        time = (TextView) findViewById(R.id.tv_parentsschooldetail_time);
        simpleintra = (TextView) findViewById(R.id.tv_parentsschooldetail_simpleintra);
        content = (TextView) findViewById(R.id.tv_parentsschooldetail_content);
        img = (ImageView) findViewById(R.id.img_parentsschooldetail);
        data = (ParentsSchool) getIntent().getSerializableExtra("data");
        // The concatenation calls toString on the Spanned from Html.fromHtml, so the shared text
        // has the markup removed.
        shareContent = data.Title + "\n" + data.Lead + "\n" + Html.fromHtml(data.Body);
        title.setText(data.Title);
        time.setText(data.CreateTime);
        simpleintra.setText(data.Lead);
        content.setText(Html.fromHtml(data.Body));
        // 文本分享
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                intent.putExtra(Intent.EXTRA_TEXT, shareContent);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser is titled with this activity's title.
                startActivity(Intent.createChooser(intent, getTitle()));
            }
        });
        // Uses the loader's failure options for this image.
        util.display(img, UrlConst.Prefix_Custom_App + data.Image, util.optionsForFail(this));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the page session is recorded.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
