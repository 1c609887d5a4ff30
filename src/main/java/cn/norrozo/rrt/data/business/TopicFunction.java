/*
 * Builds the server requests behind the topic screens: recommended and historical topic lists, a
 * topic's discussion posts and their comments, likes, comments, posting a discussion, and
 * uploading its pictures. Each request method creates a new HttpRequest bound to the stored
 * Context. It builds a URL from a UrlConst base plus query text or a form body, and hands the
 * result class and callback to that request, so results arrive through RequestResultCallBack
 * rather than as return values. Image upload is the one synchronous path: uploadTopicImageSync
 * writes each server image name back into its ImageInfo, and sendTopicDiscuss joins whatever names
 * those objects hold into the post.
 */
package cn.norrozo.rrt.data.business;

import android.content.Context;
import android.text.TextUtils;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.CommentModel;
import cn.norrozo.rrt.data.bean.TopicDetailModel;
import cn.norrozo.rrt.data.bean.TopicListModel;
import cn.norrozo.rrt.data.bean.UploadPicModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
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

public class TopicFunction {
    /**
     * Passed to every HttpRequest and to BitmapUtil during compression, and kept for the lifetime
     * of this object.
     */
    private Context context;

    public TopicFunction(Context context) {
        this.context = context;
    }

    /**
     * 获取热门推荐
     */
    public void getHotRecommend(String num,RequestResultCallBack callBack){
        // RECOMMENDTOPIC is a format string, and num is substituted into its placeholder
        // unchanged.
        String url=String.format(UrlConst.RECOMMENDTOPIC,num);
        HttpRequest httpRequest = new HttpRequest(context);
        // Message display is switched off for these fetches; addPraise and addComment below never
        // call this and keep the HttpRequest default.
        httpRequest.setShowMessage(false);
        httpRequest.get(url, TopicListModel.TopicListResult.class, callBack);
    }
    /**
     * 历史话题
     */
    public void getHistoricalTopic(String pageindex, boolean noInTop,
                                    RequestResultCallBack callBack) {
        // Values are appended as plain text, e.g. noInTop true and pageindex "2" give a URL ending
        // "?noInTop=true&pageindex=2".
        String url = UrlConst.TOPIC + "?noInTop=" + noInTop + "&pageindex="
                + pageindex;
        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.setShowMessage(false);
        httpRequest.get(url, TopicListModel.TopicListResult.class, callBack);
    }
    /**
     * 话题讨论
     */
    public void getTopicDiscussion(String userId, String topicId,
                                   int pageIndex, int pageSize, RequestResultCallBack callBack) {
        // topicId is sent as tagId, e.g. page 1 with size 10 gives
        // "?tagId=<topicId>&pageindex=1&pageSize=10&userId=<userId>".
        String url = UrlConst.TOPICVBLOG + "?tagId=" + topicId
                + "&pageindex=" + String.valueOf(pageIndex) + "&pageSize="
                + String.valueOf(pageSize) + "&userId=" + userId;
        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.setShowMessage(false);
        httpRequest.get(url, TopicDetailModel.TopicDetailResult.class,
                callBack);
    }
    /**
     * 获取话题讨论评论
     */
    public void getTopicDiscussionComment(String topicId,
                                          int pageIndex, RequestResultCallBack callBack) {
        // topicId is sent as microblogId, and no page size is sent, so the server decides how many
        // comments a page holds.
        String url = UrlConst.GETVBLOGCOMMENT + "?microblogId=" + topicId
                + "&pageindex=" + String.valueOf(pageIndex);
        HttpRequest httpRequest = new HttpRequest(context);
        httpRequest.setShowMessage(false);
        httpRequest.get(url, CommentModel.CommentResult.class,
                callBack);
    }
    /**
     * 点赞操作
     */
    public void addPraise(String toKen, String objectId, int typeId,
                          RequestResultCallBack callBack) {
        String url = UrlConst.ADD_PRAISE;
        // Unlike addComment, the acting user is identified by a token rather than a user id, and
        // all three values go in the POST form body.
        RequestParams params = new RequestParams();
        HttpRequest httpRequest=new HttpRequest(context);
        params.addBodyParameter("toKen", toKen);// 操作用户的toKen
        params.addBodyParameter("objectId", objectId);// 被操作对象的ID
        params.addBodyParameter("typeId", String.valueOf(typeId));// 被操作对象的类型
        httpRequest.post(url, params, callBack);
    }

