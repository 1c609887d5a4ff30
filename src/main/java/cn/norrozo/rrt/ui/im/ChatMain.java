/*
 * Runs the chat screen for one contact. It shows the messages held in the inherited list in a
 * pull-to-load list and drives the input bar, which switches between text, press-to-speak voice, a
 * face panel and a plus menu for camera, album and scrawl. Picture and audio results go to
 * ImFileUploadTask with the shared observer, and text goes to sendPlain. The flags isFaceShow and
 * isAudioShow, the plusArea visibility and oldModel hold the UI and contact state shared by these
 * handlers. onCreate must call init and initView before initData, because the handlers and
 * notifyAdapter use the views that initView finds.
 */
package cn.norrozo.rrt.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.data.task.ImFileUploadTask;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.contact.ContactGroupMember;
import cn.norrozo.rrt.ui.im.scrawl.ScrawlActivity;
import cn.norrozo.rrt.ui.widget.FacePanel;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToLoadMoreListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.UploadUtil;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import java.io.File;
import java.util.List;

/**
 * 即时通讯详情页面
 *
 */
public class ChatMain extends BaseChatMain {
	private MyTitler titler;// 标题

	private ImageButton audioButton;// 语言按钮
	private InputMethodManager inputMethodManager;// 软键盘管理器
	private boolean isFaceShow = false;// 表情显示状态
	private FacePanel facePanel;// 表情控件
	private ImageButton faceSwitchBtn;// 表情按钮
	private LinearLayout plusArea;// 增加模块区域
	private ImageButton plusFuntions;// 增加其他功能按钮
	private PullToLoadMoreListView listView;// 聊天主窗体
	private Button sendButton;// 发送按钮

	private boolean isAudioShow = false;// 语音窗体显示状态
	private ChatMainAdapter adapter = null;// 消息适配器

	/**
	 * Holds the contact shown before the last switch; onNewIntent and notifyAdapter compare its id
	 * with model.id to decide whether to clear the list and rebuild the adapter.
	 */
	private ChatIntentModel oldModel = null;// 上一个聊天联系人

