/*
 * Shows a full-screen image, either a Bitmap passed in the intent or an image address loaded
 * through xUtils BitmapUtils. Tapping the image closes the screen, and the save button stores a
 * copy. init reads the extras and must run before initListener, which picks the image source from
 * the isBitmap flag. Saving copies the view's drawing cache on the UI thread, writes it on a
 * worker thread and reports back through saveImageHanlder, which clears isSaveing so another save
 * can start.
 */
package cn.norrozo.rrt.ui.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

public class QRCode extends BaseUMActivity {

	private Intent intent;

	public static final String PARAMS_IMAGE = "image";
	public static final String PARAMS_BITMAP = "bitmap";

	private String image;
	private Bitmap bitmap;
	/**
	 * Set in init when a Bitmap extra is present; the Bitmap then takes priority over the image
	 * string.
	 */
	private boolean isBitmap = false;

	/**
	 * Guards against overlapping saves; it is set on click and cleared only in saveImageHanlder.
	 */
	private boolean isSaveing =false;

	private ImageView qrCode;
	private BitmapUtils bitmapUtils;
	private TextView saveButton;
	private Bitmap saveBitmap;
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_qr_code);
		init();
		initView();
	}

	private void init() {
		intent = getIntent();
		image = intent.getStringExtra(PARAMS_IMAGE);
		bitmap = intent.getParcelableExtra(PARAMS_BITMAP);
		if(bitmap!=null){
			isBitmap = true;
		}
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(this);
		}
	}

	private void initView() {

		qrCode = findViewById(R.id.qr_code);
		saveButton = findViewById(R.id.save_button);
		saveButton.setVisibility(View.VISIBLE);
		initListener();
	}

	private void initListener() {
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap while a save is running only shows the "saving" toast instead of
				// starting another thread.
				if(!isSaveing) {
					isSaveing = true;
					saveBitmap();
				}else{
					Toast.showCustomToast(QRCode.this,getString(R.string.save_image_ing),1);
				}
			}
		});
		// Without a Bitmap extra, the image string is handed to BitmapUtils, which loads it into
		// the view.
		if(isBitmap) {
			qrCode.setImageBitmap(bitmap);
		}else{
			bitmapUtils.display(qrCode, image);
		}
		qrCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void saveBitmap() {
		// The drawing cache is enabled just long enough to capture what the ImageView shows.
		// createBitmap copies it because turning caching off on the next line discards the cache
		// bitmap.
		qrCode.setDrawingCacheEnabled(true);
		Bitmap cacheBitmap = qrCode.getDrawingCache();
		saveBitmap = Bitmap.createBitmap(cacheBitmap);
		qrCode.setDrawingCacheEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread; the result is posted back as what=1 on success or -1 on
				// failure, so toasts appear on the main thread.
				boolean isSave = BitmapUtil.saveBitmap(getApplicationContext(),saveBitmap);
				if(isSave){
					saveImageHanlder.sendMessage(Message.obtain(saveImageHanlder, 1));
				}else{
					saveImageHanlder.sendMessage(Message.obtain(saveImageHanlder, -1));
				}
			}
		}).start();
	}

	Handler saveImageHanlder = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// If the activity is closing, the message is dropped before isSaveing is reset.
			if (isFinishing()) {
				return;
			}
			isSaveing = false;
			if (msg.what == 1) {
				Toast.showCustomToast(getApplicationContext(),getString(R.string.save_image_success),1);
			} else if (msg.what == -1) {
				Toast.showCustomToast(getApplicationContext(),getString(R.string.save_image_fail),1);
			}
		}
	};

}
