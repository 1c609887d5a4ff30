/*
 * Sends one click-count GET for a desktop app id. The URL template is filled with the current
 * user's id, the app id, the constant 4, the app version id and two empty strings. Nothing is
 * returned to the caller.
 */
package cn.norrozo.rrt.data.task;

import android.content.Context;
import android.text.TextUtils;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计 桌面 app 点击 大数据统计 各app 项使用
 */
public class CountAppClickTask {

	/**
	 * @param context
	 * @param appId  app_id
	 */
	public void execute(final Context context,String appId)
	{
		HttpRequest request = new HttpRequest(context);
		// The current user must be set, because its id is read before the request is built.
		request.get(String.format(UrlConst.COUNT_DESK_ICON_CLICK,
				""+ MyApplication.getInstance().getCurrentUser().getId(),appId,4,MyApplication.getInstance().getVersionId(),"",""), null,
				new RequestResultCallBack() {

					@Override
					public void onResult(int code, Object object) {
						if (TextUtils.isEmpty(""+object)) {
							JSONObject reply;
							try {
								reply = new JSONObject(""+object);
								boolean st = reply.getBoolean("Status");
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
