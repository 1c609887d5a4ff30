/*
 * Fetches a version list over HTTP on whatever thread runs it, picks the entry with the highest
 * versioncode, and records that entry in preferences depending on whether it is newer than the
 * installed version. Results go back through the handler: message 0 on success, but only when the
 * context is the about screen, and GET_UNDATAINFO_ERROR on any exception.
 */
package cn.norrozo.rrt.data.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.ui.setting.AboutAPP;
import cn.norrozo.rrt.utils.Log;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckVersionTask implements Runnable{
	private Handler handler;
	/**
	 * What-code sent to the handler when fetching or parsing throws.
	 */
	private final int GET_UNDATAINFO_ERROR = 12;
	private Context context;
	public CheckVersionTask(Handler handler,Context context){
		this.handler=handler;
		this.context=context;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		BufferedReader bin = null;
		try {
			String path = UrlConst.UPDATEURL;
			URL url = new URL(path);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(3000);
			InputStream is = conn.getInputStream();
			// The body is decoded as GB2312, and its lines are joined with no separators before
			// JSON parsing.
			bin = new BufferedReader(new InputStreamReader(is, "GB2312"));
			StringBuffer sb = new StringBuffer();
			for (String s = ""; (s = bin.readLine()) != null;)
				sb.append(s);
			JSONObject jsonObject=new JSONObject(sb.toString());
			JSONArray items=jsonObject.getJSONArray("items");
			String content="";
			// Starts with item 0 and replaces it only when a later item has a strictly greater
			// versioncode; for codes 3, 5, 5 the first 5 is kept.
			if(items!=null && items.length()>0){
				content =""+items.getJSONObject(0);
				int code=items.getJSONObject(0).getInt("versioncode");
				for(int i=0;i<items.length();i++){
						if(items.getJSONObject(i)!=null ){
							int now=items.getJSONObject(i).getInt("versioncode");
							if(now>code){
								content =""+items.getJSONObject(i);
								code=now;
							}
						}
				}
			}
		
			// With no items, content stays "" and this constructor throws, so the handler gets the
			// error message.
			JSONObject object=new JSONObject(content);
			if(object.has("versioncode")){
				int versionCode=object.getInt("versioncode");
				int old=Tools.getPackageInfo(context).versionCode;
				Log.rrt(content);
				// When the entry is newer, it is stored as the pending update, and as the old
				// record only if none exists yet. Otherwise the pending update is cleared and the
				// old record is overwritten.
				if(versionCode>old){
					SharedPreferences.writeVersioUpdate(context, content);
					if(TextUtils.isEmpty(SharedPreferences.getVersionOld(context))){
						Log.rrt("has new");
						SharedPreferences.writeVersioOld(context, content);
					}
				}else{
					SharedPreferences.writeVersioUpdate(context, "");
					Log.rrt("now new");
					SharedPreferences.writeVersioOld(context, content);
				}
			}
			// Class names are compared, so the success message is sent only when the context is
			// exactly an AboutAPP.
			if(AboutAPP.class.getName().equals(context.getClass().getName()))handler.sendEmptyMessage(0);
		} catch (Exception e) {
			handler.sendEmptyMessage(GET_UNDATAINFO_ERROR);
			e.printStackTrace();
		} finally {
			if (bin != null) {
				try {
					bin.close();
				} catch (Exception ignored) {
				}
			}
			if (conn != null) conn.disconnect();
		}
	}
}
