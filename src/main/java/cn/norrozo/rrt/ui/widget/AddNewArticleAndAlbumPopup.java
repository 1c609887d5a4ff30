/*
 * Popup for one class that offers publishing an article, uploading to the album, and creating,
 * joining or managing classes. The full constructor keeps the context, the class model and the
 * current user's account and password, then wires the buttons; the shorter constructor wires none.
 * Class actions run a LoginWebTask against LOGINURL with an action constant and the stored
 * credentials, and manage also passes the class id. Every click dismisses the popup once its
 * action has started.
 */
package cn.norrozo.rrt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.task.LoginWebTask;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.UploadPic;
import cn.norrozo.rrt.ui.discover.PublishArticle;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

/**
 * 添加圈子发布新文章和上传照片
 */
public class AddNewArticleAndAlbumPopup extends BasePopupPanel implements View.OnClickListener {
	private ClassFilterResult.ClassFilterModel model;
	private Context context;
	/**
	 * Account and password stay null when no current user exists at construction.
	 */
	private String userName,password;

	public AddNewArticleAndAlbumPopup(View popupPanel, int weight, int heigh, int amincationStyle) {
		super(popupPanel, weight, heigh, amincationStyle, true);
	}

	public AddNewArticleAndAlbumPopup(Context context, View popupPanel, ClassFilterResult.ClassFilterModel model,
			int weight, int heigh, int amincationStyle) {
		super(popupPanel, weight, heigh, amincationStyle, true);
		this.model = model;
		this.context = context;
		UserModel userModel = MyApplication.getInstance().getCurrentUser();
		if(userModel != null){
			userName = userModel.getAccount();
			password = userModel.getPassword();
		}
		initView();
	}

	private void initView() {
		popupPanel.findViewById(R.id.cancel_add).setOnClickListener(this);
		popupPanel.findViewById(R.id.add_new_article).setOnClickListener(this);
		popupPanel.findViewById(R.id.add_new_album).setOnClickListener(this);
		popupPanel.findViewById(R.id.class_create).setOnClickListener(this);
		popupPanel.findViewById(R.id.class_join).setOnClickListener(this);
		popupPanel.findViewById(R.id.class_manager).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Cancel has no action of its own; it only reaches the dismiss below.
		if (id == R.id.cancel_add) {

		} else if (id == R.id.add_new_album) {
			addAlbum();
		} else if (id == R.id.add_new_article) {
			addArticle();
		}else if (id == R.id.class_create) {
			new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.CLASS_CREATE, context).execute(userName,password);
		} else if (id == R.id.class_join) {
			new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.CLASS_JOIN, context).execute(userName,password);
		} else if (id == R.id.class_manager && model != null) {
			new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.CLASS_MANAGER, context).execute(userName,password,model.ClassId+"");
		}else if(id == R.id.class_add){
			new LoginWebTask(UrlConst.LOGINURL, LoginWebTask.CLASS_ADD, context).execute(userName,password,model.ClassId+"");
		}
		dismiss();
	}

	/**
	 * Publishing needs permission code 9 on the class. The screen gets the model and a title and
	 * is started for result 10 through context cast to Activity, so the context must be an
	 * Activity.
	 */
	private void addArticle() {
		if (model != null) {
			if (ViewTool.isClassAuthority(model.ClassId, 9)) {
				Intent intent = new Intent(context, PublishArticle.class);
				intent.putExtra("model", model);
				intent.putExtra("titler", "发表文章");
				((Activity) context).startActivityForResult(intent, 10);
			} else {
				Toast.makeText(context, "没有文章管理权限", Toast.LENGTH_LONG).show();
			}
		}
	}

	private void addAlbum() {
		if (model == null) {
			return;
		}
		// Album upload needs permission code 7 on the class. The class id and a "type" flag of
		// true go to UploadPic, which is started for result 10.
		if (ViewTool.isClassAuthority(model.ClassId, 7)) {
			Intent intent = new Intent(context, UploadPic.class);
			intent.putExtra("classId", model.ClassId);
			intent.putExtra("type", true);
			((Activity) context).startActivityForResult(intent, 10);
		} else {
			Toast.makeText(context, "没有相册管理权限", Toast.LENGTH_LONG).show();
		}
	}
}
