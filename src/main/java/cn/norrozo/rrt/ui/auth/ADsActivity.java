/*
 * Shows a startup advertisement for three seconds, then moves on. The target activity comes from
 * the "type" extra as a class name, falling back to LoginActivity when it is missing, empty or
 * cannot be loaded. The "bundle" extra is passed through, and an "adv" entry in it supplies the
 * image and the link opened on tap. After the delay, Tools.isShowNavigation may take over;
 * otherwise the target is started and this screen finishes.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.norrozo.rrt.data.bean.AdvertisementModel;
import cn.norrozo.rrt.jpush.JPushMessage;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;

/**
 * 启动广告页面
 */
public class ADsActivity extends BaseActivity implements OnClickListener {
	private ImageView imageView;
	private AdvertisementModel model;
	private Class<?> intentClass;
	private Intent startToIntent;
	private Bundle bundle;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement);
		MyApplication.context = this;

		imageView = (ImageView) findViewById(R.id.adv_image);

		Intent intent = getIntent();
		if (intent.hasExtra("type")) {
			String name = intent.getStringExtra("type");
			if (!TextUtils.isEmpty(name)) {
				try {
					// An unknown name only logs the exception; intentClass stays null and the
					// delayed step falls back to LoginActivity.
					intentClass = Class.forName(name);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		if (intent.hasExtra("bundle")) {
			bundle = intent.getBundleExtra("bundle");
			// The image and its click listener are set only when an advertisement is present, so
			// onClick never runs with model null.
			if (bundle.containsKey("adv")) {
				model = (AdvertisementModel) bundle.getSerializable("adv");
				showAdv(model);
			}
		}
		startToNext();
	}

	/**
	 * 延时3秒关闭广告栏，并进行后续操作
	 * 跳转登陆页面
	 */
	private void startToNext() {
		// The handler was created on the main thread, so this runs there after 3000 ms, keeping
		// the ad visible for that long.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (intentClass == null) {
					intentClass = LoginActivity.class;
				}
				// When isShowNavigation returns true, this activity neither starts the target nor
				// finishes here.
				if (!Tools.isShowNavigation(ADsActivity.this, intentClass,
						bundle)) {
					startToIntent = new Intent(ADsActivity.this, intentClass);
					startToIntent.putExtra("bundle", bundle);
					// Forwards any push payload from the launching intent so the next screen
					// receives it.
					Serializable serializable= getIntent().getSerializableExtra(JPushMessage.Key);
					if(serializable!=null){
						startToIntent.putExtra(JPushMessage.Key,serializable);
					}

					startToIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startToIntent);
					finish();
				}
			}
		}, 3000);
	}

	private void showAdv(AdvertisementModel model) {
		BitmapUtils bu = new BitmapUtils(this);
		bu.display(imageView, model.ImageURL);
		imageView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending delayed task so nothing is started after this activity is destroyed,
		// e.g. when the user backs out within the three seconds.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.adv_image:
			// An empty link leaves the tap with no effect.
			if (!TextUtils.isEmpty(model.LinkUrl)) {
				Uri uri = Uri.parse(model.LinkUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
			break;
		}
	}
}
