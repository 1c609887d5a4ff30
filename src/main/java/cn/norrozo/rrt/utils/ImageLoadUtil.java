/*
 * Wraps one xUtils BitmapUtils per instance, configured with optional default loading and failure
 * images, and forwards display calls to it. The optionsFor methods build per-call
 * BitmapDisplayConfig objects that hold only a failure drawable.
 */
package cn.norrozo.rrt.utils;

import android.content.Context;
import android.view.View;

import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;

/**
 * 适用于使用bitmapUtils
 * 
 */
public class ImageLoadUtil {
	private BitmapUtils utils;

	public ImageLoadUtil(Context context) {
		this(context, 0, 0);
	}

	public ImageLoadUtil(Context context, int resLoadFailedId) {
		this(context, 0, resLoadFailedId);
	}

	/**
	 * Both shorter constructors delegate here; an id of 0 means that default image is not
	 * configured.
	 */
	public ImageLoadUtil(Context context, int resLoadingId, int resLoadFailedId) {
		if (utils == null) {
			utils = new BitmapUtils(context);
		}
		if (resLoadFailedId != 0) {
			// 失败时显示默认图片
			utils.configDefaultLoadFailedImage(resLoadFailedId);
		}
		if (resLoadingId != 0) {
			// 加载时显示的图片
			utils.configDefaultLoadingImage(resLoadingId);
		}
	}
	
	
	
	/**
	 * 显示原始的图片，不进行任何的处理
	 * @param container
	 * @param uri
	 */
	public <T extends View> void display(T container, String uri) {
		utils.display(container, uri, null, null);
	}
	
	public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
		utils.display(container, uri, displayConfig, null);
	}

	public <T extends View> void display(T container, String uri,BitmapLoadCallBack<T> callBack) {
		utils.display(container, uri, null, callBack);
	}

	/**
	 * 配置自定义的bitmap
	 * 
	 * @return
	 */
	public BitmapDisplayConfig optionsForFail(Context context) {
		// R.drawable.image_download_fail_icon is shown if a load using this config fails; pass the
		// result to display(container, uri, config).
		BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(R.drawable.image_download_fail_icon));
		return bitmapDisplayConfig;

	}

	/**
	 * Same as optionsForFail, but with a caller-chosen resource id, which must name a drawable.
	 */
	public BitmapDisplayConfig optionsForImage(Context context, int resourceId) {
		BitmapDisplayConfig bitmapDisplayConfig = new BitmapDisplayConfig();
		bitmapDisplayConfig.setLoadFailedDrawable(context.getResources().getDrawable(resourceId));
		return bitmapDisplayConfig;
	}

}
