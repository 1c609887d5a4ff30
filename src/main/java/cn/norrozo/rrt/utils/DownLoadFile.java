/*
 * Downloads a URL to local storage over HttpURLConnection, and skips the network when the target
 * file already exists. The int method blocks the caller and returns a status code. The callback
 * methods first check for the file. If it exists, they call MediaCallback at once; if not, they
 * start a worker thread that streams the body through CommonUtil.writeStreamToSDCard and posts
 * SUCCESS or FAIL to a Handler, which turns that into updateVoiceState(true or false, view). The
 * static helpers differ only in how they derive the local path before handing off to downLoad.
 */
package cn.norrozo.rrt.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadFile {

	/**
	 * Message.what codes sent from the worker thread; the handlers treat any value other than
	 * SUCCESS as failure.
	 */
	private static final int SUCCESS = 0;
	private static final int FAIL = 1;

	/**
	 * Blocks until the download ends and returns 0 when the file was fetched, 1 when the file at
	 * FileUtil.getMediaPath(fileName, 1) already exists, and -1 when writeStreamToSDCard returns
	 * null or any exception is thrown.
	 */
	public int downLoadFile(final String urlString, final String fileName) {
		int state = 0;
		InputStream inputStream = null;
		try {
			final String filePath = FileUtil.getMediaPath(fileName, 1);
			File file = new File(filePath);
			if (file.exists()) {
				state = 1;
			} else {
				URL url = new URL(urlString);
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				inputStream = urlConnection.getInputStream();
				File resultFile = CommonUtil.writeStreamToSDCard(filePath,
						inputStream);
				if (resultFile == null) {
					state = -1;
				}
			}
		} catch (Exception e) {
			state = -1;
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return state;
	}

	public void downLoadFile(final String urlString, int mediaType,
			final MediaCallback mediaCallback, final View view) {
		final String filePath = FileUtil.getFilePath(urlString, mediaType);
		// When the file exists, the callback runs synchronously on the caller's thread; otherwise
		// it runs later on the Handler's thread.
		if (CommonUtil.isfileExist(filePath)) {
			mediaCallback.updateVoiceState(true, view);
		} else {
			// new Handler() binds to the Looper of the calling thread, so this method must be
			// called from a thread that has a Looper, such as the main thread, and the callback
			// later runs there.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == SUCCESS) {
						mediaCallback.updateVoiceState(true, view);
					} else {
						mediaCallback.updateVoiceState(false, view);
					}
				}
			};
			// The network read and the file write run here so the caller is not blocked; results
			// reach the callback only through the handler.
			new Thread() {
				public void run() {
					InputStream inputStream = null;
					try {
						URL url = new URL(urlString);
						HttpURLConnection urlConnection = (HttpURLConnection) url
								.openConnection();
						inputStream = urlConnection.getInputStream();
						File resultFile = CommonUtil.writeStreamToSDCard(
								filePath, inputStream);
						if (resultFile != null) {
							sendMessageForSuccess(handler);
						} else {
							sendMessageForFail(handler);
						}
					} catch (Exception e) {
						sendMessageForFail(handler);
						e.printStackTrace();
					} finally {
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}.start();

		}
	}
	/**
	 * 直接下载音频文件，并且进行回调
	 * @param urlString
	 * @param mediaCallback
	 * @param view
	 */
	public static void downLoadAudioFile(final String urlString,
			final MediaCallback mediaCallback, final View view) {
		// The suffix is stripped from the audio path, so the file is both checked for and written
		// under the suffix-less name.
		final String filePath = FileUtil.getAudioLocalPath(urlString);
		downLoad(FileUtil.removeSuffix(filePath), urlString, mediaCallback, view);
	}
	
	/**
	 * 直接下载音频文件，并且进行回调,下载后的文件带后缀
	 * @param urlString
	 * @param mediaCallback
	 * @param view
	 */
	public static void downSupersholarLoadAudioFile(final String urlString,
			final MediaCallback mediaCallback, final View view) {
		final String filePath = FileUtil.getSupersholarFileNameFronUrl(urlString);
		downLoad(filePath, urlString, mediaCallback, view);
	}
	
	/**
	 * 下载一个图片
	 * @param urlString
	 * @param mediaCallback
	 * @param view
	 */
	public static void downloadImage(final String urlString,
			final MediaCallback mediaCallback, final View view) {
		final String filePath = FileUtil.getImageHeadPath(urlString);
		downLoad(filePath, urlString, mediaCallback, view);
	}

	/**
	 * 下载文件
	 * @param filePath
	 * @param urlString
	 * @param mediaCallback
	 * @param view
	 */
	private static void downLoad(final String filePath, final String urlString,
			final MediaCallback mediaCallback, final View view) {
		// Same flow as the instance downLoadFile: an existing file gives an immediate success
		// callback; otherwise a worker thread downloads and the Handler created here reports the
		// result.
		if (CommonUtil.isfileExist(filePath)) {
			mediaCallback.updateVoiceState(true, view);
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == SUCCESS) {
						mediaCallback.updateVoiceState(true, view);
					} else {
						mediaCallback.updateVoiceState(false, view);
					}
				}
			};
			new Thread() {
				public void run() {
					InputStream inputStream = null;
					try {
						URL url = new URL(urlString);
						HttpURLConnection urlConnection = (HttpURLConnection) url
								.openConnection();
						inputStream = urlConnection.getInputStream();
						File resultFile = CommonUtil.writeStreamToSDCard(
								filePath, inputStream);
						if (resultFile != null) {
							sendMessageForSuccess(handler);
						} else {
							sendMessageForFail(handler);
						}
					} catch (Exception e) {
						sendMessageForFail(handler);
						e.printStackTrace();
					} finally {
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
			}.start();

		}
	}

	private static void sendMessageForSuccess(Handler handler) {
		// A fresh Message is built on each call; sendMessage queues it to the Looper thread of the
		// handler.
		Message message = new Message();
		message.what = SUCCESS;
		handler.sendMessage(message);
	}

	private static void sendMessageForFail(Handler handler) {
		Message message = new Message();
		message.what = FAIL;
		handler.sendMessage(message);
	}

	/**
	 * Receives the result together with the same view that was passed to the download call, so the
	 * receiver can update that widget.
	 */
	public interface MediaCallback {
		void updateVoiceState(boolean result, View view);
	}

}
