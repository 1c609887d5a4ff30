/*
 * Shows a web page in a WebView and can set a cookie for its URL before the first load. onCreate
 * configures the view and reads the url, title and cookie extras. WebViewTask then sets the
 * cookie, and only after that installs the WebViewClient and loads the page. Page alerts and
 * confirms become native dialogs, and page file inputs open a gallery-or-camera chooser whose
 * result is handed back to the stored callback in onActivityResult. A link ending in /exit.html
 * closes the activity, and back steps through page history before leaving.
 */
package cn.norrozo.rrt.ui.desk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.FileWebChromeClient;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.ChoiceDialog;
import cn.norrozo.rrt.utils.Log;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.video.VideoJavascriotInterface;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.cookie.Cookie;

public class WebActivity extends BaseUMActivity {

	public static final String INTENT_PARAMS_SHOW_HEADER = "is_show_header";
	protected WebView webView = null;
	private MyTitler titler;
	private CameraUtils cameraUtils;
	CookieManager cookieManager;

	/**
	 * 获取的url
	 */
	private String url = null;

	/**
	 * 为true时隐藏标题栏
	 */
	private boolean isShowHeader = false;
	/**
	 * 集成cookie
	 */
	public static Cookie cookie = null;

	String cookieContent;
	@Override
	protected void onCreate() {
		setContentView(R.layout.web);
		webView = (WebView) findViewById(R.id.wv_web);
		webView.setWebChromeClient(fileWebChromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings set = webView.getSettings();
		set.setAllowFileAccess(true);
		set.setBuiltInZoomControls(false);

		titler = (MyTitler) findViewById(R.id.title_system_score);
		
		// When this extra is true the title bar is hidden, even if a title was passed.
		isShowHeader = getIntent().getBooleanExtra(INTENT_PARAMS_SHOW_HEADER, false);
		// Without a title extra the title bar is hidden.
		if(getIntent().hasExtra("title"))
			titler.setTextViewText(getIntent().getStringExtra("title"));
		else{
			titler.setVisibility(View.GONE);
		}
		titler.setOnclickListener(onClick);
		// Pages can call into VideoJavascriotInterface through the global JavaScript name
		// VideoPlay.
		webView.addJavascriptInterface(new VideoJavascriotInterface(this), "VideoPlay");
		Intent intent = getIntent();
		url = intent.getStringExtra("url");

		Log.web(url);

		// Optional raw cookie string under the key cook1; when it is null, no cookie is set.
		cookieContent = intent.getStringExtra("cook1");
		if (isShowHeader) {
			titler.setVisibility(View.GONE);
		}
		new WebViewTask().execute();
	}

	/**
	 * Called after each page finishes loading; it is empty here, so subclasses can react to loaded
	 * URLs.
	 */
	void onPage(String url) {

	}

	/**
	 * Title bar back action: goes back in page history when possible, otherwise closes the
	 * activity.
	 */
	protected View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	};

	/**
	 * Every openFileChooser variant goes to showDialog and ignores the accept type and capture
	 * hints.
	 */
	private FileWebChromeClient fileWebChromeClient = new FileWebChromeClient() {
		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			showDialog(uploadMsg);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			showDialog(uploadMsg);
		}

		@Override
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			showDialog(uploadMsg);
		}

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			alertDialog(message, result);
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			alertDialog(message, result);
			return true;
		}

	};

	/* 监听返回按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// Takes the back key while the WebView has history; otherwise the activity handles it as
		// usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}
		return isKeyDown;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.setVisibility(View.GONE);
		webView.destroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	private ValueCallback<Uri> mUploadMessage;

	/**
	 * Keeps the page's callback in mUploadMessage until a result comes back. Cancelling the
	 * chooser answers with null so the page is not left waiting. The dialog is 90 percent of
	 * screen width, for example 972 px on a 1080 px screen.
	 */
	public void showDialog(ValueCallback<Uri> uploadMsg) {
		mUploadMessage = uploadMsg;
		if(cameraUtils == null)
			cameraUtils = new CameraUtils(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ChoiceDialog dialog = new ChoiceDialog(this, getResources().getStringArray(R.array.cameras));
		dialog.setWidth((int) (dm.widthPixels * 0.9));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				mUploadMessage.onReceiveValue(null);
			}
		});
		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				choiceImage(cameraUtils,position);
			}
		});
		dialog.showDialog();
	}

	/**
	 * Entry 0 opens the gallery and entry 1 the camera; any other position does nothing.
	 */
	private void choiceImage(CameraUtils cameraUtils,int position){
		if(position == 0)
			cameraUtils.album();
		else if(position == 1)
			cameraUtils.camera();
	}
	
	
	/**
	 * OK confirms the JsResult, while Cancel or dismissing the dialog cancels it, so the page gets
	 * an answer either way.
	 */
	private void alertDialog(String message, final JsResult result) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.confirm();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				result.cancel();
			}
		}).create().show();
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// For request code 18, passes back the returned data URI, or null when there is no intent
		// or the result is not OK. The callback is then cleared so it is answered only once.
		if (requestCode == 18) {
			if (null != mUploadMessage) {
				Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
				// 选完图片后，需要回传
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else if (requestCode == CameraUtils.REQUEST_CAMERA && mUploadMessage != null) {
			File file = cameraUtils.file;
			Uri result = null;
			if(file.exists() && file.length() == 0){
				file.delete();
				file = null;
			}
			if(file != null && file.exists())
				result = Uri.fromFile(file);
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}

	/**
	 * onPostExecute runs only after doInBackground has set and synced the cookie, and that is
	 * where the URL is loaded, so the first request already carries the cookie.
	 */
	private class WebViewTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// CookieSyncManager must be created before doInBackground calls its getInstance.
			CookieSyncManager.createInstance(WebActivity.this);
			cookieManager = CookieManager.getInstance();
			// This progress dialog closes in onPageFinished.
			RoundDialog.showRoundProcessDialog(WebActivity.this);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(Void... params) {
			if (cookieContent != null) {
				cookieManager.setCookie(url, cookieContent);
				CookieSyncManager.getInstance().sync();
			}
			return false;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Boolean result) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.endsWith("/exit.html")) {
						WebActivity.this.finish();
					} else {
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);

				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					RoundDialog.cancelRoundDialog();
					onPage(url);
					// After each page finishes, the page's JavaScript play() function is called.
					view.loadUrl("javascript:play()");
				}
			});
			webView.loadUrl(url);
		}
	}
}
