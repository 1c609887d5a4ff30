/*
 * Shows one received notice passed in the "data" extra. It marks the message with state 3 in
 * RecentContactsHelper and clears the start-to-activity preference. It then fills the inherited
 * RecordDetail views with the publisher's avatar and name, the date, the content, and the first
 * picture and first audio. A button opens a chat with the publisher unless the reader is the
 * publisher. Back returns result 42 with HeadType only when the activity was opened with type 1.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.bean.ReceiveNoticeRecordModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.ChatMain;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

public class ReceiveNoticeRecordDetail extends RecordDetail 
implements AdapterView.OnItemClickListener, View.OnClickListener {
	private TextView counselorsTeacher;
	private ReceiveNoticeRecordModel model;

	@Override
	protected void onCreate() {
		super.onCreate();
		setContentView(R.layout.send_notice_record_detail);
		// initView looks up views, so it must run after setContentView and before initData fills
		// them.
		initView();
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("data")) {
			model = (ReceiveNoticeRecordModel) intent.getSerializableExtra("data");
			RecentContactsHelper.getInstance().updateState(model.MessageId, 3);
			SharedPreferences.clearStartToActivity(this);
		}
		// Without a "data" extra, model stays null and nothing is filled in.
		if (model != null) {
			showData();
		}
	}

	private void showData() {
		// The avatar URL is Prefix_Head + UserId + ".jpg", the same form passed to the chat
		// screen.
		imageLoader.display(headImage, UrlConst.Prefix_Head + model.PubUser.UserId + ".jpg");
		name.setText(model.PubUser.UserName);
		time.setText("发布日期：" + model.getTime());
		content.setText(model.getContent());
		// Ids are compared as strings; the chat button is hidden when the current user published
		// the notice.
		if (("" + MyApplication.getInstance().getCurrentUser().getId())
			.equals("" + model.PubUser.UserId)) {
			counselorsTeacher.setVisibility(View.GONE);
		} else {
			counselorsTeacher.setVisibility(View.VISIBLE);
		}

		// Only the first picture and the first audio are shown, each only when its list is
		// non-empty.
		if (!model.isEmpty(model.Pic)) {
			showImages();
		}
		if(!model.isEmpty(model.Audio)){
			showAudios();
		}
	}

	private void showAudios() {
		showAudios(model.Audio.get(0));
	}

	private void showImages() {
		showImages(model.Pic.get(0));
	}

	@Override
	protected void initView() {
		super.initView();
		titler.setOnclickListener(onClickBack);
		counselorsTeacher = (TextView) findViewById(R.id.counselors_teacher);
		counselorsTeacher.setVisibility(View.VISIBLE);
		findViewById(R.id.send_notice_record_detail_quote).setVisibility(View.GONE);
		counselorsTeacher.setOnClickListener(this);
	}

	private View.OnClickListener onClickBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult();
		}
	};

	private void setResult() {
		Intent intent = getIntent();
		// Result 42 is set only when the "type" extra equals 1; otherwise the activity finishes
		// without setting a result.
		if (intent.hasExtra("type") && intent.getIntExtra("type", -1) == 1) {
			Intent it = new Intent(this, TabMain.class);
			it.putExtra("headType", model.HeadType);
			setResult(42, it);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			setResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.counselors_teacher) {
			// The chat model carries the publisher's id, name and avatar, with messageType 0.
			ChatIntentModel model = new ChatIntentModel();
			model.id = "" + this.model.PubUser.UserId;
			model.name = this.model.PubUser.UserName;
			model.messageType = 0;
			model.PictureUrl = UrlConst.Prefix_Head + this.model.PubUser.UserId + ".jpg";
			Intent intent = new Intent(this, ChatMain.class);
			intent.putExtra("model", model);
			startActivity(intent);
		}
	}
}
