/*
 * Shows a single sent notice record, received as the serializable extra "data", in the views set
 * up by RecordDetail. It fills in the avatar, name, date and text, and adds images and audio only
 * when the record has them. A quote button passes the same record on to SendNotice.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.norrozo.rrt.data.bean.NoticeRecordModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.v1.ui.R;

public class SendNoticeRecordDetail extends RecordDetail implements View.OnClickListener {

    private NoticeRecordModel model;

    @Override
    protected void onCreate() {
        // setContentView comes after the parent's onCreate, and initView must run after
        // setContentView because it looks up views in this layout.
        super.onCreate();
        setContentView(R.layout.send_notice_record_detail);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // Without the extra, model stays null and no fields are filled.
        if (intent.hasExtra("data")) {
            model = (NoticeRecordModel) intent.getSerializableExtra("data");
        }
        if (model != null) {
            showData();
        }
    }

    private void showData() {
        // The avatar comes from the current user and not from the record, which fits a list of the
        // user's own sent records.
        imageLoader.display(headImage, MyApplication.getInstance().getCurrentUser().getUserface());
        name.setText(model.PubUserName);
        time.setText("发布日期：" + model.CreateTimeFormat);
        content.setText(model.MsgContent);

        // Images and audio are shown only when the record's isEmpty check reports content.
        if (!model.isEmpty(model.Pictures)) showImages();
        if (!model.isEmpty(model.Audioes)) showAudios();
    }

    private void showAudios() {
        showAudios(model.Audioes);
    }

    private void showImages() {
        showImages(model.Pictures);

    }

    @Override
    protected void initView() {
        // The parent's view setup runs first because titler is used on the next line.
        super.initView();
        titler.setOnBackListener(this);
        findViewById(R.id.send_notice_record_detail_quote).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_notice_record_detail_quote:
                quoteRecordContent();
                break;
        }
    }

    /**
     * 引用发送记录中的消息
     */
    private void quoteRecordContent() {
        // The record is passed under the key "model", not the "data" key that opened this screen.
        Intent intent = new Intent(this, SendNotice.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
