/*
 * Popup with three publishing choices: microblog, log and photo upload. Each choice starts its
 * screen for result with request code 36 from the context, which must therefore be an Activity.
 * Every tap, cancel included, dismisses the popup; the private constructor wires no buttons.
 */
package cn.norrozo.rrt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.norrozo.rrt.ui.social.PublishLog;
import cn.norrozo.rrt.ui.social.PublishMicroblog;
import cn.norrozo.rrt.ui.social.UploadPhotoActivity;
import cn.norrozo.v1.ui.R;

/**
 * 添加微博、日志和上传图片
 */
public class AddNewMicroblogAndLogsPopup extends BasePopupPanel implements View.OnClickListener {
	private Context context;
	
	private AddNewMicroblogAndLogsPopup(View popupPanel, int weight, int heigh, int amincationStyle) {
		super(popupPanel, weight, heigh, amincationStyle, true);
	}
	public AddNewMicroblogAndLogsPopup(Context context, View popupPanel, int weight, int heigh, int amincationStyle) {
		super(popupPanel, weight, heigh, amincationStyle, true);
		this.context = context;
		initView();
	}
	
	private void initView() {
		popupPanel.findViewById(R.id.cancel_add).setOnClickListener(this);
		popupPanel.findViewById(R.id.add_new_microblog).setOnClickListener(this);
		popupPanel.findViewById(R.id.add_new_log).setOnClickListener(this);
		popupPanel.findViewById(R.id.add_new_image).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.add_new_microblog) {//新微博
			Intent intent = new Intent(context, PublishMicroblog.class);
			((Activity) context).startActivityForResult(intent, 36);
		} else if (id == R.id.add_new_log) {//写日志
			Intent intent = new Intent(context, PublishLog.class);
			((Activity) context).startActivityForResult(intent, 36);
		}else if (id == R.id.add_new_image) {//上传图片
			Intent intent = new Intent(context, UploadPhotoActivity.class);
			((Activity) context).startActivityForResult(intent, 36);
		}
		dismiss();
	}

}
