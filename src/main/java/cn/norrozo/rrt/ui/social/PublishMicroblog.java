/*
 * Composes and sends a microblog post made of text, emoji, @-mentions and up to nine images picked
 * from the camera or album. Picked images live in imageInfos, which feeds a grid whose height is
 * recomputed on each change, the full-screen viewer, and the upload. Sending disables the button,
 * then sends at once when there are no images; otherwise it uploads them on a worker thread, and
 * the handler checks each image's upload flag before sending. On success it either opens the
 * friend dynamics screen or returns a DynamicsModel of the post to the caller, then finishes.
 */
package cn.norrozo.rrt.ui.social;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.CameraAlbumImageAdapter;
import cn.norrozo.rrt.data.Constant;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.DynamicFunction;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.FacePanel;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.Tools;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.rrt.utils.camera.ImageShowActivity;
import cn.norrozo.v1.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 发布微博
 */
public class PublishMicroblog extends BaseUMActivity {

	/**
	 * 图像地址
	 */
	private List<ImageInfo> imageInfos = new ArrayList<ImageInfo>();

	/**
	 * Opens the camera and album choices; its file field holds the photo path that is read back
	 * when request 16 returns.
	 */
	private CameraUtils cameraUtils;
	/** 内容 **/
	private EditText microblogEdit;
	/** 提交 **/
	private TextView send;
	/** 标题栏 **/
	private MyTitler myTitler;
	/** 添加图片 **/
	private TextView addImages;
	/** 图片展示Gird **/
	private GridView microblogImages;
	/** 图片Gird Layout **/
	private LinearLayout microblogImagesLayout;
	/** 图片展示Adapter **/
	private CameraAlbumImageAdapter cameraAlbumImageAdapter;
	/**
	 * Grid cell width in pixels; it stays 0 until reckonItemWidth runs, which reckonGridHeight
	 * checks before using it.
	 */
	private int itemWidth;
	/**
	 * Request code for the image viewer, whose result may replace imageInfos after deletions.
	 */
	private final int REQUEST_IMAGE_SHOW = 21;
	/** @好友请求码 **/
	public static final int AT_FRIEND = 9;
	/** 最多选图数量 **/
	private int maxSize = 9;

	/**
	 * Does both the picture upload and the post request.
	 */
	private DynamicFunction dynamicFunction;
	private UserModel user;
	/**
	 * Text captured when send is pressed, so the callback and setResult use what was sent, not
	 * later edits.
	 */
	private String sendContent;

	/**
	 * Decides whether a successful send opens FriendDynamicActivity or returns the post as this
	 * activity's result.
	 */
	private boolean isTabmain;// 是否从主Tab跳转过来
	private ImageView faceButton, atButton;
	private FacePanel facePanel;
	/**
	 * 0 means keyboard mode with the face panel hidden, 1 means the face panel is shown;
	 * faceButton toggles between them.
	 */
	private int facebtntype = 0;

	@Override
	protected void onCreate() {

		setContentView(R.layout.publish_microblog);
		// 设置软键盘不遮挡输入框
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if (null == cameraUtils) {
			cameraUtils = new CameraUtils(this);
		}
		if (dynamicFunction == null)
			dynamicFunction = new DynamicFunction(this);

		user = MyApplication.getInstance().getCurrentUser();

		// Views must exist before the camera is opened, because the camera result calls showImage,
		// which uses them.
		initView();// 初始化View
		// 是否直接打开相机
		boolean camera = getIntent().getBooleanExtra("camera", false);
		if (camera)
			useSystemCamera();

		isTabmain = getIntent().getBooleanExtra("isTabmain", false);
	}

