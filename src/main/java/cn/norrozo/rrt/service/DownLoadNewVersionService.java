/*
 * Downloads a new APK to external storage, shows its progress in a notification, and then opens
 * the system installer. onStartCommand builds the file path from the apk_name string resource and
 * stores it in preferences. downloadNewVersion reads the URL and that path back from preferences,
 * deletes any old file and downloads with xUtils HttpUtils. Each download callback redraws the
 * single notification (id 1) from the progress and isError fields.
 */
package cn.norrozo.rrt.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.sharedpreferences.ShareValueUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownLoadNewVersionService extends Service {

	private Notification mNotification;
	NotificationManager notificationManager;
	PackageInfo packageInfo;
	View contentView;
	/**
	 * Set on failure and reset at start; it chooses between the failure text and the percentage.
	 */
	boolean isError = false;
	private String saveFileName;
	private String savePath = Environment.getExternalStorageDirectory() + "/";
	/**
	 * The last known percentage, kept so a failure notification still shows where the download
	 * stopped.
	 */
	int progress = 0;
	long trafficStats ;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String apk_name = getString(getResources().getIdentifier("apk_name", "string", getPackageName()));
			// An empty apk_name stops the service with a NullPointerException, since the value
			// becomes the saved file's name.
			if (apk_name == null || "".equals(apk_name)) {
				throw new NullPointerException("string配置文件中没有apk_name,apk_name为apk保存名称");
			}
			saveFileName = savePath + apk_name;
			ShareValueUtils.putAPKPath(this, saveFileName);
		}
		// The download also runs for a null (restarted) intent; the path then comes from the value
		// stored in preferences earlier.
		downloadNewVersion();

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Reuses one Notification object but rebuilds its RemoteViews on every call. The progress bar
	 * has a maximum of 100, and the content intent is an empty Intent.
	 */
	public void createNotification(int progress) {
		if (mNotification == null){
			mNotification = new Notification();
		}
		if (packageInfo == null)
			packageInfo = Tools.getPackageInfo(this);
		mNotification.icon = packageInfo.applicationInfo.icon;
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent();
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
		mNotification.contentIntent = pendingIntent;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.downloadapk_notification_layout);
		contentView.setImageViewResource(R.id.icon_image, packageInfo.applicationInfo.icon);
		mNotification.contentView = contentView;
		if (isError)
			mNotification.contentView.setTextViewText(R.id.progressTextView, "下载失败!");
		else
			mNotification.contentView.setTextViewText(R.id.progressTextView, progress + "%");
		mNotification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
		mNotification.contentView.setTextViewText(R.id.app_name, getString(R.string.app_name));
		// The fixed id 1 matches removeNotification, so each call replaces the same entry.
		notificationManager.notify(1, mNotification);
	}

	private void showNotification(int progress) {
		createNotification(progress);
	}

	private void updateNotification(int progress) {
		createNotification(progress);
	}

	public void removeNotification() {
		notificationManager.cancel(1);
		stopSelf();
	}

	private void downloadNewVersion() {
		final String downurl = ShareValueUtils.getVersionUrl(this);
		saveFileName = ShareValueUtils.getAPKPath(this);
		File file = new File(saveFileName);
		// Deleting the old file means the download always writes a fresh file at the stored path.
		if (file.exists()) {
			file.delete();
		}
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.download(downurl, saveFileName, true, true, new RequestCallBack<File>() {

			@Override
			public void onStart() {
				isError = false;
				showNotification(0);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				// For example, total 2,000,000 and current 500,000 give 25. The multiplication is
				// done in long, so it cannot overflow before the cast. An unknown total of 0 or
				// less keeps the previous value.
				if (total > 0) {
					progress = (int) (current * 100 / total);
				}
				updateNotification(progress);
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				progress = 100;
				updateNotification(progress);
				// This also stops the service, but the callback still goes on to launch the
				// installer.
				removeNotification();

				File apkfile = new File(saveFileName);
				if (!apkfile.exists()) {
					return;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// ACTION_VIEW with the package-archive MIME type hands the file to the system
				// installer.
				i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
				startActivity(i);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// The notification keeps showing the failure text at the last progress, and the
				// service is not stopped here.
				isError = true;
				updateNotification(progress);
			}
		});
	}

}
