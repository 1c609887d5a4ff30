/*
 * Posts a new article to a class. initData reads the class filter model from the "model" extra,
 * and onCreate must run it before reading filterModel.ClassId. onCreate builds the class settings
 * URL from the host, the current user's token and that class id, then hands the URL and the class
 * id to the base publish activity. The title bar's "发布" action checks that the title and content
 * are filled in and that a category (tagChoice) is chosen. It then posts the form and reports the
 * outcome with toasts. On success it sets RESULT_OK and finishes.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import cn.norrozo.rrt.Config;
import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.social.BasePublishActivity;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.TextUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishClassArticleActivity extends BasePublishActivity{

	private MyTitle myTitle;
	private EditText inputArticleTitle;
	private EditText inputArticleContent;

	/**
	 * Set only in initData from the "model" extra; its ClassId goes into the settings URL, into
	 * setClassId and into the ClassId body parameter.
	 */
	private ClassFilterResult.ClassFilterModel filterModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_publish_article);
		initView();
		initData();
		String host = Config.getHost();
		String token = MyApplication.getInstance().getCurrentUser().getToken();
		// Config.getHost() is spliced between the fixed "nmapi" and "apinew" pieces, and "" +
		// turns the numeric ClassId into text for %s.
		String url = String.format(
				"http://nmapi%sapinew/GetClassArticleSetting?token=%s&classId=%s",
				host, token,  "" + filterModel.ClassId);
		
		// The base class gets the same class-id string that the settings URL carries, before
		// initSettings loads the settings.
		setClassId("" + filterModel.ClassId);
		initSettings(url);
	}

	
	private void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("model")) {
			filterModel = (ClassFilterResult.ClassFilterModel) intent
					.getSerializableExtra("model");
		}
	}

	private void initView() {
		myTitle = (MyTitle) findViewById(R.id.titler_publish_article);
		myTitle.setTextViewText("发表文章");
		myTitle.setOnBackListener(this);
		// The action goes through the no-argument submitArticle, which validates the input before
		// anything is sent.
		myTitle.setRightAction("发布", new MyTitle.ActionCallback() {

			@Override
			public void onAction() {
				submitArticle();
			}

		});

		inputArticleTitle = (EditText) findViewById(R.id.input_public_article_title);
		inputArticleContent = (EditText) findViewById(R.id.input_publish_article_content);

	}

	private void submitArticle(String title, String content) {
		// Hiding the action stops a second tap from posting the same article again while the
		// request is pending; every failure path below shows it again.
		myTitle.showAction(false);
		HttpRequest request = new HttpRequest(this);
		RoundDialog.showRoundProcessDialog(this);
		request.post(UrlConst.POST_Publish_Class_Article, getParams(title, content), new RequestResultCallBack() {

			@Override
			public void onResult(int requestCode, Object result) {
				// A null result counts as a failed request, so the dialog is dismissed here; the
				// dismissal at the end of the else branch is not reached on this path.
				if (result == null) {
					Toast.showShortToast(PublishClassArticleActivity.this,
							"发表失败！");
					myTitle.showAction(true);
					RoundDialog.cancelRoundDialog();
				} else {
					try {
						JSONObject jsonObject = new JSONObject("" + result);
						// Only "result" equal to 1 is success. Anything else shows the server's
						// "msg", for example {"result":0,"msg":"x"} toasts "x". If "msg" is
						// absent, getString throws and the catch shows the generic failure toast.
						if (jsonObject.has("result") && jsonObject.getInt("result") == 1) {
							Toast.showShortToast(
									PublishClassArticleActivity.this,
									"发表成功！");
							setResult(RESULT_OK);
							finish();
						} else {
							String message = jsonObject.getString("msg");
							Toast.showShortToast(
									PublishClassArticleActivity.this,
									message);
							myTitle.showAction(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.showShortToast(PublishClassArticleActivity.this,
								"发表失败！");
						myTitle.showAction(true);
					}

					// Runs after the success path, the server-message path and the JSONException
					// path, so the dialog never outlives a parsed or unparsable response.
					RoundDialog.cancelRoundDialog();
				}
			}
		});

	}

	/**
	 * Builds the form body. It reads filterModel and the current user, so it runs only after
	 * onCreate has set them up.
	 */
	private RequestParams getParams(String title, String content) {
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("ClassId", "" + filterModel.ClassId);
		requestParams.addBodyParameter("UserId", "" + userModel.getId());
		requestParams.addBodyParameter("ArchiveTitle", title);
		requestParams.addBodyParameter("ArchiveText", content);
		
		// PrivacyStatus is sent only when a permission was picked. CategoryId is always sent,
		// which depends on submitArticle having refused a null tagChoice.
		if(permissionChoice != null){
			requestParams.addBodyParameter("PrivacyStatus", "" + permissionChoice.getId());
		}
		requestParams.addBodyParameter("CategoryId", "" + tagChoice.getId());
		return requestParams;
	}
	// 提交文章
	private void submitArticle() {
		// Appending "" turns the Editable into a String; TextUtil.isEmptyString then decides
		// whether it counts as blank.
		String articleTitle = inputArticleTitle.getText() + "";
		String articleContent = inputArticleContent.getText() + "";

		boolean isEmptyTitle = TextUtil.isEmptyString(articleTitle);
		boolean isEmptyContent = TextUtil.isEmptyString(articleContent);
		
		if (isEmptyTitle || isEmptyContent) {
			Toast.showShortToast(this, "标题或文章内容不能为空");
		} else {
			// With no category chosen, the user is asked to create an article category first, and
			// nothing is posted.
			if(tagChoice == null){
				toast("请先创建文章栏目");
			} else {
			submitArticle(articleTitle, articleContent);
			}
		}

	}
}
