/*
 * Shows one notice the current user has sent, received as the "data" extra: sender avatar, name,
 * date, text, and any pictures and audio through the inherited RecordDetail helpers. The title's
 * right-hand action opens the read-receipt list with the same model, and the quote button opens
 * the send screen with the model under "model". A read-status request by the notice's batch id can
 * also fetch readers and append a coloured label for each one to container_status.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.framework.http.ApiResult;
import cn.norrozo.framework.http.CallBack;
import cn.norrozo.framework.http.HttpProvider;
import cn.norrozo.rrt.Config;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.NoticeRecordModel;
import cn.norrozo.rrt.data.bean.SendMessageReadStatus;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发送过的消息详情， 继承自 RecordDetail
 */
public class SendNoticeRecordDetailActivity extends RecordDetail implements View.OnClickListener {
    /**
     * Stays null when the intent has no "data" extra; showData is then skipped and the screen
     * keeps its empty views.
     */
    private NoticeRecordModel model;
    private List<SendMessageReadStatus> list = new ArrayList<SendMessageReadStatus>();

    //因为使用toolbar的右侧显示文字， 用一个回调来接收点击事件
    MyTitle.ActionCallback actionCallback = new MyTitle.ActionCallback() {
        @Override
        public void onAction() {
            Intent intent = new Intent(activity, ReadStatusListActivity.class);
            intent.putExtra("data", model);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_notice_record_detail);
        initView();
        // initData runs after initView, because showData fills in the views that initView sets up.
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("data")) {
            model = (NoticeRecordModel) intent.getSerializableExtra("data");
        }
        if (null != model) {
            showData();
        }
    }

    private void showData() {
        // The avatar is always the current user's, since every notice here was sent by that user.
        imageLoader.display(headImage, MyApplication.getInstance().getCurrentUser().getUserface());
        name.setText(model.PubUserName);
        time.setText("发布日期：" + model.CreateTimeFormat);
        content.setText(model.MsgContent);
        // The picture and audio sections are built only when the model reports those fields as
        // non-empty.
        if (!model.isEmpty(model.Pictures)) {
            showImages();
        }
        if (!model.isEmpty(model.Audioes)) {
            showAudios();
        }
    }

    private void showAudios() {
        showAudios(model.Audioes);
    }

    private void showImages() {
        showImages(model.Pictures);
    }

    @Override
    protected void initView() {
        super.initView();
        titler.setOnBackListener(this);
        // The right-hand title text is not a separate view, so its clicks arrive through
        // actionCallback.
        titler.setRightAction("回执状态", actionCallback);
        findViewById(R.id.send_notice_record_detail_quote).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_notice_record_detail_quote) {
            quoteRecordContent();
        }
    }

    /**
     * Shows a loading dialog, then requests the read status for model.BatchId with the user's
     * token; the dialog is dismissed on success, error and failure alike.
     */
    private void readStatusList() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showDialog();
        UserModel user = MyApplication.getInstance().getCurrentUser();
        String batchId = model.BatchId;
        String url = String.format(UrlConst.message_reader_status, batchId, user.getToken());
        HttpProvider.instance.url(url).get().execute(new CallBack() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                final String result = apiResult.Result;
                dialog.dismissDialog();
                handleStatus(result);
            }

            @Override
            public void onError(int code, String message) {
                dialog.dismissDialog();
            }

            @Override
            public void onFailure(int code, String message) {
                dialog.dismissDialog();
                // In debug builds a network failure falls back to the bundled asset pay_off.json,
                // which is parsed the same way as a real reply.
                if (Config.isDebug()) {
                    String json = JasonParsons.parseAsset(SendNoticeRecordDetailActivity.this, "pay_off.json");
                    handleStatus(json);
                }
            }
        });
    }

    /**
     * Here a status of 1 counts as success. A missing or empty reader list returns without
     * touching any view. Otherwise the update is posted to the UI thread, because this can run on
     * the HTTP callback.
     */
    private void handleStatus(String result) {
        final SendMessageReadStatus.Root root = JasonParsons.parseToObject(result, SendMessageReadStatus.Root.class);
        if (root.result == 1) {
            if (root.list == null || root.list.size() < 1) {
                return;
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateStatus(root.list);
                    }
                });
            }
        }
    }

    /**
     * 发送的状态信息,详见 item_message_read_label.xml
     */
    void updateStatus(List<SendMessageReadStatus> list) {
        // Labels are appended to the container without clearing it, so each call adds another full
        // set of rows.
        LinearLayout containerStatus = (LinearLayout) findViewById(R.id.container_status);
        for (SendMessageReadStatus reader : list) {
            TextView label = (TextView) getLayoutInflater().inflate(R.layout.item_message_read_label, null);
            // A full-width space separates name, role and read state inside one label.
            String space = "　";
            String name = reader.UserName + space;
            String role = UserType.getName(reader.UserRole) + space;
            // Name is shown in red, role in green and state in blue. IsRead 0 shows 未读, and any
            // other value shows 已读.
            String content = String.format("<font color=#ff0000>%s</font>" +
                    "<font color=#00ff00>%s</font>" +
                    "<font color=#0000ff>%s</font>", name, role, reader.IsRead == 0 ? "未读" : "已读");

            label.setText(Html.fromHtml(content));
            containerStatus.addView(label);
        }
    }

    private void quoteRecordContent() {
        Intent intent = new Intent(this, SendNoticeActivity.class);
        Bundle bundle = new Bundle();
        // The send screen reads the quoted notice back from the "model" key.
        bundle.putSerializable("model", model);
        intent.putExtras(bundle);
        startActivity(intent);
    }


}
