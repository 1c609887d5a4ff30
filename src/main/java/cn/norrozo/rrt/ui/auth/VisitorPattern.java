/*
 * A guest-facing screen that shows one of two views: an embedded education web page or a list of
 * community dynamics. The user switches between them through a popup opened from the title. The
 * title's text also records which view is current, and the back key reads it. The dynamics list is
 * fetched only the first time it is shown without data. Register, login or any list item closes
 * the screen; register and list taps open another activity first.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.GuestCommunityDynamicAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.DynamicsModel.DynamicsResult;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.ListViewForScrollView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.VisitorPatternPopup;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class VisitorPattern extends FragmentActivity implements
		OnItemClickListener, OnClickListener {
	private ListViewForScrollView communicatyDy;
	private WebView educationWeb;
	private GuestCommunityDynamicAdapter guestCommunityDynamicAdapter;
	private List<DynamicsModel> dynamics;

	private String url;
	/**
	 * Keeps every link inside the WebView, except that a URL ending in /exit.html closes the
	 * activity; a progress dialog covers each page load from start to finish.
	 */
	private WebViewClient webViewClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.endsWith("/exit.html")) {
				finish();
			} else {
				view.loadUrl(url);
			}
			// Returning true means the WebView does not navigate by itself, which is why the else
			// branch loads the URL explicitly.
			return true;
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			RoundDialog.cancelRoundDialog();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			RoundDialog.showRoundProcessDialog(VisitorPattern.this);
		}

	};
	private TextView visitorPatternTitle;
	private VisitorPatternPopup popup;
	/**
	 * Popup items carry their index as the view tag: 0 selects the web page and 1 the list, while
	 * any other value changes neither title nor view.
	 */
	private OnClickListener onClickItem = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The cast unboxes the tag, so every popup item must have an Integer tag set.
			final int postion = (int) view.getTag();
			if (postion == 0) {
				visitorPatternTitle.setText(R.string.education_text);
			} else if (postion == 1) {
				visitorPatternTitle.setText(R.string.dynamic_text);
			}
			changeView(postion);
		}
	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_visitor);
		MyApplication.context = VisitorPattern.this;
		url = UrlConst.Education_Info;
		// The query flag is appended once here, before initWeb loads the URL.
		url += "?IsHideHeader=1";
		initView();
		initWeb();
	}

	private void initData() {
		RoundDialog.showRoundProcessDialog(this);
		final HttpRequest request = new HttpRequest(this);
		final String url = String.format(UrlConst.GETCommunicatyDynamics, "",
				"10", "1");
		request.get(url, DynamicsResult.class, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				RoundDialog.cancelRoundDialog();
				if (object != null) {
					DynamicsResult result = (DynamicsResult) object;

					// The list is filled only when st is 0 and count is positive; otherwise
					// dynamics stays null, so the next switch to the list requests again.
					if (result.st == 0 && result.msg != null
							&& result.msg.count > 0) {
						dynamics = result.msg.list;
						guestCommunityDynamicAdapter = new GuestCommunityDynamicAdapter(
								VisitorPattern.this, dynamics);
						communicatyDy.setAdapter(guestCommunityDynamicAdapter);
					}
				}
			}
		});
	}

	private void initView() {
		communicatyDy = (ListViewForScrollView) findViewById(R.id.community_dynamics);
		communicatyDy.setMaxItem(10);
		educationWeb = (WebView) findViewById(R.id.education_web);
		communicatyDy.setOnItemClickListener(this);
		// The web page is the starting view, matching the title text set below.
		communicatyDy.setVisibility(View.GONE);
		visitorPatternTitle = (TextView) findViewById(R.id.visitor_pattern_title);
		findViewById(R.id.visitor_registor).setOnClickListener(this);
		findViewById(R.id.visitor_login).setOnClickListener(this);
		visitorPatternTitle.setOnClickListener(this);
		visitorPatternTitle.setText(R.string.education_text);
	}

	@Override
	public void onBackPressed() {
		final String education = getString(R.string.education_text);
		// The title text stands in for the current view, so back navigation goes through web
		// history only while the education page is shown.
		if (education.equals(visitorPatternTitle.getText())
				&& educationWeb.canGoBack()) {
			educationWeb.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private void initWeb() {
		educationWeb.getSettings().setJavaScriptEnabled(true);
		educationWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		final WebSettings webSettings = educationWeb.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		educationWeb.setWebViewClient(webViewClient);
		educationWeb.loadUrl(url);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		startActivity(new Intent(this, OrdinaryAndPhoneLogin.class));
		finish();
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		// The title only toggles the popup; register and login both finish this screen, but only
		// register first starts a new activity.
		if (id == R.id.visitor_pattern_title) {
			showPopup();
		} else {
			if (id == R.id.visitor_registor) {
				startActivity(new Intent(this, Register.class));
			}
			finish();
		}
	}

	private void showPopup() {
		// The popup is inflated once and reused, so each title tap toggles the same instance.
		if (popup == null) {
			final View view = getLayoutInflater().inflate(
					R.layout.popup_visitor_pattern, null);
			popup = new VisitorPatternPopup(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, onClickItem,R.style.popup_filter);
		}
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		if (popup.isShowing()) {
			popup.dismiss();
		} else {
			popup.showAsDropDown(visitorPatternTitle);
		}
	}

	protected void onDestroy() {
		// The popup is dismissed before destruction so it does not outlive the activity window.
		if (popup != null) {
			popup.dismiss();
		}
		super.onDestroy();
	};

	private void changeView(int postion) {
		if (postion == 0) {
			educationWeb.setVisibility(View.VISIBLE);
			communicatyDy.setVisibility(View.GONE);
		} else if (postion == 1) {
			educationWeb.setVisibility(View.GONE);
			communicatyDy.setVisibility(View.VISIBLE);
			// Data already loaded is kept, so switching back and forth makes no new request.
			if (dynamics == null || dynamics.size() == 0) {
				initData();
			}
		}
	}
}
