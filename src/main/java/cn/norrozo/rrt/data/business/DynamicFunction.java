/*
 * Wraps the app's HttpRequest helper for dynamic-feed work: fetching a feed, paging comments,
 * posting microblogs and logs, and reading one log. Each call builds its own HttpRequest or helper
 * object from the stored Context. Results come back only through the RequestResultCallBack passed
 * in. Comment paging and microblog posting are handed to TopicFunction or ClassFunction instead of
 * being built here.
 */
package cn.norrozo.rrt.data.business;

import android.content.Context;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.DynamicsLogResult;
import cn.norrozo.rrt.data.bean.DynamicsModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.utils.camera.ImageInfo;

import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class DynamicFunction {
	private Context context;

	public DynamicFunction(Context context) {
		super();
		this.context = context;
	}

	public void getDynamics(String url, RequestResultCallBack callBack) {
		HttpRequest cache = new HttpRequest(context);
		cache.setShowMessage(false);
		// The url is used exactly as given, and the reply is decoded into
		// DynamicsModel.DynamicsResult before it reaches the callback.
		cache.get(url, DynamicsModel.DynamicsResult.class, callBack);
	}

	public void getMoreComment(int dynameicType, String objid,
			int pageindex, RequestResultCallBack callback) {
		// The type picks the source: 1 goes to TopicFunction, 2 and 3 are fetched here as
		// CommentResult, and 4 goes to ClassFunction. Any other value sends nothing, and the
		// callback is never called.
		if (dynameicType == 1) {
			TopicFunction topicFunction = new TopicFunction(context);
			topicFunction.getTopicDiscussionComment(objid, pageindex, callback);
		} else if (dynameicType == 2) {
			// The object id and page index become query values, e.g. objid "55" and page 2 give
			// ?blogThreadsId=55&pageindex=2 after the GETRIZHICOMMENT base.
			String url = UrlConst.GETRIZHICOMMENT + "?blogThreadsId="
					+ objid + "&pageindex=" + String.valueOf(pageindex);
			HttpRequest httpRequest = new HttpRequest(context);
			httpRequest.setShowMessage(false);
			httpRequest.get(url, CommentModel.CommentResult.class, callback);
		} else if (dynameicType == 3) {
			// The template takes the object id first, then the page index as a string.
			String url = String.format(UrlConst.DYNAMIC_ALBUM_COMMENT, objid, String.valueOf(pageindex));

			HttpRequest httpRequest = new HttpRequest(context);
			httpRequest.setShowMessage(false);
			httpRequest.get(url, CommentModel.CommentResult.class, callback);
		} else if (dynameicType == 4) {
			ClassFunction classFunction = new ClassFunction(context);
			// Passes the fixed string "20" ahead of the page index.
			classFunction.getClassArticleDatas(objid,"20", String.valueOf(pageindex), callback);
		}
	}
	
	public void sendMicroblog(String userId, String content, List<ImageInfo> imageInfos, RequestResultCallBack callback) {
		TopicFunction topicFunction = new TopicFunction(context);
		topicFunction.sendTopicDiscuss(userId, content, imageInfos, callback);
	}
	
	public void uploadMicroblogPic(List<ImageInfo> uploadImageInfos,
			String userId) {
		TopicFunction topicFunction = new TopicFunction(context);
		// No callback is taken here; any outcome is left to TopicFunction's upload method.
		topicFunction.uploadTopicImageSync(uploadImageInfos, userId);
	}

	public void sendLog(UserModel currentUser, String subject, String body,
			RequestResultCallBack callback) {
		String url = UrlConst.SENDARTICLE;
		RequestParams params = new RequestParams();
		// currentUser must not be null; its id is sent as a decimal string in the userId field.
		params.addBodyParameter("userId", String.valueOf(currentUser.getId()));
		params.addBodyParameter("subject", subject);
		params.addBodyParameter("body", body);
		HttpRequest request = new HttpRequest(context);
		// Unlike the read methods, this does not call setShowMessage(false) before posting.
		request.post(url, params, callback);
	}
	
	/**
	 * As sendLog, with who may see the log (permissionId) and its category (tagId); empty ids
	 * are sent as they are.
	 */
	public void sendLog(UserModel currentUser, String subject, String body,
			RequestResultCallBack callback, String permissionId, String tagId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", String.valueOf(currentUser.getId()));
		params.addBodyParameter("subject", subject);
		params.addBodyParameter("body", body);
		params.addBodyParameter("permissionId", permissionId);
		params.addBodyParameter("tagId", tagId);
		HttpRequest request = new HttpRequest(context);
		request.post(UrlConst.SENDARTICLE, params, callback);
	}

	public void logInfo(String logId, RequestResultCallBack callback) {
		// The log id fills the GETACTIVITYBLOGTHREAD template, and the reply is decoded as
		// DynamicsLogResult.
		String url = String.format(UrlConst.GETACTIVITYBLOGTHREAD, logId);
		HttpRequest request = new HttpRequest(context);
		request.setShowMessage(false);
		request.get(url, DynamicsLogResult.class, callback);
	}
}
