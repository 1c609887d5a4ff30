/*
 * Creates or renames an article category. When started with a "tag" extra, it edits that item: the
 * label is prefilled and its id is sent; otherwise the id stays 0. A non-empty "classId" extra
 * sends the request to the class-scoped SaveClassCategories endpoint, and without one it goes to
 * SaveCategories. HTTP callbacks are passed back to the UI thread and ignored once the activity is
 * no longer active. A successful save returns the saved category as a SingleChoiceItem under "tag"
 * with RESULT_OK.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.norrozo.framework.http.ApiResult;
import cn.norrozo.framework.http.CallBack;
import cn.norrozo.framework.http.HttpProvider;
import cn.norrozo.rrt.Config;
import cn.norrozo.rrt.data.bean.Tag;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.social.SingleChoiceActivity;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.ui.social.SingleChoiceItem;
import cn.norrozo.v1.ui.R;

import com.emojicon.EmojiconEditText;

public class TagActivity extends BaseActivity {
    EmojiconEditText input;
    /**
     * Non-null only when editing; it supplies the prefilled label and the id sent to the server.
     */
    SingleChoiceItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        MyTitle title = (MyTitle) findViewById(R.id.title);
        input = (EmojiconEditText) findViewById(R.id.input);
        item = (SingleChoiceItem) getIntent().getSerializableExtra("tag");
        if(item != null){
            title.setTextViewText("修改文章栏目");
            input.setText(item.getLabel());
        }else {
            title.setTextViewText("新建文章栏目");
            input.setHint("请输入文章栏目");
        }
        title.setRightAction("确定", actionCallback);
        // The back handler comes from the activity field of BaseActivity.
        title.setOnBackListener(activity);
    }

    MyTitle.ActionCallback actionCallback =new MyTitle.ActionCallback() {
        @Override
        public void onAction() {
            editTag();
        }
    };

    void editTag(){
        String text = input.getText().toString();
        // A blank name is rejected before any request is sent or loading is shown.
        if(TextUtils.isEmpty(text)){
            toast("请输入文章栏目名称");
            return;
        }else {
            String token = MyApplication.getToken();
            // Stays 0 when no existing tag was passed in, and that 0 is sent as the category id.
            long id = 0;
            if(item != null){
                id = item.getId();
            }
            String classId = getIntent().getStringExtra("classId");
            //编辑班级分类
            String url;
            // TextUtils.isEmpty covers both a missing extra (null) and an empty string, so either
            // one selects the SaveCategories endpoint.
            if(!TextUtils.isEmpty(classId)){
                // Only the category name is passed through Uri.encode, so spaces, "&" or non-ASCII
                // text cannot break the query; "My Tag" becomes "My%20Tag". The token and classId
                // are inserted as given.
                url = String.format("http://nmapi%sapinew/" +
                        "SaveClassCategories?token=%s&" +
                        "classId=%s&" +
                        "cateName=%s&" +
                        "cateId=%s", Config.getHost(),token,classId,Uri.encode(text),id);
            }else {
                url = String.format("http://nmapi%sapinew/" +
                        "SaveCategories?cateid=%d&cateName=%s&token=%s",Config.getHost(),id,Uri.encode(text),token);
            }
            loading();
            HttpProvider.instance.url(url).get().execute(new CallBack() {
                @Override
                public void onSuccess(ApiResult apiResult) {
                    final String result = apiResult.Result;
                    // Parsing and finishing are moved to the UI thread, because the result closes
                    // the activity and touches the loading view.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // active comes from BaseActivity; checking it avoids dismissing
                            // loading or finishing an activity that has already gone away.
                            if(active){
                                cancelLoading();
                                Tag tag = JasonParsons.parseToObject(result, Tag.class);
                                // Only a true Result closes the screen. The returned item is built
                                // from the parsed Tag and uses the same "tag" key that this
                                // activity reads as input.
                                if(tag.Result){
                                    SingleChoiceItem item = new SingleChoiceItem(tag);
                                    Intent i = new Intent();
                                    i.putExtra("tag",item);
                                    setResult(RESULT_OK,i);
                                    finish();
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Failure and error are handled the same way: stop loading and invite a retry,
                    // leaving the typed name in place.
                    onSaveFailed();
                }

                @Override
                public void onError(int code, String msg) {
                    onSaveFailed();
                }
            });
        }
    }

    /**
     * Posts to the UI thread for the same reason as the success path, and does nothing once the
     * activity is no longer active.
     */
    private void onSaveFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(active){
                    cancelLoading();
                    toast("保存失败，请重试");
                }
            }
        });
    }
}
