/*
 * Collects static helpers for the app's activities: simple alert dialogs, a file existence check,
 * starting the camera or gallery for an image, writing streams and bitmaps to files, and reading
 * manifest meta-data. The camera and gallery helpers start activities for result under the CAMERA
 * and PICTURE codes declared here, so the calling activity's result handler must match on those
 * values. The file writers return the written File, or null when writing failed.
 */
package cn.norrozo.rrt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.norrozo.v1.ui.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CommonUtil {
	/**
	 * These codes are passed to startActivityForResult below and come back in onActivityResult as
	 * the request code.
	 */
	public static final int CAMERA = 0;// 相机

	public static final int PICTURE = 1;// 本地图册

	public static final int SRAWL = 2;// 涂鸦

	public static final int SET_DATA_DELETE_SUCCESS_RESULT = 10;// 删除成功代码

	/** 完善了个人资料,绑定之后跳转到应用主界面 **/
	public final static int PERSONAL_DETAIL_DATA_REQUEST = 31;

	/** 绑定手机号码,需要把手机号码返回给手机绑定界面的请求码 **/
	public final static int BINDING_TEL_NUM_REQUEST = 33;

	/** 随时心情的评论用 **/
	public final static int FRIEND_DYNAMIC_ACTIVITY_REQUEST = 34;

	/** 跳到评论用的 **/
	public final static int FROM_FRIEND_DYNAMIC_ACTIVITY_REQUEST = 36;

	/**
	 * 显示两个按钮的alert
	 * 
	 * @param context
	 * @param msg
	 * @param listener
	 */
	public static void showTwoButtonAlert(Context context, String title,
			String msg, DialogInterface.OnClickListener listener,
			String textLeft, String textRight) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(msg);
		// The left label carries the listener as the positive button; the right one has no
		// listener and only closes the dialog. Being non-cancelable, the alert can only be closed
		// with one of the two buttons.
		alertBuilder.setPositiveButton(textLeft, listener);
		alertBuilder.setNegativeButton(textRight, null);
		alertBuilder.setCancelable(false);
		// A RuntimeException from showing, such as one raised for a context whose window is gone,
		// is printed and the alert is skipped.
		try {
			alertBuilder.create().show();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 重要提示窗口
	 * 
	 * @param mContext
	 */
	public static void showSureButtonDialog(Context mContext, String title,
			String msg, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder dialogBuiler = new AlertDialog.Builder(mContext);
		dialogBuiler.setTitle(title);
		dialogBuiler.setPositiveButton(mContext.getString(R.string.ensure),
				onClickListener);
		dialogBuiler.setIcon(android.R.drawable.ic_dialog_info);
		dialogBuiler.setMessage(msg);
		// Unlike the two-button alert, this one stays cancelable and any exception from show
		// propagates.
		dialogBuiler.show();
	}

	/**
	 * 判断文件时候存在
	 * 
	 * @param strFile
	 * @return
	 */
	public static boolean isfileExist(String strFile) {
		boolean bFile = false;
		try {
			// A null path throws inside the try and yields false.
			File fFile = new File(strFile);
			if (fFile.exists()) {
				bFile = true;
			}
		} catch (Exception ex) {

		}
		return bFile;
	}

	/**
	 * 从相机获取图片
	 * 
	 * @param activity
	 */
	public static void getPicFromCapture(Activity activity) {
		try {
			// Without EXTRA_OUTPUT the camera app returns its picture through the result intent
			// rather than a file.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			activity.startActivityForResult(intent, CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void getPicFromCaptureWithBigBitmap(Activity activity) {
		try {
			File file = new File(FileUtil.getImageAppLocalPath());
			// If the app image directory is missing, this falls back to the plain capture;
			// otherwise the full-size shot goes to capture.jpg in that directory, which the result
			// handler must read. Both paths report under CAMERA.
			if (!file.exists()) {
				getPicFromCapture(activity);
			} else {
				File captureFile = new File(file, "capture.jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(captureFile));
				intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				activity.startActivityForResult(intent, CAMERA);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从图片库获取图片
	 */
	public static void getPicFromAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, PICTURE);
	}

	/**
	 * 把图片写入SD卡中
	 * 
	 * @param filePath
	 * @param input
	 * @return
	 */
	public static File writeStreamToSDCard(String filePath, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			file = new File(filePath);

			file.createNewFile();
			output = new FileOutputStream(file);

			// Copies in 4 KB chunks; the input stream is never closed here, so the caller keeps
			// ownership of it, and an existing file at the path is truncated.
			byte[] bt = new byte[1024 * 4];
			int len = -1;
			while ((len = input.read(bt)) != -1) {
				output.write(bt, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			file = null;
		} finally {
			try {
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The file is returned only when the whole stream was copied; a partial copy is deleted.
		return file;
	}

	/**
	 * 
	 * @param filePath
	 *            保存路径(内置和外置)
	 * @param phoneBitmap
	 *            需要保存的资源
	 */
	public static File savePicFile(String filePath, Bitmap phoneBitmap) {

		File phoneFile = new File(filePath);
		FileOutputStream outStream = null;

		try {
			outStream = new FileOutputStream(phoneFile);

			// A null bitmap still leaves an empty file and returns it; the quality 100 is ignored
			// for PNG, which is lossless.
			if (phoneBitmap != null) {
				if (phoneBitmap.compress(Bitmap.CompressFormat.PNG, 100,
						outStream)) {
					outStream.flush();
				}
			}

		} catch (FileNotFoundException e) {
			phoneFile = null;
			e.printStackTrace();
		} catch (IOException e) {
			phoneFile = null;
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Returning from finally makes the method report phoneFile, which is null after a
			// failed open or write.
			return phoneFile;
		}
	}

	/**
	 * 根据图片名，保存到用户的应用图片目录
	 */
	public static void saveUploadedPic(Bitmap bitmap, String typeFile) {
		// The returned File is discarded, so callers cannot see a failed save.
		savePicFile(FileUtil.getFilePath(typeFile, 2),
				bitmap);
	}

	/**
	 * 获取AndroidManifest.xml文件中的meta-data值
	 * 
	 * @param context
	 * @param key
	 * @return value
	 */
	public static String getMetaValue(Context context, String key) {
		String value = null;
		Bundle metaData = null;
		// Returns null for null arguments, a missing package entry, absent meta-data or an absent
		// key; Bundle.getString also gives null when the value was stored as a non-string, such as
		// a number.
		if (null == context || null == key) {
			return null;
		}
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (null != appInfo) {
				metaData = appInfo.metaData;
			}
			if (null != metaData) {
				value = metaData.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		return value;
	}
}