	/**
	 * 加载更多历史消息
	 */
	private PullToLoadMoreListView.OnLoadMoreListener onLoadMoreListener = new PullToLoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoad() {
			// Passes the number of messages already in list together with pageSize, so each pull
			// asks for the history that follows what is already loaded.
			List<Message> temp = RecentContactsHelper
					.getInstance()
					.getHistoryMessages("" + currentUserModel.getId(), model,
							"" + messageType, list.size(), pageSize);
			// Ends the loading state before the result is checked, so it also ends when nothing
			// comes back.
			listView.onLoadComplete();
			if (temp != null && temp.size() > 0) {
				// A short page means the history has run out: with pageSize 20, a result of 7
				// turns further pulls off, and exactly 20 leaves them on.
				if (temp.size() < pageSize) {
					listView.setLoadEnable(false);
				} else {
					listView.setLoadEnable(true);
				}
				// Inserting at index 0 places the older messages above the ones already shown.
				list.addAll(0, temp);
				
				notifyAdapter();
			} else {
				// A null or empty result also turns loading off, so the list stops asking.
				listView.setLoadEnable(false);
			}

		}

	};

	/**
	 * 返回按钮
	 */
	private View.OnClickListener onClickBack = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			setResult();
		}
	};

	/**
	 * 默认执行方法
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_dialog);
		// Puts this activity into a static field of the application.
		MyApplication.context = this;
		init();

		// initView must run before showAudioRecordFragment and initData, because the list and
		// title views are only assigned there.
		initView();
		showAudioRecordFragment(); 
		
		initData();
		SharedPreferences.clearStartToActivity(this);
	};

	/**
	 * 初始化控件
	 */
	private void initView() {
		titler = (MyTitler) findViewById(R.id.chat_dialog_titler);
		titler.setOnclickListener(onClickBack);
		if (model != null)
			titler.setTextViewText(model.name);
		audioButton = (ImageButton) findViewById(R.id.dialog_btn_voice);
		audioButton.setOnClickListener(this);
		speakByPress = (TextView) findViewById(R.id.btn_pressspeak_classnoticesend);
		inputContent = (EditText) findViewById(R.id.chat_dialog_edit);
		listView = (PullToLoadMoreListView) findViewById(R.id.lv_mc_xztdh);
		listView.setOnLoadMoreListener(onLoadMoreListener);
		sendButton = (Button) findViewById(R.id.chat_dialog_send_btn);
		plusFuntions = (ImageButton) findViewById(R.id.add_other_fuction);

		plusArea = (LinearLayout) findViewById(R.id.menu_pluse_area);
		faceSwitchBtn = (ImageButton) findViewById(R.id.face_switch_btn);
		facePanel = (FacePanel) findViewById(R.id.face_ll);

		setEditTextWatcher(); // 设置文本框监听事件
		facePanel.setFaceViewOnItemClickListener(inputContent);
		initClickListener();
	}

	/**
	 * 重新启动Activity执行方法
	 */
	protected void onNewIntent(Intent intent) {
		// Saves the current contact before initIntent replaces model, so the two can be compared
		// afterwards.
		oldModel = model;
		initIntent(intent);
		// The message list is cleared only when there was no previous contact or its id differs,
		// so reopening the same chat keeps its messages.
		if (oldModel == null || !oldModel.id.equals(model.id)) {
			list.clear();
			if (model != null) {
				titler.setTextViewText(model.name);
			}
		}
		// Writes the new model back into the activity's own intent, so later calls to getIntent
		// see the current contact.
		Intent in = getIntent();
		in.putExtra("model", model);
		setIntent(in);
		initData();
		super.onNewIntent(intent);
	}

	/**
	 * 增加监听
	 */
	private void initClickListener() {
		sendButton.setOnClickListener(this);
		plusFuntions.setOnClickListener(this);
		faceSwitchBtn.setOnClickListener(this);
		facePanel.setOnClickListener(this);
		findViewById(R.id.img_menu_photo).setOnClickListener(this);
		findViewById(R.id.img_menu_album).setOnClickListener(this);
		findViewById(R.id.img_menu_srawl).setOnClickListener(this);
		findViewById(R.id.group_contact).setOnClickListener(this);
	}

	/**
	 * 监听内容
	 */
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.chat_dialog_send_btn) {// 发送按钮
			sendMessage();
		} else if (id == R.id.add_other_fuction) {
			clickToAddOther();
		} else if (id == R.id.face_switch_btn || id == R.id.face_ll) {
			clickToShowFace();
		} else if (id == R.id.dialog_btn_voice) {
			clickAudio();
		} else if (id == R.id.img_menu_photo) {
			clickCamer();
		} else if (id == R.id.img_menu_album) {
			clickAlbum();
		} else if (id == R.id.img_menu_srawl) {
			clickSrawl();
		} else if (id == R.id.group_contact) {
			// Opens the group member screen for the current contact.
			Intent intent = new Intent(this, ContactGroupMember.class);
			intent.putExtra("model", model);
			startActivity(intent);
		}
	}

	/**
	 * 涂鸦
	 */
	private void clickSrawl() {
		Intent mIntent = new Intent(this, ScrawlActivity.class);
		// Request code 2 matches the scrawl branch in onActivityResult, which sends the returned
		// url as a picture.
		startActivityForResult(mIntent, 2);

	}

	/**
	 * 点击相册
	 */
	private void clickAlbum() {
		new CameraUtils(this).albumCustom(1);
	}

	/**
	 * 点击照相机
	 */
	private void clickCamer() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 0 is handled in onActivityResult by uploadPictureToServer.
		startActivityForResult(intent, 0);
	}

	/**
	 * 点击语音图表
	 */
	private void clickAudio() {
		// Toggles between the text editor and press-to-speak; entering voice mode also hides the
		// keyboard and any open face panel.
		if (isAudioShow) {
			audioButton
					.setBackgroundResource(R.drawable.selector_icon_input_voice);
			inputContent.setVisibility(View.VISIBLE);
			faceSwitchBtn.setVisibility(View.VISIBLE);
			speakByPress.setVisibility(View.GONE);
			isAudioShow = false;
		} else {
			hideInputPanel();
			audioButton
					.setBackgroundResource(R.drawable.selector_icon_input_text_chat);
			inputContent.setVisibility(View.GONE);
			faceSwitchBtn.setVisibility(View.GONE);
			if (facePanel.getVisibility() == View.VISIBLE) {
				HideFacePanel();
			}
			speakByPress.setVisibility(View.VISIBLE);
			isAudioShow = true;
		}
		// The plus menu is closed in both directions of the toggle.
		plusArea.setVisibility(View.GONE);

	}

	/**
	 * 显示表情控件
	 */
	private void clickToShowFace() {
		if (!isFaceShow) {
			showFacePanel();
		} else {
			HideFacePanel();
			showInputPanel();
		}
		plusArea.setVisibility(View.GONE);
	}

	/**
	 * 显示软键盘
	 */
	private void showInputPanel() {
		// The manager is fetched lazily and cached in the field that hideInputPanel also uses.
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.showSoftInput(inputContent, 0);
	}

	/**
	 * 显示表情控件
	 */
	private void showFacePanel() {
		hideInputPanel();
		try {
			// Blocks the calling thread for 80 ms between the request to hide the keyboard and
			// showing the face panel.
			Thread.sleep(80);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		facePanel.setVisibility(View.VISIBLE);
		faceSwitchBtn
				.setBackgroundResource(R.drawable.selector_icon_keybord);
		isFaceShow = true;
	}

	/**
	 * 显示增加的功能
	 */
	private void clickToAddOther() {
		// Opening the plus menu first closes the keyboard and the face panel, so only one panel is
		// visible at a time.
		if (plusArea.getVisibility() == View.GONE) {
			hideInputPanel();
			HideFacePanel();
			plusArea.setVisibility(View.VISIBLE);
		} else {
			plusArea.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideInputPanel() {
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(
				inputContent.getWindowToken(), 0);
	}

	/**
	 * 隐藏表情控件
	 */
	private void HideFacePanel() {
		facePanel.setVisibility(View.GONE);
		faceSwitchBtn
				.setBackgroundResource(R.drawable.selector_icon_input_face_chat);
		isFaceShow = false;
	}

	/**
	 * 发送消息
	 */
	private void sendMessage() {
		// Concatenating with "" turns the Editable into a String for the emptiness check.
		String content = "" + inputContent.getText();
		if (TextUtils.isEmptyString(content)) {
			Toast.showShortToast(this, "发送消息内容不能为空");
		} else {
			sendPlain(content);
		}
	}

	@Override
	public void notifyAdapter() {
		
		// Builds a new adapter on the first call or when the contact id differs from oldModel,
		// which onNewIntent sets to the previous contact; otherwise the existing adapter is
		// reused.
		if(adapter==null||(oldModel!=null&&!oldModel.id.equals(model.id))){
			oldModel = model;
			adapter = new ChatMainAdapter(this, list, model);
			listView.setAdapter(adapter);
		}
		// Scrolls to the end on every refresh, including after older history has been loaded.
		listView.setSelection(list.size());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 设置编辑框监听
	 */
	private void setEditTextWatcher() {
		inputContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HideFacePanel();
				showInputPanel();
				plusArea.setVisibility(View.GONE);
			}
		});
		inputContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any text swaps the plus button for the send button and closes the plus menu;
				// clearing the field swaps them back.
				if (inputContent.getText().toString().length() > 0) {
					sendButton.setVisibility(View.VISIBLE);
					plusFuntions.setVisibility(View.GONE);
					plusArea.setVisibility(View.GONE);
				} else {
					sendButton.setVisibility(View.GONE);
					plusFuntions.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	protected void onDestroy() {
		// The receiver is unregistered only if it was set, before the superclass tears down.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	};

	/**
	 * 处理涂鸦、相册和拍照的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any open round dialog is dismissed whichever request returned.
		RoundDialog.cancelRoundDialog();

		// The scrawl result is handled here and returns early, so none of the later branches run
		// for code 2.
		if (requestCode == 2) {
			if (null != data && data.hasExtra("url")) {
				sendPicture(data.getStringExtra("url"));
			}
			return;
		}
		/**
		 * 图片上传
		 * 
		 */
		if (requestCode == 19) {
			if (resultCode == Activity.RESULT_OK) {
				List<ImageInfo> list = (List<ImageInfo>) data
						.getSerializableExtra("data");
				// Only the first selected image is read and uploaded; a read failure shows a toast
				// instead.
				if (list != null && list.size() >= 1) {
					// 上传本地照片

					byte[] picdata = null;
					try {
						picdata = UploadUtil
								.getByte(new File(list.get(0).getBigPath()));
						new ImFileUploadTask(observer, picdata).execute();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.showShortToast(this, "图片读取失败");
					}

				}
			}
		}

		// Code 0 is passed on whatever the result code is; uploadPictureToServer ignores null
		// data.
		if (requestCode == 0) {

			uploadPictureToServer(data);

		} else if (requestCode == 19) {
			// For code 19, result 16 opens the camera; the upload branch above runs only for
			// RESULT_OK, so the two never both act.
			if (resultCode == 16) {
				// 调用相机
				clickCamer();
			}
		}
	}

	/**
	 * 将图片上传到服务器
	 * 
	 * @param data
	 */
	private void uploadPictureToServer(Intent data) {
		if (data != null) {
			// Uses the returned URI to find a file path; without a URI it falls back to a "data"
			// bitmap extra and converts it to bytes.
			Uri mImageCaptureUri = data.getData();
			if (mImageCaptureUri != null) {
				String path = BitmapUtil.getPath(this, mImageCaptureUri);
				byte[] picdata = null;
				try {
					picdata = UploadUtil.getByte(new File(path));
					new ImFileUploadTask(observer, picdata).execute();
				} catch (Exception e) {

					e.printStackTrace();
					Toast.showShortToast(this, "图片读取失败");
				} // 图片在手机上的路径以及名称等
			} else {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// 有可能是不进行裁剪的
					Bitmap image = extras.getParcelable("data");
					if (image != null) {
						byte[] picdata = BitmapUtil.bitmapToBytes(image);
						new ImFileUploadTask(observer, picdata).execute();
					}
				}
			}
		}
	}

	@Override
	public void uploadAudioToService(String path, String time) {
		// Audio is uploaded with null bytes, and the file path and duration are passed as the
		// task's execute arguments.
		new ImFileUploadTask(observer, null).execute(path, time);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Runs setResult before the default back handling, which still runs because
			// super.onKeyDown is always called.
			setResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