    /**
     * 对讨论进行评论
     */
    public void addComment(String userId, String objectId, int typeId,String body,
                           long parentId, RequestResultCallBack callBack) {
        String url = UrlConst.ADD_COMMENT;
        // Numbers are sent as decimal text, e.g. typeId 2 becomes "2" and parentId 0L becomes "0".
        RequestParams params = new RequestParams();
        HttpRequest httpRequest=new HttpRequest(context);
        params.addBodyParameter("userId", userId);// 用户iD
        params.addBodyParameter("commentedObjectId", objectId);// 被操作对象的ID
        params.addBodyParameter("typeId", String.valueOf(typeId));// 被操作对象的类型
        params.addBodyParameter("body", body);
        params.addBodyParameter("parentId", String.valueOf(parentId));//父节点
        httpRequest.post(url, params, callBack);
    }
    /**
     * 发表话题讨论
     *
     * @param userId     用户ID
     * @param content    讨论内容
     * @param imageInfos 图片
     */
    public void sendTopicDiscuss(String userId, String content,
                                 List<ImageInfo> imageInfos, RequestResultCallBack callBack) {

        String url = UrlConst.SENDVBLOG;
       HttpRequest httpRequest=new HttpRequest(context);
        httpRequest.setShowMessage(false);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("UserId", userId);
        requestParams.addBodyParameter("Body", content);
        // A null list and an empty list are treated the same way: HasPhoto is "0" and no ImageUrl
        // field is sent.
        if (imageInfos != null && imageInfos.size() != 0) {
            requestParams.addBodyParameter("HasPhoto", "1");
            String imageUrls = "";
            // Names are joined with commas and no leading or trailing separator, e.g. a.jpg and
            // b.jpg give "a.jpg,b.jpg"; while imageUrls is still empty, the next name is taken
            // without a comma.
            for (ImageInfo imageInfo : imageInfos) {
                if (TextUtils.isEmpty(imageUrls)) {
                    imageUrls = imageInfo.getImageName();
                } else {
                    imageUrls += "," + imageInfo.getImageName();
                }
            }
            requestParams.addBodyParameter("ImageUrl", imageUrls);
        } else {
            requestParams.addBodyParameter("HasPhoto", "0");
        }
        httpRequest.post(url, requestParams, callBack);
    }
    /**
     * Uploads each image that is not yet marked uploaded, one at a time on the calling thread, and
     * records every outcome in the ImageInfo itself; images already marked uploaded are skipped,
     * so a second call only retries the rest.
     */
    public void uploadTopicImageSync(List<ImageInfo> uploadImageInfos,
                                     String userId) {
        for (ImageInfo imageInfo : uploadImageInfos) {
            if (!imageInfo.isUpload()) {
                String imagePath = imageInfo.getBigPath();
                // The same output name "compress.jpg" is passed for every image, and the images
                // are processed strictly one after another.
                String uploadFilePath = BitmapUtil.compressImage(context, imagePath,
                        "compress.jpg", 60, 480, 800);

                // An empty path means compression gave nothing to send; the image stays unuploaded
                // without the retry flag, and the loop moves on.
                if (TextUtils.isEmpty(uploadFilePath)) {
                   imageInfo.setUpload(false);
                    continue;
                }
                RequestParams requestParams = new RequestParams();
                requestParams
                        .addBodyParameter("file", new File(uploadFilePath));
                requestParams.addBodyParameter("userId", userId);
                HttpUtils http = new HttpUtils();
                try {
                    // sendSync blocks until the response is read, so the calling thread waits on
                    // each image in turn.
                    ResponseStream responseStream = http.sendSync(
                            com.lidroid.xutils.http.client.HttpRequest.HttpMethod.POST, UrlConst.UPLOADPIC,
                            requestParams);
                    String result = responseStream.readString();
                    if (TextUtils.isEmpty(result)) {
                        imageInfo.setUpload(false);
                    }
                    UploadPicModel.UploadPicResult resultModel = JasonParsons.parseToObject(result,
                            UploadPicModel.UploadPicResult.class);
                    // A response that fails to parse or has a non-zero st marks the image for
                    // retry; only st 0 counts as success.
                    if (resultModel == null || resultModel.st != 0) {
                        imageInfo.setUpload(false);
                        imageInfo.setRetry(true);
                    } else {
                        // delete compress file
                        File delFile = new File(uploadFilePath);
                        // The compressed copy is removed only on success; after a failure it is
                        // left on disk.
                        if (delFile.exists())
                            delFile.delete();
                        UploadPicModel uploadpic = resultModel.msg;
                        String path = uploadpic.ImageUrl;
                        // update service path and big path
                        imageInfo.setServicePath(path);
                        // From here on, getBigPath returns the server URL instead of the local
                        // file path.
                        imageInfo.setBigPath(path);
                        // The server's image name replaces the local one, and this is the name
                        // sendTopicDiscuss puts into ImageUrl.
                        imageInfo.setImageName(uploadpic.ImageName);
                        imageInfo.setUpload(true);
                    }
                } catch (HttpException e) {
                    e.printStackTrace();
                    imageInfo.setUpload(false);
                    imageInfo.setRetry(true);
                } catch (IOException e) {
                    e.printStackTrace();
                    imageInfo.setUpload(false);
                    imageInfo.setRetry(true);
                }catch (Exception e){
                    imageInfo.setUpload(false);
                    imageInfo.setRetry(true);
                    e.printStackTrace();
                }
            }
        }
    }

}
