/*
 * Lets the signed-in user view and edit profile fields. init loads the profile once by GET using
 * the current user's token and id, then showUserInfo fills the text views and head image and
 * copies the picture URL into the saved account list. Text fields are edited in EditUserInfomation
 * and come back as a whole UserInfoModel. Gender, area, birthday and head image are picked in
 * dialogs here and sent straight to the server. Each dialog pick sets updateType, paramsKey and
 * updateValue first, and the success path reads them back in updateInfo, so all three must be set
 * before a request starts.
 */
package cn.norrozo.rrt.ui.contact;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.norrozo.framework.http.ApiResult;
import cn.norrozo.framework.http.CallBack;
import cn.norrozo.framework.http.HttpProvider;
import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AreaModel;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UploadParams;
import cn.norrozo.rrt.data.bean.UserInfoModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.ContactFunction;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.auth.ChangeAccountPasswrod;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.AreaDialog;
import cn.norrozo.rrt.ui.widget.dialog.ChoiceDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.ui.widget.dialog.MyDatePickerDialog;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.camera.CameraUtils;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 修改个人资料
 */
public class UpdateUserInfomation extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Extra key used both to receive the starting picture URL from the launching intent and to
	 * return the final one in setResultIntent.
	 */
	public static final String HEAD_IMAGE = "head_image";

	/* 页面 */
	private ImageView imageHead;
	private MyTitler myTitler;

	private TextView nickName;
	private TextView trueName;
	private TextView introduction;
	private TextView emailAcount;
	private TextView qqAcount;
	private TextView msnAcount;
	private TextView phoneNumber;
	private TextView sex;
	private TextView area;
	private TextView birthday;
	private TextView roles;

	/* 数据 */
	private final int REQUEST_EDIT_CODE = 1;
	/**
	 * Values of updateType; updateInfo switches on them to pick which UserInfoModel field receives
	 * updateValue.
	 */
	private final int UPDATE_TYPE_GENDER = 0;
	private final int UPDATE_TYPE_HEAD_IMAGE = 1;
	private final int UPDATE_TYPE_BIRTHDAY = 2;
	private final int UPDATE_TYPE_AREA = 3;

	/**
	 * Server parameter name and current value for the field being edited. Text fields pass both to
	 * EditUserInfomation; dialog fields pass only paramsKey to the update request.
	 */
	private String paramsKey = "";
	private String paramsValue = "";

	CameraUtils cameraUtils;
	/**
	 * Path of the camera file, kept across activity recreation; a non-empty value after restore
	 * makes initView restart cropping.
	 */
	private String filePath;

	/**
	 * Which dialog-edited field the pending change belongs to; read by updateInfo, showUserInfo
	 * and the choice dialog listener.
	 */
	int updateType;
	/**
	 * Value applied locally after a successful update; for area it holds the area name while the
	 * code is sent.
	 */
	private String updateValue;

	private LinearLayout msnLayout;
	BitmapUtils bu;
	/**
	 * Picture URL passed in by the launching activity; getUserInfo puts it in place of whatever
	 * the loaded profile holds.
	 */
	private String headImage;
	/**
	 * Loaded profile; null until getUserInfo answers, and onClick ignores every tap while it is
	 * null.
	 */
	UserInfoModel userInfoModel;
	AreaDialog areaDialog;
	/**
	 * Current user from MyApplication; its id is sent with each update and with the upload.
	 */
	UserModel user;

	/**
	 * Local file of the newest processed head image, deleted once the upload answers.
	 */
	private String headPath = "";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only a started camera session has a file to keep; without saving it, a recreated
		// activity would lose the photo being cropped.
		if (cameraUtils != null && cameraUtils.file != null) {
			filePath = cameraUtils.file.getPath();
			outState.putString("file_path", filePath);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		setContentView(R.layout.update_user_infomation);

		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("file_path");
		} else {
			filePath = null;
		}

		headImage = getIntent().getStringExtra(UpdateUserInfomation.HEAD_IMAGE);
		initView(savedInstanceState);
		initOnicklickListener();

		if (bu == null) {
			bu = new BitmapUtils(this);
		}

		// Looked up once here; uploadImage and testUpdateUserInfo call user.getId() without a null
		// check, unlike updateUserInfo.
		if (user == null) {
			user = MyApplication.getInstance() != null ? MyApplication
					.getInstance().getCurrentUser() : null;
		}
	}

	private void initView(Bundle savedInstanickeState) {
		msnLayout = (LinearLayout) findViewById(R.id.rl_pdu_msn);

		imageHead = (ImageView) findViewById(R.id.img_pdu_face);

		nickName = (TextView) findViewById(R.id.txt_pdu_nick);
		trueName = (TextView) findViewById(R.id.txt_pdu_name);
		introduction = (TextView) findViewById(R.id.txt_pdu_intro);
		emailAcount = (TextView) findViewById(R.id.txt_pdu_email);
		qqAcount = (TextView) findViewById(R.id.txt_pdu_qq);
		msnAcount = (TextView) findViewById(R.id.txt_pdu_msn);
		phoneNumber = (TextView) findViewById(R.id.txt_pdu_mobile_phone);
		roles = (TextView) findViewById(R.id.txt_pdu_role);

		sex = (TextView) findViewById(R.id.txt_pdu_sex);
		area = (TextView) findViewById(R.id.txt_pdu_area);
		birthday = (TextView) findViewById(R.id.txt_pdu_birthday);

		myTitler = (MyTitler) findViewById(R.id.mytitler_personaldetailupdate);
		myTitler.setTextViewText("修改资料");
		msnLayout.setVisibility(View.GONE);

		// 恢复被系统回收前正在裁剪的头像
		if (!TextUtils.isEmpty(filePath)) {
			// Marks the pending change as a head image, so showUserInfo clears the cache for the
			// cropped picture. The crop output is requested at 200 by 200.
			updateType = UpdateUserInfomation.this.UPDATE_TYPE_HEAD_IMAGE;
			if (cameraUtils == null) {
				cameraUtils = new CameraUtils(this);
			}
			cameraUtils
					.cropImage(this, Uri.parse(filePath), 200, 200, 17);
			// Cleared so the restore path runs only once for this restored state.
			filePath = null;
		}

		initDate();

	}

	private void initDate() {
		// Reuses an already loaded profile instead of asking the server again.
		if (userInfoModel == null) {
			getUserInfo();
		} else {
			showUserInfo(userInfoModel);
		}
	}

	/**
	 * 为点击事件添加监听器
	 */
	private void initOnicklickListener() {
		findViewById(R.id.rl_pdu_nick).setOnClickListener(this);
		findViewById(R.id.rl_pdu_intro).setOnClickListener(this);
		findViewById(R.id.rl_pdu_email).setOnClickListener(this);
		findViewById(R.id.rl_pdu_qq).setOnClickListener(this);
		findViewById(R.id.rl_pdu_mobile_phone).setOnClickListener(this);
		findViewById(R.id.rl_pdu_sex).setOnClickListener(this);
		findViewById(R.id.rl_pdu_area).setOnClickListener(this);
		findViewById(R.id.rl_pdu_head_face).setOnClickListener(this);
		findViewById(R.id.rl_pdu_birthday).setOnClickListener(this);
		findViewById(R.id.rl_pdu_pwd).setOnClickListener(this);
		
		// The title bar back action returns the head image URL to the caller before closing.
		myTitler.setOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResultIntent();
				finish();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The edit screen returns the whole updated UserInfoModel under user_info; any other
		// request code is handed to cameraUtils as a camera or crop result.
		if (requestCode == REQUEST_EDIT_CODE) {
			if (data != null) {
				UserInfoModel userInfoModel = (UserInfoModel) data
						.getSerializableExtra("user_info");
				if (userInfoModel != null) {
					this.userInfoModel = userInfoModel;
					showUserInfo(userInfoModel);
				}
			}
		} else {
			if (cameraUtils != null) {
				// The true flag and callBack are forwarded unchanged; the processed image arrives
				// in callBack.
				cameraUtils.resultCamera(requestCode, resultCode, data, true,
						callBack);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Receives the processed image. It drops cached bitmaps for the old and new paths, shows the
	 * new file at once, applies it locally if the profile is loaded, and uploads it.
	 */
	RequestResultCallBack callBack = new RequestResultCallBack() {

		@Override
		public void onResult(int code, Object object) {
			if (object != null) {
				ImageInfo imageInfo = (ImageInfo) object;
				updateValue = imageInfo.getBigPath();
				if (userInfoModel != null) {
					// Both memory and disk entries are cleared, so a reused path is not drawn from
					// a stale bitmap.
					bu.clearCache(userInfoModel.PictureUrl);
					bu.clearDiskCache(userInfoModel.PictureUrl);
				}
				bu.clearCache(updateValue);
				bu.clearDiskCache(updateValue);
				bu.display(imageHead, updateValue);
				headPath = updateValue;
				if (userInfoModel != null) {
					updateInfo(updateValue);
				}
				uploadImage();
			}
		}
	};

	/** 上传头像图片 */
	private void uploadImage() {
		// Two parameters: the image file under File, flagged as a file, and the user id under
		// UserId.
		ArrayList<UploadParams> uploadParams = new ArrayList<UploadParams>();
		UploadParams params = new UploadParams();
		params.setFile(true);
		params.setKey("File");
		params.setValues(updateValue);
		uploadParams.add(params);

		params = new UploadParams();
		params.setKey("UserId");
		params.setValues(String.valueOf(user.getId()));
		uploadParams.add(params);

		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.setLoadingTip(getString(R.string.upload_head));
		loadingDialog.showDialog();
		ContactFunction contactFunction = new ContactFunction(this);
		contactFunction.uploadUserHead(uploadParams,
				new RequestResultCallBack() {

					@Override
					public void onResult(int code, Object object) {
						// Runs on success and failure alike; object is cast to String and shown as
						// the toast message.
						loadingDialog.dismissDialog();
						String message = (String) object;
						Toast.makeText(UpdateUserInfomation.this, message,
								Toast.LENGTH_SHORT).show();

						// The local image file is deleted whatever the result.
						if (!cn.norrozo.rrt.utils.TextUtils.isEmptyString(headPath)) {
							File file = new File(headPath);
							if (file.exists()) {
								file.delete();
							}
						}

						// Only code 200 replaces the picture, using the user's userface value.
						if (code == 200 && userInfoModel != null) {
							String userHead = user.getUserface();
							userInfoModel.PictureUrl = userHead;
							showUserInfo(userInfoModel);
						}
					}
				});
	}

	/**
	 * 点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Built up front but launched only for the five text fields.
		Intent intent = new Intent(this, EditUserInfomation.class);
		if (userInfoModel != null) {
			String tip = "";
			String title = "";

			// Text fields set tip, title, key and value, then fall through to open the editor.
			// Dialog fields and the password row return early.
			if (id == R.id.rl_pdu_nick) {
				// 昵称
				tip = "4 - 30个字符，可输入中文、英文、数字。";
				title = "昵称";
				paramsKey = "NickName";
				paramsValue = userInfoModel.NickName;
			} else if (id == R.id.rl_pdu_intro) {

				// 简介
				tip = "最多可输入140个字符";
				title = "简介";
				paramsKey = "Introduction";
				paramsValue = userInfoModel.Introduction;
			}

			else if (id == R.id.rl_pdu_email) {
				// 邮箱
				tip = "例如：user@mail.example";
				title = "邮箱";
				paramsKey = "AccountEmail";
				paramsValue = userInfoModel.AccountEmail;
			}

			else if (id == R.id.rl_pdu_qq) {
				// QQ号
				tip = "例如：123456789";
				title = "QQ";
				paramsKey = "QQ";
				paramsValue = userInfoModel.QQ;
			}

			else if (id == R.id.rl_pdu_mobile_phone) {
				// 手机号
				tip = "例如：13800000000";
				title = "手机号";
				paramsKey = "Mobile";
				paramsValue = userInfoModel.AccountMobile;
			}

			else if (id == R.id.rl_pdu_sex) {
				// The choice list comes from R.array.gender; showChoiceDialog maps each position
				// to a Sex value.
				paramsKey = "Gender";
				updateType = UPDATE_TYPE_GENDER;
				showChoiceDialog(getResources().getStringArray(R.array.gender));
				return;
			}

			else if (id == R.id.rl_pdu_area) {
				paramsKey = "NowAreaCode";
				updateType = UPDATE_TYPE_AREA;
				showArea();
				return;
			}

			else if (id == R.id.rl_pdu_head_face) {
				updateType = UPDATE_TYPE_HEAD_IMAGE;
				showChoiceDialog(getResources().getStringArray(R.array.cameras));
				return;
			} else if (id == R.id.rl_pdu_birthday) {
				paramsKey = "Birthday";
				updateType = UPDATE_TYPE_BIRTHDAY;
				showDate();
				return;
			} else if (id == R.id.rl_pdu_pwd) {
				// Password change opens its own screen, and no result is expected back.
				startActivity(new Intent(this,ChangeAccountPasswrod.class));
				return;
			} else {
				return;
			}
			// EditUserInfomation gets the hint, title, server key, current value and the full
			// model, and returns the edited model to onActivityResult.
			intent.putExtra("tip", tip);
			intent.putExtra("title", title);
			intent.putExtra("key", paramsKey);
			intent.putExtra("value", paramsValue);
			intent.putExtra("user_info", userInfoModel);
			this.startActivityForResult(intent, REQUEST_EDIT_CODE);
		}
	}

	private void showChoiceDialog(String[] choices) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ChoiceDialog choiceDialog = new ChoiceDialog(this, choices);
		// The dialog width is 0.8 of the display's widthPixels; for example, 1080 gives 864.
		choiceDialog.setWidth((int) (dm.widthPixels * 0.8));
		choiceDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 maps to 2 and position 1 maps to 1, matching showUserInfo, where 1 is
				// male and 2 is female. Any other position gives 0. A request is sent only when
				// the value differs from the current Sex.
				if (updateType == UPDATE_TYPE_GENDER) {
					int sex = 0;
					if (position == 0) {
						sex = 2;
					} else if (position == 1) {
						sex = 1;
					}
					if (userInfoModel.Sex != sex) {
						updateValue = String.valueOf(sex);
						testUpdateUserInfo(paramsKey, updateValue);
					}
				} else if (updateType == UPDATE_TYPE_HEAD_IMAGE) {
					// Position 0 opens the album and position 1 opens the camera; the picture
					// comes back through onActivityResult.
					if (cameraUtils == null) {
						cameraUtils = new CameraUtils(
								UpdateUserInfomation.this);
					}
					if (position == 0) {
						cameraUtils.album();
					} else if (position == 1) {
						cameraUtils.camera();
					}
				}
			}

		});
		choiceDialog.showDialog();
	}
	
	/**
	 * Sends one field by POST through HttpProvider. Callbacks show toasts through runOnUiThread,
	 * and on success they apply updateValue locally rather than the paramsValue argument.
	 */
	private void testUpdateUserInfo(String paramsKey,String paramsValue) {
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.showDialog();
		HttpProvider.instance.url(UrlConst.POSTUSERPROFILE)
		.addParam("UserId", ""+user.getId())
		.addParam(paramsKey, paramsValue)
		.post()
		.execute(new CallBack() {
			
			@Override
			public void onSuccess(ApiResult result) {
				dialog.dismissDialog();
				runOnUiThread(() -> {
					Toast.makeText(UpdateUserInfomation.this.getApplicationContext(),
							"更新用户资料成功", Toast.LENGTH_SHORT).show();
					updateInfo(updateValue);
				});
			}
			
			@Override
			public void onError(int code, String message) {
				dialog.dismissDialog();
				runOnUiThread(() -> Toast.makeText(UpdateUserInfomation.this.getApplicationContext(),
						"更新用户资料失败", Toast.LENGTH_SHORT).show());
			}
			
			@Override
			public void onFailure(int code, String message) {
				dialog.dismissDialog();
				runOnUiThread(() -> Toast.makeText(UpdateUserInfomation.this.getApplicationContext(),
						"更新用户资料失败", Toast.LENGTH_SHORT).show());
			}
		});
	}

	/**
	 * Sends one field through ContactFunction; success means the parsed ResultModel has st equal
	 * to 0. Any exception, including one from a null response, shows the failure toast. Nothing
	 * happens if user is null.
	 */
	private void updateUserInfo(String paramsKey, String paramsValue) {
		ContactFunction contactFunction = new ContactFunction(this);
		if (user != null) {
			final LoadingDialog dialog = new LoadingDialog(this);
			dialog.showDialog();
			contactFunction.updateUserInfomation(String.valueOf(user.getId()),
					paramsKey, paramsValue, new RequestResultCallBack() {
						@Override
						public void onResult(int code, Object object) {
							dialog.dismissDialog();
							try {
								ResultModel model = JasonParsons
										.parseToObject(object.toString(),
												ResultModel.class);
								if (model.getSt() == 0) {

									Toast.makeText(
											UpdateUserInfomation.this
													.getApplicationContext(),
											"更新用户资料成功",
											Toast.LENGTH_SHORT).show();
									updateInfo(updateValue);
								} else {
									Toast.makeText(
											UpdateUserInfomation.this
													.getApplicationContext(),
											"更新用户资料失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								Toast.makeText(
										UpdateUserInfomation.this
												.getApplicationContext(),
										"更新用户资料失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * 更新个人资料信息到本地
	 * 
	 * @param value
	 */
	private void updateInfo(String value) {
		// Applies updateValue to the field chosen by updateType, then redraws; with no matching
		// type only the redraw happens. Gender values must parse as an int.
		switch (updateType) {
		case UPDATE_TYPE_GENDER:
			// 性别
			userInfoModel.Sex = Integer.parseInt(value);
			break;
		case UPDATE_TYPE_HEAD_IMAGE:
			// 头像
			userInfoModel.PictureUrl = value;
			break;
		case UPDATE_TYPE_BIRTHDAY:
			// 生日
			userInfoModel.Birthday = value;
			break;
		case UPDATE_TYPE_AREA:
			// 地区
			userInfoModel.NowAreaCode = value;
			break;
		default:
			break;
		}
		showUserInfo(userInfoModel);
	}

	/**
	 * 显示用户信息
	 * 
	 * @param model
	 */
	private void showUserInfo(UserInfoModel model) {
		if (model != null) {
			trueName.setText(model.TrueName);
			nickName.setText(model.NickName);
			roles.setText(model.Roles);
			if (model.Sex == 1) {
				sex.setText(getResources().getString(R.string.male));
			} else if (model.Sex == 2) {
				sex.setText(getResources().getString(R.string.female));
			} else {
				sex.setText(getResources().getString(R.string.female));
			}

			area.setText(model.NowAreaCode);
			birthday.setText(DateUtil.formatDateToString(model.Birthday,
					"yyyy-MM-dd"));
			introduction.setText(model.Introduction);
			emailAcount.setText(model.AccountEmail);
			qqAcount.setText(model.QQ);
			msnAcount.setText(model.Msn);
			phoneNumber.setText(model.AccountMobile);

			// Null becomes empty so the equals check against the view tag cannot fail.
			if (model.PictureUrl == null) {
				model.PictureUrl = "";
			}

			// The tag holds the last URL shown, so the image reloads only when the URL changes.
			// After a head image change the cache is cleared first, so the same URL is fetched
			// fresh.
			if (!model.PictureUrl.equals(imageHead.getTag())) {
				if (updateType == UPDATE_TYPE_HEAD_IMAGE) {
					bu.clearCache(model.PictureUrl);
					bu.clearDiskCache(model.PictureUrl);
				}
				bu.display(imageHead, model.PictureUrl);
				imageHead.setTag(model.PictureUrl);
			}

			// 同步已保存账号中的头像
			List<UserModel> list = MyApplication.getInstance()
					.GetAllAccount();
			// Saved accounts with this user id get the new picture, and the whole list is written
			// back.
			if (list != null && list.size() > 0) {
				ArrayList<UserModel> temp = new ArrayList<UserModel>();
				for (UserModel userModel : list) {
					if (userModel.getId() == model.UserId) {
						userModel.setUserface(model.PictureUrl);
					}
					temp.add(userModel);
				}
				MyApplication.getInstance()
				.setAllAccount(temp);
			}

		}

	}

	private void getUserInfo() {
		// Reads the current user again here rather than using the user field.
		UserModel user = MyApplication.getInstance().getCurrentUser();
		if (user != null) {
			long userId = user.getId();
			String toKen = user.getToken();

			// GETUSERBYID is formatted with the token first and the id second.
			String url = String.format(UrlConst.GETUSERBYID, toKen, userId);
			HttpRequest request = new HttpRequest(this);
			request.get(url, UserInfoModel.UserInfoResult.class,
					new RequestResultCallBack() {
						@Override
						public void onResult(int code, Object object) {
							RoundDialog.cancelRoundDialog();
							if (object != null) {
								UserInfoModel.UserInfoResult result = (UserInfoModel.UserInfoResult) object;
								// Only a non-zero count is used; otherwise the screen stays
								// unfilled.
								if (result.msg.count > 0) {
									userInfoModel = result.msg.list;
									// The picture from the launching intent takes precedence; when
									// none was passed, the picture is emptied.
									if (!TextUtils.isEmpty(headImage)) {
										userInfoModel.PictureUrl = headImage;
									} else {
										userInfoModel.PictureUrl = "";
									}
									showUserInfo(userInfoModel);
								}
							}
						}
					});
		}
	}

	/** 显示日期选择 */
	private void showDate() {
		// Fallback date used when Birthday does not parse.
		int year = 1990;
		int month = 1;
		int day = 1;

		Date date = DateUtil.formatStringToDate(userInfoModel.Birthday, null);
		if (date != null) {
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			calendar.setTime(date);
			year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based and is passed to the picker unchanged; onDateSet adds
			// one back.
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}

		DatePickerDialog datePickerDialog = new MyDatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Picking 15 March 1995 gives monthOfYear 2, which is raised to 3 and
						// padded to 03, so updateValue becomes 1995-03-15 00:00:00.
						monthOfYear += 1;
						String m = "";
						if (monthOfYear < 10) {
							m = "0" + monthOfYear;
						} else {
							m = "" + monthOfYear;
						}
						updateValue = year + "-" + m + "-" + dayOfMonth
								+ " 00:00:00";
						// Marks a real choice for onDismiss to check.
						isCancel = false;
					}
				}, year, month, day);
		datePickerDialog.setTitle(R.string.choice_birthday_date);
		datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isCancel = true;
			}
		});

		datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismiss follows both a set and a cancel, and the cancel listener sets isCancel
				// back to true, so only a chosen date is sent.
				if (!isCancel) {
					updateUserInfo(paramsKey, updateValue);
				}
			}
		});
		datePickerDialog.show();
	}

	/**
	 * Starts true, so closing the picker without choosing a date sends nothing.
	 */
	boolean isCancel = true;

	/**
	 * 展示地区
	 */
	private void showArea() {
		// The dialog is built once at 0.9 of the display width and reused on later taps.
		if (areaDialog == null) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			areaDialog = new AreaDialog(this, (int) (dm.widthPixels * 0.9),
					0);
			areaDialog.setOnSelectAreaListener(new AreaDialog.OnSelectAreaListener() {

				@Override
				public void onSelectArea(AreaModel area) {
					if (area != null) {
						updateValue = area.AreaName;
						// The server receives the AreaCode while updateValue keeps the AreaName,
						// which updateInfo stores in NowAreaCode for display.
						updateUserInfo(paramsKey, area.AreaCode);
					}
				}
			});
		}
		areaDialog.showDialog();
	}

	private void setResultIntent() {
		if (userInfoModel != null) {
			Intent intent = new Intent();
			intent.putExtra(HEAD_IMAGE, userInfoModel.PictureUrl);
			// Result code 2 carries the picture URL; no result is set if the profile never loaded.
			setResult(2, intent);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event sets the result; the default back handling runs either
		// way.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResultIntent();
		}
		return super.onKeyDown(keyCode, event);
	}
}
