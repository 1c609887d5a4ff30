/*
 * Drawing screen where the user sketches on a ScrawlView, adds a camera or album picture as a
 * sticker, and sends the result. Send first checks the chat session, shows a confirmation dialog,
 * reads the picture bytes and starts an upload task. The observer then returns the URL to the
 * caller with result code 2. Color and stroke width are kept in the activity so a cleared canvas
 * keeps them. The loaded picture is written to a cache file across recreation.
 */
package cn.norrozo.rrt.ui.im.scrawl;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norrozo.rrt.data.task.ImFileUploadTask;
import cn.norrozo.rrt.interfaces.IObserver;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.im.BroadcastHelper;
import cn.norrozo.rrt.ui.im.ChatMain;
import cn.norrozo.rrt.ui.im.Connection;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.CommonUtil;
import cn.norrozo.rrt.utils.FileUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 涂鸦主activity主要处理一些事
 */
@SuppressWarnings("deprecation")
public class ScrawlActivity extends BaseActivity implements IObserver {
	/** 橡皮擦 */
	private ImageView eraser;
	/** 清除所有 */
	private ImageView clean;

	private ImageView takePhoto;

	private ImageView paint;

	private ImageView album;
	/** 颜色选择器 */
	private ColorPickerDialog colorPicker;

	private ScrawlView scrawlView;

	private LinearLayout scrawlViewLayout;
	/**
	 * The screen size serves as the decode bound for loaded pictures.
	 */
	private int screenHight;
	private int screenWidth;

	/**
	 * Held so that goBack can return its result on the launching intent.
	 */
	private Intent intent;
	/** 発送ボタン */
	private Button send;

	/**
	 * Set from the canvas before upload, or from a camera thumbnail in onActivityResult.
	 */
	private byte[] picBytes;

