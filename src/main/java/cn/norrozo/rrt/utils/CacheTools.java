/*
 * Loads a cached response for a URL from the local database on a background thread and hands it to
 * a callback through a Handler. Construction starts the load at once, so each instance fires its
 * callback once, with status 200 and the parsed object, the raw string, or null when nothing
 * usable is cached. The cache key is the URL with its token parameter removed.
 */
package cn.norrozo.rrt.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.CacheModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;

/**
 * 缓存读取工具
 * 
 * @param <T>
 */
public class CacheTools<T> {
	private final int REQUEST_OK = 1;// 请求成功

	private String url;

	private Class<T> cacheClass;

	private RequestResultCallBack callBack;

	private Context context;

	/**
	 * 创建CacheTools
	 * 
	 * @param context
	 * @param url
	 *            请求链接
	 * @param cacheClass
	 *            缓存类对应的class
	 * @param callBack
	 *            回调
	 */
	public CacheTools(Context context, String url, Class<T> cacheClass,
			RequestResultCallBack callBack) {
		this.context = context;
		this.url = url;
		this.callBack = callBack;
		this.cacheClass = cacheClass;
		// The handler field is initialised before this constructor body runs, so the thread
		// started here always has a handler to post to; the no-argument Handler binds to the
		// constructing thread's Looper, so this must be built on a thread that has one.
		initCache();
	}

	private void initCache() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Object cached = findFromDB(url, cacheClass);
				handler.sendMessage(Message.obtain(handler, REQUEST_OK, cached));
			}
		}).start();
	}

	private Object findFromDB(String url, Class<T> cls) {
		DbUtil dbUtil = new DbUtil(context);
		CacheModel cache = dbUtil.find(getNewUrl(url));
		Object cached = null;
		try {
			if (cache != null && !TextUtils.isEmpty(cache.data)) {
				// A null class returns the stored text as is; parse failures are caught and yield
				// null.
				if (cls != null) {
					cached = JasonParsons.parseToObject(cache.data, cls);
				} else {
					cached = cache.data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cached;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_OK:
				if (callBack != null) {
					callBack.onResult(200, msg.obj);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private String getNewUrl(String url) {
		String token = "token";
		// The first spelling found wins, checked in this order; with none present the URL is
		// returned unchanged.
		if (url.contains("token")) {
			token = "token";
		} else if (url.contains("Token")) {
			token = "Token";
		} else if (url.contains("ToKen")) {
			token = "ToKen";
		} else if (url.contains("toKen")) {
			token = "toKen";
		}

		// 去掉链接中的token参数，作为缓存的键
		if (url.contains(token)) {
			int start = url.indexOf(token);
			// Example: for a?id=5&token=abc&p=1 the tail splits into token=abc and p=1, so
			// token=abc& is removed, giving a?id=5&p=1; for a?id=5&token=abc only token=abc goes
			// and the trailing & stays.
			String[] strs = url.substring(start).split("&");
			if (strs != null && strs.length > 0) {
				String str = "";
				if (strs.length == 1) {
					str = strs[0];
				} else {
					str = strs[0] + "&";
				}
				url = url.replace(str, "");
			}
		}
		return url;
	}
}