	/** 初始化View **/
	private void initView() {
		myTitler = (MyTitler) findViewById(R.id.title_publish_microblog);
		send = (TextView) findViewById(R.id.send_publish_microblog);
		microblogImages = (GridView) findViewById(R.id.microblog_image_grid);
		microblogImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// While below maxSize, the grid treats the cell just after the last image as the
				// add cell: with 3 images, positions 0 to 2 open the viewer and position 3 opens
				// the picker.
				int size = imageInfos.size();
				if (size < maxSize && size == position)
					showUploadMenu();
				else {
					intentImageShow(position);
				}
			}
		});
		microblogEdit = (EditText) findViewById(R.id.input_microbolg_content);

		myTitler.setTextViewText("发微博");
		myTitler.setOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		faceButton = (ImageView) findViewById(R.id.publish_microbolg_face);
		atButton = (ImageView) findViewById(R.id.publish_microbolg_at);
		faceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus is taken first so that closeInput's getCurrentFocus returns this edit box
				// when hiding the keyboard.
				microblogEdit.requestFocus();
				if (0 == facebtntype) {
					facebtntype = 1;
					facePanel.setVisibility(View.VISIBLE);
					closeInput();
					faceButton.setImageResource(R.drawable.selector_icon_keybord);
				} else if (1 == facebtntype) {
					facebtntype = 0;
					facePanel.setVisibility(View.GONE);
					openInput();
					faceButton.setImageResource(R.drawable.selector_icon_input_face_chat);
				}
			}
		});

		atButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen friend comes back under "myfriend" and is inserted by addAt.
				Intent intent = new Intent(PublishMicroblog.this, AtFriendActivity.class);
				startActivityForResult(intent, AT_FRIEND);
			}
		});

		facePanel = (FacePanel) findViewById(R.id.input_microblog_face);
		// Emoji picked in the panel are inserted into the post's edit box.
		facePanel.setFaceViewOnItemClickListener(microblogEdit);

		facePanel.setOnClickListener(this);

		findViewById(R.id.add_pic_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showUploadMenu();
			}
		});

		// The same view also gets the click listener above; showImage swaps it with the grid.
		addImages = (TextView) findViewById(R.id.add_pic_btn);
		microblogImagesLayout = (LinearLayout) findViewById(R.id.microblog_image_layout);

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendVblog();

			}
		});
	}

	private void intentImageShow(int position) {
		Intent intent = new Intent(PublishMicroblog.this, ImageShowActivity.class);
		// With "_del" set the viewer may remove images and send the remaining list back under
		// "data"; the cast requires imageInfos to be an ArrayList.
		intent.putExtra("_del", true);
		intent.putExtra("images", (ArrayList<ImageInfo>) imageInfos);
		intent.putExtra("position", position);
		startActivityForResult(intent, REQUEST_IMAGE_SHOW);
	}

	private void closeInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void openInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(microblogEdit, 0);
	}

	/**
	 * Acts as backspace: if an emoji ImageSpan ends exactly at the cursor, its whole text is
	 * removed, otherwise one character is. Example: a span over 4 to 10 with the cursor at 10
	 * deletes 4 to 10; with the cursor at 0 nothing happens.
	 */
	private void Tuige() {
		int iCursorEnd = microblogEdit.getSelectionStart();
		if (iCursorEnd != 0) {
			Editable edit = microblogEdit.getText();
			ImageSpan[] spans = edit.getSpans(0, edit.length(), ImageSpan.class);
			if (spans != null && spans.length > 0) {
				boolean hasdelete = false;
				for (ImageSpan face : spans) {
					if (edit.getSpanEnd(face) == iCursorEnd) {
						int length = edit.getSpanEnd(face) - edit.getSpanStart(face);
						edit.removeSpan(face);
						edit.delete(iCursorEnd - length, iCursorEnd);
						hasdelete = true;
						break;
					}
				}
				if (hasdelete == false) {
					edit.delete(iCursorEnd - 1, iCursorEnd);
				}
			} else
				edit.delete(iCursorEnd - 1, iCursorEnd);
		}
	}

	/**
	 * 提交发送微博
	 */
	private void sendVblog() {
		sendContent = microblogEdit.getText().toString();
		if (TextUtils.isEmptyString(sendContent)) {
			Toast.showShortToast(this, "发送内容不能为空");
		} else {

			// The button stays disabled until the send callback or the upload failure path enables
			// it again, which blocks duplicate posts.
			setSendTopicParams(false);
			RoundDialog.showRoundProcessDialog(this);
			if (imageInfos.size() != 0) {
				// The upload runs off the UI thread; the message to the handler brings the result
				// check back to the thread the handler was created on.
				new Thread(new Runnable() {
					@Override
					public void run() {
						dynamicFunction.uploadMicroblogPic(imageInfos, String.valueOf(user.getId()));
						handler.sendEmptyMessage(0);
					}
				}).start();
			} else {
				sendTopicDiscuss();
			}
		}
	}

	/**
	 * 设置发送按钮是否可用
	 * 
	 * @param b
	 */
	private void setSendTopicParams(boolean b) {
		send.setEnabled(b);
	}

	/**
	 * 发送博客
	 */
	private void sendTopicDiscuss() {
		// The callback closes the dialog in every path; the reply string is parsed into a
		// ResultModel, and st 0 counts as success.
		dynamicFunction.sendMicroblog(String.valueOf(user.getId()), sendContent, imageInfos,
				new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						RoundDialog.cancelRoundDialog();
						try {
							ResultModel resultModel = JasonParsons.parseToObject((String) object, ResultModel.class);
							Toast.showShortToast(PublishMicroblog.this, resultModel.getMsg());
							if (resultModel.getSt() == 0) {
								Tools.hideInputMethod(PublishMicroblog.this);

								if (isTabmain) {
									// Records a click for the friend circle before opening its
									// dynamics screen.
									new CountAppClickTask().execute(PublishMicroblog.this, "" + Constant.getFriendCircleId());
									Intent intent = new Intent(PublishMicroblog.this, FriendDynamicActivity.class);
									startActivityForResult(intent, 34);
								} else {

									// Returns the post with an empty title, so the caller gets the
									// new item without reloading.
									setResult(resultModel.getObjectId(), "", sendContent);
								}

								finish();

							}
						} catch (Exception e) {
							Toast.showShortToast(PublishMicroblog.this, "发送失败");
							e.printStackTrace();
						}
						// Re-enabled even after success, and also after a parse failure, so the
						// user can retry.
						setSendTopicParams(true);
					}
				});
	}

	private void addAt(String username) {		
		String at = "@" + username;
		SpannableString ss = new SpannableString(at);
		ForegroundColorSpan atSpan = new ForegroundColorSpan(getResources().getColor(R.color.atcolor));
		ss.setSpan(atSpan, 0, at.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		int iCursorEnd = microblogEdit.getSelectionStart();
		Editable edit = microblogEdit.getText();
		edit.insert(iCursorEnd, ss);
		iCursorEnd = microblogEdit.getSelectionStart();
		edit.insert(iCursorEnd, " ");		
	}

	/**
	 * 使用系统摄像头拍照
	 */
	private void useSystemCamera() {
		cameraUtils.camera();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 16 is the camera capture; an empty photo file is deleted and ignored.
		if (requestCode == 16) {
			if (cameraUtils == null)
				return;
			File photo = cameraUtils.file;
			if ((photo.exists()) && (photo.length() == 0)) {
				photo.delete();
				return;
			}
			ImageInfo info = new ImageInfo();
			String path = photo.getPath();
			info.setPath(path);
			info.setBigPath(path);
			imageInfos.add(info);
			showImage();
		} else

		if (requestCode == 19 && data != null) {

			List<ImageInfo> checkImageInfos = (List<ImageInfo>) data.getSerializableExtra("data");
			imageInfos.addAll(checkImageInfos);
			showImage();
		} else if (requestCode == 19 && resultCode == 16) {
			cameraUtils.camera();

		} else if (requestCode == AT_FRIEND && data != null) {
			String username = data.getStringExtra("myfriend");
			if (username != null) {
				addAt(username);
			}
		} else if (requestCode == REQUEST_IMAGE_SHOW && data != null) {
			List<ImageInfo> checkImageInfos = (List<ImageInfo>) data.getSerializableExtra("data");
			// A changed size means images were deleted in the viewer, so the returned list
			// replaces the current one.
			if (checkImageInfos.size() != imageInfos.size()) {
				imageInfos = checkImageInfos;
				showImage();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示上传图片的方式
	 */
	private void showUploadMenu() {
		// Only the free slots may be picked: with 7 images the picker allows 2.
		int imageCheckedCount = maxSize - imageInfos.size();
		cameraUtils.showCameraDialog(imageCheckedCount, true);
	}

	/**
	 * 显示图片
	 */
	private void showImage() {
		if (imageInfos.size() == 0) {
			addImages.setVisibility(View.VISIBLE);
			microblogImagesLayout.setVisibility(View.GONE);
		} else {
			addImages.setVisibility(View.GONE);
			microblogImagesLayout.setVisibility(View.VISIBLE);

		}
		showCameraAlbumImageAdapter();
	}

	private void showCameraAlbumImageAdapter() {
		reckonGridHeight();
		// The adapter is created once; later updates hand it the list again, because the viewer
		// can replace imageInfos with a new list object.
		if (cameraAlbumImageAdapter == null) {
			reckonItemWidth();
			cameraAlbumImageAdapter = new CameraAlbumImageAdapter(this, imageInfos, itemWidth, maxSize);
			cameraAlbumImageAdapter.setUpload(true);
			microblogImages.setAdapter(cameraAlbumImageAdapter);
		} else {
			updateImagesAdapter();
		}

	}

	private void reckonItemWidth() {
		// Cell width comes from the layout's horizontal padding plus an extra 10 dp on the right.
		itemWidth = ViewTool.reckonItemWidth(this, 5, 4, microblogImagesLayout.getPaddingLeft(),
				microblogImagesLayout.getPaddingRight() + DipAndPx.dip2px(this, 10));
	}

	private void reckonGridHeight() {
		int size = imageInfos.size();
		// Rows are size / 4 + 1, and the height is rows times itemWidth plus 5 dp between rows.
		// Example: 5 images give 2 rows; with itemWidth 200 px and 5 dp as 10 px, the height is
		// 410 px, and the layout adds its top and bottom padding.
		int column = size / 4 + 1;
		int Height = DipAndPx.dip2px(this, 5) * (column - 1);
		if (itemWidth == 0)
			reckonItemWidth();
		int height = itemWidth * (size / 4 + 1) + Height;
		microblogImages.getLayoutParams().height = height;
		microblogImagesLayout.getLayoutParams().height = height + microblogImagesLayout.getPaddingTop()
				+ microblogImagesLayout.getPaddingBottom();
	}

	private void updateImagesAdapter() {
		cameraAlbumImageAdapter.setList(imageInfos);
		cameraAlbumImageAdapter.notifyDataSetChanged();
	}

	/**
	 * The face panel uses this activity as its click listener, so clicks on the panel do nothing.
	 */
	@Override
	public void onClick(View view) {
	}

	/**
	 * Message 0 arrives after the upload thread ends; the post is sent only if every image reports
	 * isUpload, otherwise the dialog closes and the button is enabled again.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				boolean flag = true;
				for (ImageInfo info : imageInfos) {
					if (!info.isUpload()) {
						flag = false;
						break;
					}
				}
				if (flag) {
					sendTopicDiscuss();
				} else {
					Toast.showShortToast(PublishMicroblog.this, "发表失败!");
					RoundDialog.cancelRoundDialog();
					setSendTopicParams(true);
					Tools.hideInputMethod(PublishMicroblog.this);
				}
				break;
			}
		}

	};

	private void setResult(long id, String topicTitle, String sendContent) {
		// The returned body is cut to 100 characters; a shorter text is returned whole.
		if (sendContent.length() > 100)
			sendContent = sendContent.substring(0, 100);
		Intent intent = new Intent();
		DynamicsModel dynamic = new DynamicsModel();
		dynamic.ObjectId = "" + id;
		dynamic.Body = sendContent;
		dynamic.Title = topicTitle;
		dynamic.UserId = user.getId();
		dynamic.UserName = user.getUsername();
		dynamic.TypeId = 1;
		dynamic.DateTime = DateUtil.formatDateToString(new Date(), "yyyy-MM-dd HH:mm:ss");
		// Each image's server path, set by the upload, becomes the returned ImagesUrl list; with
		// no images the list is empty.
		if (dynamic.ImagesUrl == null) {
			dynamic.ImagesUrl = new ArrayList<String>();
			for (ImageInfo info : imageInfos) {
				dynamic.ImagesUrl.add(info.getServicePath());
			}
		}
		intent.putExtra("dynamic", dynamic);
		setResult(RESULT_OK, intent);
	}

	private final int REQUEST_OK = 0;

}