	/** 默认画笔的宽度 */
	private final int DEFAULT_STROKE_WIDTH = 5;
	private int colorValue = Color.RED;
	private int strokeWidth = DEFAULT_STROKE_WIDTH;
	/**
	 * The last picture loaded from the camera or album. onSaveInstanceState persists it, and
	 * update passes it to saveUploadedPic.
	 */
	private Bitmap image = null;
	/**
	 * Shows progress and sets draw tool -1 before reading the bytes. Null bytes cancel the
	 * progress and show a toast; otherwise the upload reports to observer, which ends the
	 * progress.
	 */
	private android.content.DialogInterface.OnClickListener sendOnClickListener = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 启动进度条
			RoundDialog.showRoundProcessDialog(ScrawlActivity.this);
			scrawlView.setDrawTool(-1);
			picBytes = scrawlView.getPictureBytes();
			if (picBytes != null) {
				new ImFileUploadTask(observer, picBytes).execute();
			} else {
				RoundDialog.cancelRoundDialog();
				Toast.showShortToast(ScrawlActivity.this,
						R.string.fail_to_send_msg);
			}
		}
	};

	/**
	 * The layout is set first because later steps find views in it, and the canvas comes before
	 * the buttons and restore because both use scrawlView. A saved path is decoded and re-added as
	 * a sticker.
	 */
	@Override
	protected void init(Bundle bundle) {
		setContentView(R.layout.scrawl);
		initData();
		initTitler();
		initialCanvas();
		initBottomButton();
		if (bundle != null) {
			String savedPath = bundle.getString("saved_bitmap_path");
			image = savedPath != null ? BitmapFactory.decodeFile(savedPath) : null;
			showBitmap(image);
		}
	}

	private void initData() {
		intent = getIntent();
	}

	private void initTitler() {
		MyTitler myTitler = (MyTitler) findViewById(R.id.scrawl_titler);
		myTitler.setTextViewText(getString(R.string.menu_srawl));
		myTitler.setOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 初始化画布
	 * **/
	private void initialCanvas() {
		WindowManager display = getWindow().getWindowManager();
		screenHight = display.getDefaultDisplay().getHeight();
		screenWidth = display.getDefaultDisplay().getWidth();
		scrawlView = new ScrawlView(getApplicationContext());
		scrawlView.setBackgroundColor(Color.TRANSPARENT);
		scrawlViewLayout = (LinearLayout) this.findViewById(R.id.scrawl_layout);
		// Clearing the layout keeps exactly one canvas in it.
		scrawlViewLayout.removeAllViews();
		scrawlViewLayout.addView(scrawlView);
	}

	/**
	 * 初始化底部按钮
	 * **/
	private void initBottomButton() {
		eraser = (ImageView) this.findViewById(R.id.scrawl_eraser_img);
		clean = (ImageView) this.findViewById(R.id.scrawl_clear_img);
		takePhoto = (ImageView) this.findViewById(R.id.scrawl_photo_img);
		paint = (ImageView) this.findViewById(R.id.scrawl_paint_img);
		album = (ImageView) this.findViewById(R.id.scrawl_album_img);
		send = (Button) findViewById(R.id.scrawl_send);
		eraser.setOnClickListener(this);
		clean.setOnClickListener(this);
		takePhoto.setOnClickListener(this);
		paint.setOnClickListener(this);
		album.setOnClickListener(this);
		send.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 切换为橡皮 */
		case R.id.scrawl_eraser_img:
			scrawlView.setDrawTool(10);

			break;
		/** 切换到普通画笔 */
		case R.id.scrawl_paint_img:
			// Picker changes apply to the current scrawlView and are also stored in the fields.
			showColorPickerDialog();
			scrawlView.setDrawTool(6);
			break;
		/** 清除所有画布上的东西 */
		case R.id.scrawl_clear_img:
			scrawlView.freeBitmaps(); // 保证内存中没对象占用
			scrawlViewLayout.removeAllViews();
			// The new canvas has no sticker, while the image field still holds the last loaded
			// picture.
			scrawlView = new ScrawlView(getApplicationContext());
			scrawlView.setColor(colorValue); // 保持颜色与笔宽不变
			scrawlView.setStrokeWidth(strokeWidth);
			scrawlViewLayout.addView(scrawlView);
			break;
		/** 拍照 */
		case R.id.scrawl_photo_img:
			// The brush is cleared before leaving for the camera; the picture arrives in
			// onActivityResult.
			scrawlView.clearDrawBrush();
			CommonUtil.getPicFromCaptureWithBigBitmap(this);
			break;
		/** 图片 */
		case R.id.scrawl_album_img:
			scrawlView.clearDrawBrush();
			CommonUtil.getPicFromAlbum(this);
			break;
		case R.id.scrawl_send:
			// Without a session no upload is attempted. With a session the dialog's confirm button
			// runs sendOnClickListener.
			if (Connection.getSession() == null) {
				// 重新发送广播连接
				BroadcastHelper.sendBroadcast("",
						BroadcastHelper.RECONNECT);
				Toast.showShortToast(this, "发送失败，请稍后重新发送！");
			} else {
				CommonUtil.showSureButtonDialog(ScrawlActivity.this,
						getString(R.string.hint), getString(R.string.send_hint),
						sendOnClickListener);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 加载图片
	 * **/
	private void showBitmap(Bitmap img) {
		// Null is ignored, so a failed decode leaves the canvas unchanged.
		if (img != null) {
			scrawlView.addStickerBitmap(img);
		}
	}

	/**
	 * 颜色拾取器
	 * */
	private void showColorPickerDialog() {
		// The dialog opens with the current color and width.
		colorPicker = new ColorPickerDialog(this, colorValue, getResources()
				.getString(R.string.color_seletor_title),
				new ColorPickerDialog.OnColorChangedListener() {
					@Override
					public void colorChanged(int color) {
						scrawlView.setColor(color);
						colorValue = color;
					}

					@Override
					public void strokeWidthChanged(int strokeWidth) {
						scrawlView.setStrokeWidth(strokeWidth);
						ScrawlActivity.this.strokeWidth = strokeWidth;
					}
				}, strokeWidth);
		colorPicker.show();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The picture goes to a cache file: a screen-sized bitmap in the Bundle exceeds the transaction limit.
		if (image != null) {
			// The fixed file name means each save overwrites the last. On IOException no path is
			// stored, so init restores no picture.
			File saved = new File(getCacheDir(), "scrawl_saved.png");
			try (FileOutputStream out = new FileOutputStream(saved)) {
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
				outState.putString("saved_bitmap_path", saved.getPath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data means the camera wrote capture.jpg. A URI means an album pick, whose file path
		// is looked up through the MediaStore DATA column. No URI means a thumbnail in the "data"
		// extra.
		if (resultCode == RESULT_OK) {
			if (data == null) {
				image = getCaptureImg();
				showBitmap(image);
			} else {
				Uri imageCaptureUri = data.getData();
				if (imageCaptureUri != null) {

					Cursor cursor = null;
					try {
						String[] proj = { MediaStore.Images.Media.DATA };

						cursor = getContentResolver().query(imageCaptureUri, proj,
								null, null, null);

						// Throws if the column is missing; the outer catch then leaves the image
						// unchanged.
						int actual_image_column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

						cursor.moveToFirst();

						String img_path = cursor
								.getString(actual_image_column_index);

						// OutOfMemoryError is not an Exception, so it is caught here; image
						// becomes null and a toast is shown.
						try {
							image = BitmapUtil.decodeBitmap(img_path,
									screenWidth, screenHight);
						} catch (OutOfMemoryError e) {
							System.out
									.println("PublishArticleActivityOutOfMemoryError:"
											+ e);
							image = null;
							Toast.showShortToast(this, "图片加载失败");
						}
						showBitmap(image);

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				} else { // 拍照处理
					Bundle extras = data.getExtras();
					if (extras != null) {
						image = (Bitmap) extras.getParcelable("data");
						if (image != null) {
							// The thumbnail goes through bytes so it can be decoded within the
							// screen bounds, which also overwrites picBytes.
							picBytes = BitmapUtil.bitmapToBytes(image);
							image = BitmapUtil.decodeBitmap(picBytes,
									screenWidth, screenHight);
							showBitmap(image);
						}
					}
				}
			}
		}
	}

	/**
	 * 获取拍照
	 * ***/
	private Bitmap getCaptureImg() {
		// Returns null when no capture file exists at that media path.
		String filePath = FileUtil.getMediaPath("capture.jpg",
				2);
		File captureFile = new File(filePath);
		if (captureFile.exists()) {
			return BitmapUtil.decodeBitmap(filePath, screenWidth, screenHight);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the canvas bitmaps after the base class teardown.
		scrawlView.freeBitmaps();
		System.gc();
	}

	@Override
	public void update(Vector<?> arrayList, int actionId) {

	}

	@Override
	public void update(Object obj, int actionId) {
		// Treats obj as a path string, saves image there, and returns the path under "pic_path"
		// with RESULT_OK.
		String picPath = (String) obj;
		CommonUtil.saveUploadedPic(image, picPath);
		goBack(picPath);
	}

	private void goBack(String picPath) {
		intent.putExtra("pic_path", picPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * With actionId 0, the result is turned into a URL string, returned to the caller with code 2
	 * and the activity finishes. Any other actionId only dismisses the progress and stays on
	 * screen.
	 */
	private IObserver observer = new IObserver() {
		@Override
		public void update(Vector<?> arrayList, int actionId) {
		}

		@Override
		public void update(Object obj, int actionId) {
			// 发送结束信号，取消进度条
			RoundDialog.cancelRoundDialog();
			if (actionId == 0) {
				// 发送成功
				String url = obj + "";
				Intent intent = new Intent(ScrawlActivity.this, ChatMain.class);
				intent.putExtra("url", url);
				setResult(2, intent);
				finish();
			}

		}
	};

}
