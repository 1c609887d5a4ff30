/*
 * Reports an app install to the statistics service. Only a reply whose Status is true writes
 * "tag=1" into the file named at construction.
 */
package cn.norrozo.rrt.data.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 大数据 统计 app 安装
 */
public class CountInstallTask {

	private Context context;

	private String fileName;

	public CountInstallTask(Context context,String fileName) {
		super();
		this.context = context;
		this.fileName=fileName;
	}

	public void execute() {
		HttpRequest request = new HttpRequest(context);

		// The template gets the constant 4, the version id and two empty strings; unlike the click
		// count, no user id is sent.
		request.get(String.format(UrlConst.COUNT_INSTALL,
				4, MyApplication.getInstance().getVersionId(),
				"", ""), null, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {
				if (!TextUtils.isEmpty("" + object)) {
					JSONObject reply;
					try {
						reply = new JSONObject("" + object);
						// When Status is missing or false, or the JSON is invalid, the file is
						// left untouched and errors are only printed.
						if(reply.has("Status")){
							boolean st = reply.getBoolean("Status");
							if (st) {
								Utils.write(context, fileName, "tag=1");
								Log.e("portal.example", "计入大数据安装了统计");
							}
						}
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
