/*
 * Provides the compose screen for a log entry with a title, a body and the publishing settings
 * inherited from BasePublishActivity. onCreate loads the article settings when a user is signed
 * in, and the publish action checks the title and then the content before sendArticle submits
 * them. The request goes through DynamicFunction.sendLog together with the chosen permission and
 * category ids. On success the screen either opens CommunityDynamicActivity, when started with
 * isTabmain, or returns a short DynamicsModel to its caller, and then finishes.
 */
package cn.norrozo.rrt.ui.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import cn.norrozo.rrt.Config;
import cn.norrozo.rrt.data.Constant;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.DynamicFunction;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import com.emojicon.EmojiconEditText;

import java.util.Date;

public class CommunityLogActivity extends BasePublishActivity {
	private EmojiconEditText inputTitle;
	private EmojiconEditText inputContent;
	private MyTitle myTitle;
	private UserModel user;
	private boolean isTabmain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout resizes around the keyboard, and the keyboard starts hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_publish_log);

		user = MyApplication.getInstance().getCurrentUser();
		// isTabmain picks which success path sendArticle takes.
		isTabmain = getIntent().getBooleanExtra("isTabmain", false);
		initView();
		// The views are built first, so without a user the screen still shows, but no settings
		// load and the panel stays hidden.
		if (user == null) {
			return;
		}

		String host = Config.getHost();
		String token = MyApplication.getInstance().getCurrentUser().getToken();
		// The URL is built from the configured host and the user's token. initSettings checks it
		// for "class", and without that text the settings are typed as community.
		String url = String.format("https://nmapi%sapinew/GetArticleSetting?token=%s", host, token);
		initSettings(url);

	}

	private void initView() {
		inputTitle = (EmojiconEditText) findViewById(R.id.input_log_title);
		inputContent = (EmojiconEditText) findViewById(R.id.input_log_content);
		myTitle = (MyTitle) findViewById(R.id.title_send_log);
		myTitle.setTextViewText("写日志");
		myTitle.setOnBackListener(this);
		myTitle.setRightAction("发布", new MyTitle.ActionCallback() {

			@Override
			public void onAction() {
				// The title is checked before the content, so a form with both fields empty
				// reports only the missing title.
				String title = inputTitle.getText().toString();
				if (TextUtil.isEmptyString(title)) {
					toast("请输入日志标题");
				} else {
					String content = inputContent.getText().toString();
					if (TextUtil.isEmptyString(content)) {
						toast("请输入日志内容");
					} else {
						sendArticle(title, content);
					}
				}
			}
		});
	}

	private void sendArticle(final String title, final String content) {
		if (user == null) {
			Toast.showShortToast(this, "发表失败");
			return;
		}
        Tools.hideInputMethod(this);
		RoundDialog.showRoundProcessDialog(this);
		DynamicFunction dynamicFunction = new DynamicFunction(this);
		// An id is sent as its string form; with no selection an empty string is sent instead.
		String permissionId = "";
		if (permissionChoice != null) {
			permissionId += permissionChoice.getId();
		}
		String tagId = "";
		if (tagChoice != null) {
			tagId += tagChoice.getId();
		}
		dynamicFunction.sendLog(user, title, content, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				// A null response, a non-zero status or a parse exception each show a toast and
				// leave the screen open; the dialog is cancelled after every branch.
				if (object != null) {
					try {
						ResultModel resultModel = JasonParsons.parseToObject((String) object, ResultModel.class);
						if (resultModel.getSt() == 0) {// 成功
							Toast.showShortToast(CommunityLogActivity.this, "发表日志成功");
							if (isTabmain) {
								// The click is counted with the id from Constant.getFriendCircleId
								// before the dynamics screen opens.
								new CountAppClickTask().execute(CommunityLogActivity.this, "" + Constant.getFriendCircleId());
								Intent intent = new Intent(CommunityLogActivity.this, CommunityDynamicActivity.class);
								startActivityForResult(intent, 34);
							} else {
								// This overload takes the server's object id; it builds the result
								// intent and does not replace Activity.setResult.
								setResult(resultModel.getObjectId(), title, content);
							}
							CommunityLogActivity.this.finish();
						} else {
							Toast.showShortToast(CommunityLogActivity.this, resultModel.getMsg());
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.showShortToast(CommunityLogActivity.this, "发表日志失败!");
					}
				} else {
					Toast.showShortToast(CommunityLogActivity.this, "发表日志失败!");
				}
				RoundDialog.cancelRoundDialog();
			}
		}, permissionId, tagId);
	}

	/**
	 * Builds the result that CommunityDynamicActivity reads under INTENT_PARAMS_DYNAMIC. The body
	 * is cut to its first 100 characters: a 250-character log gives a 100-character Body, while
	 * the title is kept whole.
	 */
	private void setResult(long id, String title, String content) {
		String s;
		if (content.length() > 100) {
			s = content.substring(0, 100);
		} else {
			s = content;
		}
		Intent intent = new Intent();
		DynamicsModel dynamicsModel = new DynamicsModel();
		dynamicsModel.ObjectId = id + "";
		dynamicsModel.Body = s;
		dynamicsModel.Title = title;
		dynamicsModel.UserId = user.getId();
		dynamicsModel.UserName = user.getUsername();
		dynamicsModel.TypeId = 2;
		dynamicsModel.DateTime = DateUtil.formatDateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
		intent.putExtra(CommunityDynamicActivity.INTENT_PARAMS_DYNAMIC, dynamicsModel);
		setResult(RESULT_OK, intent);
	}
}
