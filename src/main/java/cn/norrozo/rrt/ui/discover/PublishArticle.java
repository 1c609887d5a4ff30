/*
 * Lets a user write a class article and post it under one of the class's article categories.
 * onCreate binds the views and, when the launching intent carries a "model" extra, fetches that
 * class's categories into filterModels. Tapping submit checks that title and body are non-empty,
 * then shows the categories as a pick list. The chosen category's id goes with the text into a
 * POST built by getParams. Success sets RESULT_OK and finishes, while a failed reply re-enables
 * the submit view so the user can try again.
 */
package cn.norrozo.rrt.ui.discover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ClassArticleFilterModel;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishArticle extends BaseUMActivity {

    private MyTitler titler;
    private EditText inputArticleTitle;
    private EditText inputArticleContent;
    private TextView publish;
    /**
     * Set only from the "model" extra. Without that extra no categories are fetched, filterModels
     * stays empty and showClassifyList returns early, so getParams, which reads ClassId from here,
     * is not reached.
     */
    private ClassFilterResult.ClassFilterModel filterModel;
    /**
     * Starts as an empty list so the size check in showClassifyList works before the fetch
     * returns; a successful fetch replaces it with the server's items, and the null check there
     * still guards the replaced value.
     */
    private List<ClassArticleFilterModel> filterModels = new ArrayList<>();

    @Override
    protected void onCreate() {
        setContentView(R.layout.article_publish);
        initView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent.hasExtra("model")) {
            filterModel = (ClassFilterResult.ClassFilterModel) intent.getSerializableExtra("model");
            initClassFilter();
        }
    }

    private void initClassFilter() {
        HttpRequest request = new HttpRequest(this);
        // Fills the category URL template with the class id, "20" and "1" and parses the reply
        // into ClassArticleFilterResult. Only a result code of 1 replaces filterModels, so a null
        // or failed reply leaves the earlier list in place.
        request.get(String.format(UrlConst.Get_Class_Article_Filter, filterModel.ClassId, "20", "1"), ClassArticleFilterModel.ClassArticleFilterResult.class, new RequestResultCallBack() {

            @Override
            public void onResult(int code, Object object) {
                if (object != null) {
                    ClassArticleFilterModel.ClassArticleFilterResult result = (ClassArticleFilterModel.ClassArticleFilterResult) object;
                    if (result.result == 1) {
                        PublishArticle.this.filterModels = result.items;
                    }
                }
            }
        });
    }

    private void initView() {
        titler = (MyTitler) findViewById(R.id.titler_publish_article);
        titler.setTextViewText("发表文章");
        titler.setOnBackListener(this);
        inputArticleTitle = (EditText) findViewById(R.id.input_public_article_title);
        inputArticleContent = (EditText) findViewById(R.id.input_publish_article_content);
        publish = (TextView) findViewById(R.id.publish_article_submit);

        // This is the same view held in publish; onClick dispatches on its id.
        findViewById(R.id.publish_article_submit).setOnClickListener(this);
    }

    private void showClassifyList(final String title, final String contnet) {
        // Covers a missing "model" extra, a fetch that has not finished or has failed, and a class
        // with no categories.
        if (filterModels == null || filterModels.size() == 0) {
            Toast.showShortToast(this, "没有班级文章分类信息，请先到网页版创建分类");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(
                getResources().getString(R.string.choice_classify)).setItems(
                getFilterStrings(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                                        int which) {
                        // Dialog rows come from getFilterStrings in list order, so which indexes
                        // the same entry; for example, picking the third row sends
                        // filterModels.get(2).CategoryId.
                        if (which < filterModels.size()) {
                            String classfyId = "" + filterModels.get(which).CategoryId;
                            submitArticle(classfyId, title, contnet);
                        }
                    }
                });
        builder.create().show();
    }

    private void submitArticle(String classfyId, String title, String content) {
        // Clicks are not taken while the request runs, so a second tap does not post again; each
        // non-success path below turns clicks back on.
        publish.setClickable(false);
        HttpRequest request = new HttpRequest(this);
        RoundDialog.showRoundProcessDialog(this);
        request.post(UrlConst.POST_Publish_Class_Article, getParams(classfyId, title, content), new RequestResultCallBack() {

            @Override
            public void onResult(int code, Object object) {
                if (object == null) {
                    Toast.showShortToast(PublishArticle.this, "发表失败！");
                    publish.setClickable(true);
                    RoundDialog.cancelRoundDialog();
                } else {
                    try {
                        // The reply is turned into text and parsed as JSON; only "result" equal to
                        // 1 counts as success.
                        JSONObject result = new JSONObject("" + object);
                        if (result.has("result") && result.getInt("result") == 1) {
                            Toast.showShortToast(PublishArticle.this, "发表成功！");
                            PublishArticle.this.setResult(Activity.RESULT_OK);
                            PublishArticle.this.finish();
                        } else {
                            // getString throws JSONException when "msg" is absent, so such a reply
                            // lands in the catch and shows the generic failure toast instead.
                            Toast.showShortToast(PublishArticle.this, result.getString("msg"));
                            publish.setClickable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.showShortToast(PublishArticle.this, "发表失败！");
                        publish.setClickable(true);
                    }
                    // Closes the progress dialog for every non-null reply, whether the JSON parsed
                    // or not.
                    RoundDialog.cancelRoundDialog();
                }

            }
        });
    }

    private RequestParams getParams(String classfyId, String title, String content) {
        UserModel model = MyApplication.getInstance().getCurrentUser();
        RequestParams params = new RequestParams();
        // Sent as form body fields: ClassId from the intent model, UserId from the logged-in user
        // held by MyApplication.
        params.addBodyParameter("ClassId", "" + filterModel.ClassId);
        params.addBodyParameter("UserId", "" + model.getId());
        params.addBodyParameter("CategoryId", classfyId);
        params.addBodyParameter("ArchiveTitle", title);
        params.addBodyParameter("ArchiveText", content);
        return params;
    }

    private String[] getFilterStrings() {
        // Labels are built in filterModels order, so a dialog position maps back to the same list
        // index.
        String[] strs = new String[filterModels.size()];
        int i = 0;
        for (ClassArticleFilterModel model : filterModels) {
            strs[i] = model.CategoryName;
            i++;
        }
        return strs;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.publish_article_submit:
                submitArticle();
                break;
        }
    }

    private void submitArticle() {
        // Concatenating with "" turns the editable text into a String.
        String title = "" + inputArticleTitle.getText();
        String contnet = "" + inputArticleContent.getText();
        if (TextUtils.isEmptyString(title) || TextUtils.isEmptyString(contnet)) {
            Toast.showShortToast(this, "标题或文章内容不能为空");
            return;
        }
        showClassifyList(title, contnet);
    }


}
