/*
 * Handles contact and profile requests by subclassing HttpRequest, so every call goes through this
 * instance's own get, post and setShowMessage, unlike ClassFunction, which makes a new request per
 * call. Most methods just fill a UrlConst template and name the response class. The head-image
 * upload chains two requests. After a successful upload, initUserInfo fetches the user summary
 * again, updates the face URL on the current user and in the saved account list if it changed, and
 * caches the summary in SharedPreferences before reporting success.
 */
package cn.norrozo.rrt.data.business;

import android.content.Context;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AreaModel;
import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;
import cn.norrozo.rrt.data.bean.ContactGroupModel;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.data.bean.UploadParams;
import cn.norrozo.rrt.data.bean.UserInfoModel;
import cn.norrozo.rrt.data.bean.UserMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * [联系人相关业务处理]
 * 
 */
public class ContactFunction extends HttpRequest {

	public ContactFunction(Context context) {
		super(context);
	}

	/**
	 * Updates one profile field: key names the form field and value is its content, sent together
	 * with UserId.
	 */
	public void updateUserInfomation(String userId, String key, String value, RequestResultCallBack CallBack) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("UserId", userId);
		params.addBodyParameter(key, value);
		this.post(UrlConst.POSTUSERPROFILE, params, CallBack);
	}

	/**
	 * The caller supplies the full URL, and the reply is parsed as AreaModel.ResultAreaModel.
	 */
	public void getArea(String url, RequestResultCallBack CallBack) {
		this.setShowMessage(false);
		get(url, AreaModel.ResultAreaModel.class, CallBack);

	}

	public void getGroupContact(String token, String userId, String groupType,RequestResultCallBack CallBack) {
		// No result class is given, so the callback gets the reply without typed parsing.
		String url = String.format(UrlConst.GROUP_CONTACT, token, userId, groupType);
		get(url, null, CallBack);
	}

	public void getPersonalData(String token, String userId,RequestResultCallBack CallBack) {
		// This template takes the token before userId, while getUserGroup passes userId first.
		String url = String.format(UrlConst.GETUSERBYID, token, userId);
		this.setShowMessage(false);
		get(url, UserInfoModel.UserInfoResult.class, CallBack);
	}

	public void getUserGroup(String userId, String token,RequestResultCallBack CallBack) {
		String url = String.format(UrlConst.USER_GROUP,  userId,token);
		this.setShowMessage(false);
		get(url, ContactGroupModel.ContactGroupResult.class, CallBack);
	}

	public void getContacts(String userId, String pageIndex, String pageSize,RequestResultCallBack CallBack) {
		// The second template slot is filled with an empty string, so that value in the URL is
		// left blank.
		String url = String.format(UrlConst.GetFriendList, userId, "", pageIndex, pageSize);
		this.setShowMessage(false);
		get(url, ContactModel.ContactResult.class, CallBack);
	}

	public void getUserGroupMember(String groupid,RequestResultCallBack CallBack) {
		String url = String.format(UrlConst.USER_GROUP_MEMBER, groupid);
		get(url, ContactGroupMemberModel.ContactGroupMemberResult.class,CallBack);
	}
	
	/**
	 * Each item becomes a form field, sent as a File when isFile is true and as text otherwise.
	 * The callback is wrapped so the caller hears only the final outcome.
	 */
	public void uploadUserHead(ArrayList<UploadParams> items,final RequestResultCallBack CallBack) {
		String url = UrlConst.UPLOAD_HEAD_IMAGE;
		RequestParams params = new RequestParams();
		int size = items.size();
		for (int i = 0; i < size; i++) {
			UploadParams uploadParams = items.get(i);
			if (uploadParams.isFile()) {
				params.addBodyParameter(uploadParams.getKey(), new File(uploadParams.getValues()));
			} else {
				params.addBodyParameter(uploadParams.getKey(), uploadParams.getValues());
			}
		}
		post(url, params, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				// object is cast to String and parsed as ResultModel. If st is 0, control moves on
				// to initUserInfo. If st is -98 or any other code, or the reply fails to parse or
				// comes back null, the caller gets -201 with the upload_error text.
				String errString = "";
				try {
					ResultModel result = JasonParsons.parseToObject((String) object, ResultModel.class);
					if (result.getSt() == 0) {
						errString = context.getString(R.string.upload_success);
						// On success, the caller is not called here: initUserInfo later reports
						// 200 with the upload_success text.
						initUserInfo(errString,CallBack);
						return;
					}else if(result.getSt()==-98){
						errString = context.getString(R.string.upload_error);
						if(CallBack!=null){
							CallBack.onResult(-201, errString);
						}
					}else{
						errString = context.getString(R.string.upload_error);
						if(CallBack!=null){
							CallBack.onResult(-201, errString);
						}
					}
				} catch (Exception e) {
					errString = context.getString(R.string.upload_error);
					if(CallBack!=null){
						CallBack.onResult(-201, errString);
					}
				}
			}
		});
	}


	/**
	 * Fetches the user summary again using the stored token and a second argument of "0". Every
	 * path, including a null reply or a nonzero st, ends with callBack receiving 200 and msg, so
	 * the upload still counts as done if this refresh fails.
	 */
	private void initUserInfo(final String msg, final RequestResultCallBack callBack) {
		final UserModel userModel = MyApplication.getInstance().getCurrentUser();
		String url = String.format(UrlConst.GetUserByToKen, userModel.getToken(), "0");
		setShowMessage(false);
		get(url, UserMessageModel.UserMessageResult.class,new RequestResultCallBack() {
			public void onResult(int code, Object object) {
				if (object == null) {
					callBack.onResult(200, msg);
				}else{
					UserMessageModel.UserMessageResult result = (UserMessageModel.UserMessageResult) object;
					// When st is 0, the face URL is copied only if it is non-empty and differs
					// from the stored one, so an unchanged picture skips the account rewrite. The
					// full result is cached under userInfo in either case.
					if (result.st == 0) {
						String userface = result.msg.PictureUrl;
						if(!TextUtils.isEmptyString(userface)){
							if(!userface.equals(userModel.getUserface())){
								userModel.setUserface(userface);
								MyApplication.getInstance().setCurrentUser(userModel);
								updateUserList(userModel);
							}
						}
						SharedPreferences.addChaceMainInfo(context, "userInfo",JasonParsons.parseToString(result));
						callBack.onResult(200, msg);
					}else{
						callBack.onResult(200, msg);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds the saved account list, copying the new face URL onto each entry whose id matches
	 * and keeping the other entries as they are. Nothing is saved when the stored list is null or
	 * empty, or when userModel is null.
	 */
	protected void updateUserList(UserModel userModel) {
		List<UserModel> oldUserList = MyApplication.getInstance().GetAllAccount();
		if(oldUserList!=null&&oldUserList.size()>0){
			if(userModel!=null){
				ArrayList<UserModel> saveList = new ArrayList<UserModel>();
				for (UserModel savedUser : oldUserList) {
					if(userModel.getId()==savedUser.getId()){
						savedUser.setUserface(userModel.getUserface());
					}
					saveList.add(savedUser);
				}
				MyApplication.getInstance().setAllAccount(saveList);
			}
		}
	}
}
