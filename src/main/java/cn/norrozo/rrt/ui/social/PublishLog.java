/*
 * Lets the user write a log with a title and body, sends it through DynamicFunction.sendLog and
 * reports the outcome. onClick checks that both fields are filled before sendArticle runs;
 * sendArticle shows a progress dialog that its callback closes on every outcome. On a server
 * status of 0 the screen either opens FriendDynamicActivity (when started with isTabmain) or
 * returns the new log to its caller as a DynamicsModel, and finishes in both cases.
 */
package cn.norrozo.rrt.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import cn.norrozo.rrt.data.Constant;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.DynamicFunction;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import com.emojicon.EmojiconEditText;

import java.util.Date;

/**
 * 发表日志
 */
public class PublishLog extends BaseUMActivity {

    private EmojiconEditText inputTitle, inputContent;
    private MyTitler myTitler;
    /**
     * Read from the "isTabmain" extra, false when absent; it decides what happens after a
     * successful send.
     */
    private boolean isTabmain;
    private UserModel user;

    @Override
    protected void onCreate() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.publish_log);
        user = MyApplication.getInstance().getCurrentUser();
        isTabmain = getIntent().getBooleanExtra("isTabmain", false);
        initView();
    }

    private void initView() {
        inputTitle = (EmojiconEditText) findViewById(R.id.input_log_title);
        inputContent = (EmojiconEditText) findViewById(R.id.input_log_content);
        myTitler = (MyTitler) findViewById(R.id.title_send_log);
        myTitler.setTextViewText("写日志");
        myTitler.setOnBackListener(this);
        findViewById(R.id.send_log).setOnClickListener(this);
    }

    private void sendArticle(final String title, final String content) {
        // Without a current user no request is sent and the dialog is never shown.
        if (user == null){
            Toast.showShortToast(this, "发表失败");
            return;
        }

        Tools.hideInputMethod(this);
        RoundDialog.showRoundProcessDialog(this);

        DynamicFunction dynamicFunction = new DynamicFunction(this);
        dynamicFunction.sendLog(user, title, content, new RequestResultCallBack() {
            @Override
            public void onResult(int type, Object object) {
                // A null response and a parse failure both show the same failure toast; a non-zero
                // st shows the server's own message instead.
                if(object != null){
                    try{
                        ResultModel resultModel = JasonParsons.parseToObject((String)object, ResultModel.class);
                        if(resultModel.getSt() == 0){
                            Toast.showShortToast(PublishLog.this, "发表日志成功");
                            // On this path no result is set, so the caller gets no DynamicsModel.
                            if(isTabmain) {
                                    new CountAppClickTask().execute(PublishLog.this,""+Constant.getFriendCircleId());
                                    Intent intent = new Intent(PublishLog.this,FriendDynamicActivity.class);
                                    startActivityForResult(intent, 34);
                            } else {
                                setResult(resultModel.getObjectId(), title, content);
                            }
                            finish();
                        }else{
                            Toast.showShortToast(PublishLog.this, resultModel.getMsg());
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        Toast.showShortToast(PublishLog.this, "发表日志失败!");
                    }
                }else{
                    Toast.showShortToast(PublishLog.this, "发表日志失败!");
                }
                // Runs after every branch, including the caught exception, so the dialog opened
                // before the request is always cancelled.
                RoundDialog.cancelRoundDialog();
            }
        });
    }

    /**
     * Overloads Activity.setResult and builds the model locally rather than reloading it. The body
     * is cut to its first 100 characters: content of 250 characters keeps indices 0 to 99, while
     * content of 80 is kept whole. The extra key matches
     * FriendDynamicActivity.INTENT_PARAMS_DYNAMIC, which is where a caller reads it.
     */
    private void setResult(long id, String title, String content) {
        if (content.length() > 100){
            content = content.substring(0, 100);
        }

        Intent intent = new Intent();
        DynamicsModel dynamicsModel = new DynamicsModel();
        dynamicsModel.ObjectId = id + "";
        dynamicsModel.Body = content;
        dynamicsModel.Title = title;
        dynamicsModel.UserId = user.getId();
        dynamicsModel.UserName = user.getUsername();
        dynamicsModel.TypeId = 2;
        // The time comes from this device's clock at the moment of success, not from the server.
        dynamicsModel.DateTime = DateUtil.formatDateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
        intent.putExtra(FriendDynamicActivity.INTENT_PARAMS_DYNAMIC, dynamicsModel);
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_log) {
            String title = inputTitle.getText().toString();
            // The title is checked first, so when both fields are empty only the title prompt
            // appears.
            if (TextUtils.isEmptyString(title)) {
                Toast.showShortToast(this, "请输入日志标题");
                return;
            }
            String content = inputContent.getText().toString();
            if (TextUtils.isEmptyString(content)) {
                Toast.showShortToast(this, "请输入日志内容");
                return;
            }
            sendArticle(title, content);
        }
    }
}
