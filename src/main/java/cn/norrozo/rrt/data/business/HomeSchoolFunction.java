/*
 * Sends home-school notices and manages their image attachments and send settings. The five
 * send*Notice methods build a form with sendNoticeParams, add their own fields, and post it
 * through sendNotice. uploadImageSync compresses and uploads images one by one and records each
 * outcome on its ImageInfo, so callers can retry failures. getNoticeAuthor filters the server's
 * author features. initNoticeAuthor and initSMSLimitLong store their results in static fields of
 * MyApplication and in SharedPreferences.
 */
package cn.norrozo.rrt.data.business;

import android.content.Context;
import android.text.TextUtils;

import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.NoticeAuthorModel;
import cn.norrozo.rrt.data.bean.UploadFileModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSchoolFunction {
	private Context context;

	public HomeSchoolFunction(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Blocks on each upload through xUtils sendSync, so call it off the main thread. Entries
	 * already marked uploaded are skipped. The rest are sent only if their retry flag is set, and
	 * that flag is cleared before sending, so a failed image goes out again only after the caller
	 * sets retry anew. Every attempted image ends with isUpload set to true or false.
	 */
	public void uploadImageSync(List<ImageInfo> uploadImageInfos, String token) {
		for (ImageInfo imageInfo : uploadImageInfos) {
			// 是否需要重试
			if (!imageInfo.isUpload()) {
				if (imageInfo.isRetry()) {
					imageInfo.setRetry(false);
				} else {
					continue;
				}

				String imagePath = imageInfo.getBigPath();

				// An empty path from compressImage means there is nothing to send, and the image
				// is marked not uploaded further down.
				String uploadFilePath = BitmapUtil.compressImage(context,
						imagePath, "compress.jpg", 60, 480, 800);
				if (!TextUtils.isEmpty(uploadFilePath)) {
					RequestParams params = new RequestParams();
					params.addBodyParameter("file", new File(uploadFilePath));
					// This endpoint takes the field as "Token" with a capital T, while the notice
					// forms use "token"; keep each spelling as written.
					params.addBodyParameter("Token", token);
					HttpUtils http = new HttpUtils();
					try {
						ResponseStream stream = http.sendSync(
								HttpRequest.HttpMethod.POST,
								UrlConst.UPLOADTO_IM_SERVICE, params);
						String result = stream.readString();
						if (TextUtils.isEmpty(result)) {
							imageInfo.setUpload(false);
						}
						UploadFileModel.UploadFileResult resultModel = JasonParsons
								.parseToObject(result,
										UploadFileModel.UploadFileResult.class);
						// Success needs a parsed model with result 0. Anything else, including a
						// reply that cannot be parsed, leaves the image marked not uploaded.
						if (resultModel != null && resultModel.result == 0) {
							// The compressed copy is deleted only on success; on failure it stays
							// where compressImage wrote it.
							File delFile = new File(uploadFilePath);
							if (delFile.exists()) {
								delFile.delete();
							}
							UploadFileModel uploadFile = resultModel.msg;
							String path = uploadFile.filePath;
							// servicePath keeps the server value as returned. bigPath gets the
							// SEND_NOTICE_PICTURE_PRE prefix when it lacks it, e.g. "n/1.jpg"
							// becomes the prefix plus "n/1.jpg", while a path that already starts
							// with the prefix is kept as is.
							imageInfo.setServicePath(path);
							if (!path
									.startsWith(UrlConst.SEND_NOTICE_PICTURE_PRE)) {
								path = UrlConst.SEND_NOTICE_PICTURE_PRE + path;
							}
							imageInfo.setBigPath(path);
							imageInfo.setUpload(true);
						}else{
							imageInfo.setUpload(false);
						}
						continue;

					} catch (HttpException e) {
						e.printStackTrace();
						imageInfo.setUpload(false);
						continue;

					} catch (IOException e) {
						e.printStackTrace();
						imageInfo.setUpload(false);
						continue;

					}catch (Exception e) {
						imageInfo.setUpload(false);
						e.printStackTrace();
					}

				}
				imageInfo.setUpload(false);
				continue;
			}
		}
	}

	public void delFile(String servicePath, String token) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("Token", token);
		params.addBodyParameter("filePath", servicePath);
		// No callback is passed, so the outcome of the delete is not reported back.
		sendNotice(UrlConst.DEL_FILE, params, null);
	}

	public void sendClassNotice(String token, String message,
			List<String> classIds, String messageType, String isSendName,
			String sendType, String isPublishToClassMaster,
			String studentType, String audioes, String pictures,
			RequestResultCallBack callBack) {
		// Class ids go out as repeated classId fields, and the class-only fields are added after
		// the shared ones.
		RequestParams params = sendNoticeParams(token, message, "classId",
				classIds, messageType, isSendName, sendType, audioes, pictures);
		params.addBodyParameter("isPublishToClassMaster", isPublishToClassMaster);
		params.addBodyParameter("studentType", studentType);
		sendNotice(UrlConst.SEND_CLASS_NOTICE, params, callBack);
	}

	public void sendClassMemberNotice(String token, String message,
			String classId, List<String> studentIds, String messageType,
			String isSendName, String sendType, String isPublishToClassMaster,
			String audioes, String pictures, RequestResultCallBack callBack) {
		RequestParams params = sendNoticeParams(token, message, "objectIdList",
				studentIds, messageType, isSendName, sendType, audioes, pictures);
		params.addBodyParameter("classId", classId);
		params.addBodyParameter("isPublishToClassMaster", isPublishToClassMaster);
		sendNotice(UrlConst.SEND_CLASS_MEMBER_NOTICE, params, callBack);
	}

	public void sendGroupNotice(String token, String message,
			List<String> groupCatalogIds, String messageType,
			String isSendName, String sendType, String audioes,
			String pictures, RequestResultCallBack callBack) {
		RequestParams params = sendNoticeParams(token, message, "groupId",
				groupCatalogIds, messageType, isSendName, sendType, audioes,
				pictures);
		sendNotice(UrlConst.SEND_GROUP_NOTICE, params, callBack);
	}

	public void sendGroupMemberNotice(String token, String message,
			String groupCatalogId, List<String> groupMemberIds,
			String messageType, String isSendName, String sendType,
			String audioes, String pictures, RequestResultCallBack callBack) {
		RequestParams params = sendNoticeParams(token, message, "objectIdList",
				groupMemberIds, messageType, isSendName, sendType, audioes,
				pictures);
		params.addBodyParameter("groupId", groupCatalogId);
		sendNotice(UrlConst.SEND_GROUP_MEMBER_NOTICE, params, callBack);
	}

	public void sendTeacherNotice(String token, String message,
			List<String> tesherIds, String messageType, String isSendName,
			String sendType, String audioes, String pictures,
			RequestResultCallBack callBack) {
		RequestParams params = sendNoticeParams(token, message, "objectIdList",
				tesherIds, messageType, isSendName, sendType, audioes, pictures);
		sendNotice(UrlConst.SEND_TEACHER_NOTICE, params, callBack);
	}

	/**
	 * Builds the fields shared by every notice. Each id becomes its own field under
	 * arrayParamName, so ids ["3","7"] with "classId" give classId=3 and classId=7. An empty list
	 * adds no id fields, and a null list throws. audioes and pictures are left out when they are
	 * null or empty.
	 */
	private RequestParams sendNoticeParams(String token, String message,
			String arrayParamName, List<String> arrayIds, String messageType,
			String isSendName, String sendType, String audioes, String pictures) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", token);
		params.addBodyParameter("message", message);
		for (String id : arrayIds) {
			params.addBodyParameter(arrayParamName, id);
		}
		params.addBodyParameter("messageType", messageType);
		params.addBodyParameter("isSendName", isSendName);
		params.addBodyParameter("sendType", sendType);
		if (!TextUtils.isEmpty(audioes)) {
			params.addBodyParameter("audioes", audioes);
		}
		if (!TextUtils.isEmpty(pictures)) {
			params.addBodyParameter("pictures", pictures);
		}
		return params;
	}

	private void sendNotice(String url, RequestParams params,
			RequestResultCallBack callBack) {
		// This is the app's own HttpRequest, not the xUtils class of the same name imported above,
		// which is why the fully qualified name is used.
		cn.norrozo.rrt.HttpRequest httpRequest= new cn.norrozo.rrt.HttpRequest(context);
		httpRequest.post(url, params, callBack);
	}
	
	/**
	 * The wrapper callback always receives a list, never null. Only features 8002, 8005 and 8004
	 * are kept, and a missing body, a non-zero result or a null msg gives an empty list. The
	 * request's code is passed on unchanged.
	 */
	public void getNoticeAuthor(String token, String userId, final RequestResultCallBack callBack) {
		cn.norrozo.rrt.HttpRequest httpRequest= new cn.norrozo.rrt.HttpRequest(context);
		httpRequest.setShowMessage(false);
		httpRequest.get(String.format(UrlConst.NOTICE_AUTHOR, token, userId),
				NoticeAuthorModel.NoticeAuthorResult.class, new RequestResultCallBack() {
					@Override
					public void onResult(int code, Object object) {
						List<NoticeAuthorModel> noticeAuthors = new ArrayList<NoticeAuthorModel>();
						if (object == null) {
							if (callBack != null) {
								callBack.onResult(code, noticeAuthors);
							}
							return;
						}
						NoticeAuthorModel.NoticeAuthorResult noticeAuthorResult = (NoticeAuthorModel.NoticeAuthorResult) object;
						if (noticeAuthorResult.result == 0 && noticeAuthorResult.msg != null) {
							for (NoticeAuthorModel noticeAuthor : noticeAuthorResult.msg) {
								if (noticeAuthor.FeatureId == 8002
										|| noticeAuthor.FeatureId == 8005
										|| noticeAuthor.FeatureId == 8004) {
									noticeAuthors.add(noticeAuthor);
								}
							}
						}
						if (callBack != null) {
							callBack.onResult(code, noticeAuthors);
						}
					}
				});
	}

	public void initNoticeAuthor(final RequestResultCallBack callBack) {
		// Returns without calling back when there is no application instance or no current user.
		if (MyApplication.getInstance() == null) {
			return;
		}
		UserModel model = MyApplication.getInstance().getCurrentUser();
		if (model == null) {
			return;
		}
		getNoticeAuthor(model.getToken(), "" + model.getId(), new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {
				// getNoticeAuthor never passes null, so on this path the table is always rebuilt.
				if (object != null) {
					List<NoticeAuthorModel> noticeAuthors = (List<NoticeAuthorModel>) object;
					int size = noticeAuthors.size();
					// Rebuilds the shared static table with one row per kept feature, in server
					// order, as [label, feature id as text]. Features 8005 then 8002 give
					// [[group_catalogue text,"8005"],[classes text,"8002"]].
					MyApplication.sendObjectChoices = new String[size][2];
					String name = "";
					for (int i = 0; i < size; i++) {
						NoticeAuthorModel noticeAuthor = noticeAuthors.get(i);
						if (noticeAuthor.FeatureId == 8002) {
							name = context.getResources().getString(
									R.string.classes);
						} else if (noticeAuthor.FeatureId == 8005) {
							name = context.getResources().getString(
									R.string.group_catalogue);
						} else if (noticeAuthor.FeatureId == 8004) {
							name = context.getResources().getString(
									R.string.teachers);
						}
						MyApplication.sendObjectChoices[i][0] = name;
						MyApplication.sendObjectChoices[i][1] = ""
								+ noticeAuthor.FeatureId;
					}
					Gson gson = new Gson();
					// The table is cached as a JSON array of string pairs under
					// send_object_choices_author.
					String author = gson
							.toJson(MyApplication.sendObjectChoices);
					SharedPreferences.addChaceMainInfo(context,
							"send_object_choices_author", author);
				}
				if (callBack != null) {
					// Always reports code 200 with the static table, whatever code the request
					// returned.
					callBack.onResult(200, MyApplication.sendObjectChoices);
				}
			}
		});
	}

	public void initSMSLimitLong(final RequestResultCallBack callBack) {
		if (MyApplication.getInstance() == null) {
			return;
		}
		UserModel model = MyApplication.getInstance().getCurrentUser();
		if (model == null) {
			return;
		}
		// The template takes the user id first, then the token.
		String url = String.format(UrlConst.GETMSGNUM, model.getId(),
				model.getToken());
		cn.norrozo.rrt.HttpRequest request = new cn.norrozo.rrt.HttpRequest(context);
		request.get(url, null, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {
				if (object != null) {
					try {
						// The reply object is read as JSON by first turning it into text.
						JSONObject jsonObject = new JSONObject(object + "");
						int result = jsonObject.getInt("result");
						if (result == 0) {
							String msg = jsonObject.getString("msg");
							// msg is read as text and parsed again as its own JSON object, which
							// holds MsgContentSize.
							JSONObject msgObject = new JSONObject(msg);
							MyApplication.maxInputLimit = msgObject.getInt("MsgContentSize");
							if (callBack != null) {
								// The callback gets 200 and the new limit before the limit is
								// cached under send_word_limit as JSON, e.g. 140 is stored as
								// "140".
								callBack.onResult(200, MyApplication.maxInputLimit);
							}
							Gson gson = new Gson();
							String limit = gson.toJson(MyApplication.maxInputLimit);
							SharedPreferences.addChaceMainInfo(context, "send_word_limit", limit);
						} else {
							if (callBack != null) {  
								// A non-zero result and malformed JSON both report -201 with 0. A
								// null reply reports nothing.
								callBack.onResult(-201, 0);
							}
						}
					} catch (JSONException e) {
						if (callBack != null) {  
							callBack.onResult(-201, 0);
						}
					}
				}
			}
		});
	}
}
