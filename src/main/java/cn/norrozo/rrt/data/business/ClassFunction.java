/*
 * Sends class-space requests for articles and class album photos: praising, commenting, listing
 * comments, fetching details and permissions, and uploading photos. Most methods build a fresh
 * HttpRequest on the stored Context and fill a UrlConst template or form body. They hand the
 * caller's callback straight through and add the current user's id from MyApplication where the
 * server needs it. sendAlbumInfo reads the image ids that uploadClassPic stores on each ImageInfo,
 * so it has real ids to send only after those uploads succeed.
 */
package cn.norrozo.rrt.data.business;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AlbumPictureModel;
import cn.norrozo.rrt.data.bean.ArticleCommentResult;
import cn.norrozo.rrt.data.bean.ClassArticleModel;
import cn.norrozo.rrt.data.bean.ClassAuthorityModel;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.ResultClassAlbum;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.utils.BitmapUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.camera.ImageInfo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ClassFunction {
	/**
	 * Used both to build each HttpRequest and to compress images before upload.
	 */
	private Context context;

	public ClassFunction(Context context) {
		this.context = context;
	}

	/**
	 * The article id and the current user's id are formatted into the URL itself, so the POST
	 * sends no body. getCurrentUser must return a user here, or the getId call throws.
	 */
	public void addArticlePraise(String archiveId, RequestResultCallBack CallBack) {
		HttpRequest httpRequest = new HttpRequest(context);
		String url = String.format(UrlConst.GET_Praise_Article,"" + archiveId,"" + MyApplication.getInstance().getCurrentUser().getId());
		httpRequest.post(url, null, CallBack);
	}

	/**
	 * Follows the same pattern as addArticlePraise, but for a class photo: both ids go into the
	 * URL template and the body is null.
	 */
	public void thumbClassPic(String photoId, RequestResultCallBack CallBack) {
		HttpRequest httpRequest = new HttpRequest(context);
		String url = String.format(UrlConst.THUMB_CLASS_PIC,"" + photoId,"" + MyApplication.getInstance().getCurrentUser().getId());
		httpRequest.post(url, null, CallBack);
	}

	/**
	 * commentText is URI-encoded because it lands in the URL, while the ids are passed as given.
	 * The arguments fill the template in the order photo id, user id, pid, encoded text.
	 */
	public void commentClassPic(String photoId, String pid, String commentText,
			RequestResultCallBack CallBack) {
		HttpRequest request = new HttpRequest(context);
		String userid = "" + MyApplication.getInstance().getCurrentUser().getId();
		String url = String.format(UrlConst.COMMENT_CLASS_PIC, photoId,userid, pid, Uri.encode(commentText));
		request.post(url, null, CallBack);
	}

	/**
	 * Unlike getAlbumComment, this listing also sends the current user's id, and the reply is
	 * parsed into CommentModel.AlbumCommentResult.
	 */
	public void classPicComments(String photoId, String page,
			RequestResultCallBack CallBack) {
		HttpRequest request = new HttpRequest(context);
		String userid = "" + MyApplication.getInstance().getCurrentUser().getId();
		String url = String.format(UrlConst.LIST_COMMENT_CLASS_PIC, photoId,userid, page);
		request.get(url, CommentModel.AlbumCommentResult.class, CallBack);
	}

	/**
	 * Form-body variant of article commenting: the text goes as a body field, so it needs no URI
	 * encoding, unlike in commentClassPic.
	 */
	public void addArticleComment(String archiveId, String pid, String commentText, RequestResultCallBack CallBack) {
		HttpRequest request = new HttpRequest(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("archiveId",""+archiveId);
		params.addBodyParameter("userId",""+MyApplication.getInstance().getCurrentUser().getId());
		params.addBodyParameter("pId",pid);
		params.addBodyParameter("commentText",commentText);
		String url = UrlConst.POST_Comment_Article;
		request.post(url, params, CallBack);
	}

	/**
	 * Sends the same form fields as addArticleComment, except that photoId takes the place of
	 * archiveId.
	 */
	public void addClassAlbumImageComment(String photoId, String pid, String commentText, RequestResultCallBack CallBack) {
		HttpRequest request = new HttpRequest(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("photoId",""+photoId);
		params.addBodyParameter("userId",""+MyApplication.getInstance().getCurrentUser().getId());
		params.addBodyParameter("pId",pid);
		params.addBodyParameter("commentText",commentText);
		String url = UrlConst.POST_CLASS_ALBUM_IMAGE_COMMENT;
		request.post(url, params, CallBack);
	}

	/**
	 * Form-body praise of a class album photo, tied to the current user's id.
	 */
	public void addClassAlbumImagePraise(String photoId, RequestResultCallBack CallBack) {
		HttpRequest request = new HttpRequest(context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("photoId",photoId);
		params.addBodyParameter("userId", "" + MyApplication.getInstance().getCurrentUser().getId());
		String url = UrlConst.ADD_PRAISE_CLASS_ALBUM_IMAGE;
		request.post(url, params, CallBack);
	}

	/**
	 * sendSync blocks, so this uploads the images one after another on the calling thread, and on
	 * Android that thread cannot be the main thread. Results are written back into each ImageInfo
	 * rather than returned or passed to a callback.
	 */
	public void uploadClassPic(List<ImageInfo> uploadData, String key, String classId, String ablumId,String batchId) {
		for (ImageInfo imageInfo : uploadData) {
			// Images already flagged as uploaded are skipped, so calling this again after a
			// partial failure sends only the rest.
			if (!imageInfo.isUpload()) {
				String path = imageInfo.getBigPath();
				// Each image is compressed to a copy under the same file name compress.jpg before
				// it is sent.
				String compressPath = BitmapUtil.compressImage(context, path, "compress.jpg", 60, 480, 800);
				// An empty path means compression gave no file. The image stays unflagged and,
				// unlike a failed send, is not marked for retry.
				if (TextUtils.isEmpty(compressPath)) {
					imageInfo.setUpload(false);
				} else {
					RequestParams params = new RequestParams();
					params.addBodyParameter("Filedata", new File(compressPath));
					params.addBodyParameter("token", key);
					params.addBodyParameter("batch", batchId);
					params.addBodyParameter("classId", classId);
					params.addBodyParameter("ablumId", ablumId);
					HttpUtils http = new HttpUtils();
					ResponseStream responseStream;
					try {
						// Sends a multipart POST of the compressed file together with the token,
						// batch, class id and album id.
						responseStream = http.sendSync(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, UrlConst.UPLOADTOCLASSNET, params);
						String responseString = responseStream.readString();
						if (TextUtils.isEmpty(responseString)) {
							imageInfo.setUpload(false);
						}
						ResultClassAlbum album = JasonParsons.parseToObject(responseString, ResultClassAlbum.class);
						// A parsed result with error 0 counts as success. The compressed copy is
						// deleted, and the server's url and id are stored on the image for
						// sendAlbumInfo to use.
						if (album != null && album.error == 0) {
							File file = new File(compressPath);
							if (file.exists()) {
								file.delete();
							}
							imageInfo.setImageName(album.url);
							imageInfo.setImageId(album.id);
							imageInfo.setUpload(true);
						} else {
							// Any other reply, including one that did not parse into a result,
							// marks the image as failed and retryable.
							imageInfo.setUpload(false);
							imageInfo.setRetry(true);
						}

					} catch (HttpException e) {
						e.printStackTrace();
						imageInfo.setUpload(false);
						imageInfo.setRetry(true);
					} catch (IOException e) {
						e.printStackTrace();
						imageInfo.setUpload(false);
						imageInfo.setRetry(true);
					} catch (Exception e) {
						// This broad catch also covers runtime errors, so one bad image never
						// stops the loop over the rest.
						imageInfo.setUpload(false);
						imageInfo.setRetry(true);
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * Adds one repeated ids body field per image, in list order, then a single des field, so every
	 * listed photo gets the same description.
	 */
	public void sendAlbumInfo(List<ImageInfo> uploadImageInfo, String content, RequestResultCallBack CallBack) {
		String url = UrlConst.UPDATE_CLASS_PICTURE_DESCRABLE;
		RequestParams params = new RequestParams();
		for (ImageInfo imageInfo : uploadImageInfo) {
			params.addBodyParameter("ids", String.valueOf(imageInfo.getImageId()));
		}
		params.addBodyParameter("des", content);
		HttpRequest request = new HttpRequest(context);
		request.post(url, params, CallBack);
	}

	public void makeDynamicLog(String token, String classId, String ablumId, String batch,RequestResultCallBack CallBack) {
		// The template takes batch before classId and ablumId, which differs from the parameter
		// order. No result class is given, so the reply is not parsed into a typed object.
		String url = String.format(UrlConst.MAKE_CLASS_DYNAMIC_LOG, token, batch, classId, ablumId);
		HttpRequest httpRequest = new HttpRequest(context);
		httpRequest.setShowMessage(false);
		httpRequest.get(url, null, CallBack);
	}
	/**
	 * Fetches one photo's details for the current user, parsed into
	 * AlbumPictureModel.AlbumPicrueDetailResult.
	 */
	public void getImageInfo(String photoId,RequestResultCallBack CallBack) {
		HttpRequest request = new HttpRequest(context);
		String url = String.format(UrlConst.GET_CLASS_IMAGE_INFO,photoId, ""+ MyApplication.getInstance().getCurrentUser().getId());
		request.get(url, AlbumPictureModel.AlbumPicrueDetailResult.class, CallBack);
	}

	public void getAlbumComment(String photoId,String page,RequestResultCallBack CallBack){
		HttpRequest request=new HttpRequest(context);
		request.setShowMessage(false);
		// Unlike classPicComments, this comment page request leaves out the user id.
		String url=String.format(UrlConst.GET_CLASS_ALBUM_COMMENT_LIST, photoId,page);
		request.get(url, CommentModel.AlbumCommentResult.class, CallBack);
	}

	/**
	 * The user id is taken as an argument rather than read from the current user, so permissions
	 * can be checked for any user in the class.
	 */
	public void getClassAuthority(String classId,String userId,RequestResultCallBack CallBack){
		HttpRequest request=new HttpRequest(context);
		request.setShowMessage(false);
		String url=String.format(UrlConst.CLASS_AUTHORITY, classId,userId);
		request.get(url, ClassAuthorityModel.ClassAuthorityResult.class, CallBack);
	}

	public void getClassArticleDatas(String articleId, String pageIndex,String pageSize, RequestResultCallBack CallBack) {
		HttpRequest request = new HttpRequest(context);
		request.setShowMessage(false);
		// All three values are formatted into the URL as text. The page index and page size are
		// not checked.
		String url = String.format(UrlConst.GET_Article_Comment_List, "" + articleId, "" + pageIndex, "" + pageSize);
		request.get(url, ArticleCommentResult.class, CallBack);
	}

	public void getClassArticleInfo(String articleId,RequestResultCallBack CallBack) {
		HttpRequest request = new HttpRequest(context);
		request.setShowMessage(false);
		// Fetches one article's details, parsed into ClassArticleModel.ClassArticleInfoResult.
		String url = String.format(UrlConst.GET_Article_Detail, articleId);
		request.get(url, ClassArticleModel.ClassArticleInfoResult.class, CallBack);
	}

}
