/*
 * Robolectric tests for the topic screens and the class album upload, run against a stub server.
 * The topic tests open Topic, pick a hot topic by clicking its row to get TopicDetail, and then
 * open a single post in TopicPartakeDetail. Data either comes from actions in the UI or is seeded
 * straight into the stub store before the screens load. The server's tables are then read to check
 * what was saved. picked builds the intent that the app's album returns, and click and textWith
 * find rows and texts inside list views.
 */
package cn.norrozo.rrt.ui.desk;

import static cn.norrozo.rrt.ui.desk.DeskTests.row;
import static cn.norrozo.rrt.ui.desk.DeskTests.shownRow;
import static cn.norrozo.rrt.ui.desk.DeskTests.shows;
import static cn.norrozo.rrt.ui.desk.DeskTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/**
 * Topics: the hot topic list opens a topic, the user posts to it with a picture (uploaded first), opens the
 * post, praises it and comments on it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskOldTopicTest {

    /**
     * Each test gets a new rule; its store() tables hold topics, posts, comments, images and
     * albums.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void studentPostsToAHotTopicWithAPictureThenPraisesAndComments() throws Exception {
        DeskTests.signIn("student01", "stud123");
        ActivityController<Topic> tc = DeskTests.open(Topic.class,
                new Intent(RuntimeEnvironment.getApplication(), Topic.class));
        ListView topics = tc.get().findViewById(R.id.topic_list);
        // Both hot topics must be listed before the drawing is checked.
        waitFor(() -> row(topics, "#阅读打卡#") != null && row(topics, "#春游去哪儿#") != null);
        Drawn.check(tc.get());
        click(topics, "#阅读打卡#");
        ActivityController<TopicDetail> dc = DeskTests.open(TopicDetail.class,
                shadowOf(tc.get()).getNextStartedActivity());
        TopicDetail detail = dc.get();

        detail.findViewById(R.id.discuss_send).performClick();
        // Sending with nothing written and no picture stops at this toast.
        assertEquals("发送内容不能为空", ShadowToast.getTextOfLatestToast());

        // a picture from the app's album
        detail.findViewById(R.id.discuss_image).performClick();
        Intent album = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The album result carries one ImageInfo pointing at a real JPEG file, so the post has a
        // picture to upload.
        shadowOf(detail).receiveResult(album, Activity.RESULT_OK, picked("book.jpg"));

        ((EditText) detail.findViewById(R.id.discuss_edit)).setText("今天读完了西游记");
        detail.findViewById(R.id.discuss_send).performClick();
        ListView posts = detail.findViewById(R.id.topicdetail_list);
        // A post is shown with its topic tag in front of its text, so "今天读完了西游记" posted to
        // "#阅读打卡#" appears as the joined string.
        waitFor(() -> shownRow(posts, "#阅读打卡#今天读完了西游记") != null);
        Drawn.check(detail);
        JsonObject post = server.store().table("topicBlogs").get(0);
        // One image URL on the stored post and one row in topicImages show that the picture was
        // uploaded and attached to the post.
        assertEquals(1, post.getAsJsonArray("ImagesUrl").size());
        assertEquals(1, server.store().table("topicImages").size());

        click(posts, "#阅读打卡#今天读完了西游记");
        // The post detail is started for a result, so its intent is taken from the result-start
        // queue.
        ActivityController<TopicPartakeDetail> pc = DeskTests.open(TopicPartakeDetail.class,
                shadowOf(detail).getNextStartedActivityForResult().intent);
        TopicPartakeDetail partake = pc.get();
        ListView comments = partake.findViewById(R.id.topic_partake_detail_list);
        View praise = null;
        // Rows are scanned from position 0 until one holds a praise button; this throws past the
        // end if none does.
        for (int i = 0; praise == null; i++) praise = comments.getAdapter().getView(i, null, comments).findViewById(R.id.topic_praise_button);
        praise.performClick();
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        // post was taken from the store before praising and is read again here, so the check
        // relies on the stub updating that same stored object.
        assertEquals(1, post.get("PraiseCount").getAsInt());

        ((EditText) partake.findViewById(R.id.input_article_comment)).setText("我也喜欢孙悟空");
        partake.findViewById(R.id.article_comment_send).performClick();
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我也喜欢孙悟空", server.store().table("topicComments").get(0).get("Body").getAsString());
        // Waiting for more adapter items than headers and footers means at least one comment row
        // has loaded.
        waitFor(() -> comments.getAdapter().getCount() > comments.getHeaderViewsCount() + comments.getFooterViewsCount());
        Drawn.check(partake);

        pc.pause().stop().destroy();
        dc.pause().stop().destroy();
        tc.pause().stop().destroy();
    }

    @Test
    public void aReplyShowsTheMentionsAfterItsLeadingOne() throws Exception {
        // The reply is built by hand so that its Body starts with a mention and repeats the same
        // mention later on.
        JsonObject reply = new JsonObject();
        reply.addProperty("Id", 70002L);
        reply.addProperty("CommenId", 70002L);
        reply.addProperty("CommentedObjectId", "70001");
        reply.addProperty("ParentId", 69999L);
        reply.addProperty("UserId", 10001L);
        reply.addProperty("Author", "Wang Li");
        reply.addProperty("ToUserId", 10003L);
        reply.addProperty("ToUserDisplayName", "Zhao Xiaoyu");
        reply.addProperty("Body", "@Zhao Xiaoyu 读得真快，@Zhao Xiaoyu 明天也来打卡");
        reply.addProperty("DateCreated", "2026-12-10 09:00:00");
        JsonObject post = new JsonObject();
        post.addProperty("MicroblogId", 70001L);
        post.addProperty("UserId", 10003L);
        post.addProperty("UserName", "Zhao Xiaoyu");
        post.addProperty("Body", "#阅读打卡#读完了三国演义");
        post.add("ImagesUrl", new JsonArray());
        post.addProperty("PictureUrl", "");
        post.addProperty("CommentCount", 1);
        post.addProperty("PraiseCount", 0);
        post.add("PraiseUsers", new JsonArray());
        JsonArray shown = new JsonArray();
        shown.add(reply);
        // The reply is embedded in the post's comment field, so TopicDetail can show it inline in
        // the post row.
        post.add("CommentCentent", shown);
        post.addProperty("DateTime", "2026-12-10 08:00:00");
        // Both tables are seeded before sign-in, so the screens load this post and reply from the
        // stub.
        server.store().table("topicBlogs").add(post);
        server.store().table("topicComments").add(reply);

        DeskTests.signIn("student01", "stud123");
        ActivityController<Topic> tc = DeskTests.open(Topic.class,
                new Intent(RuntimeEnvironment.getApplication(), Topic.class));
        ListView topics = tc.get().findViewById(R.id.topic_list);
        waitFor(() -> row(topics, "#阅读打卡#") != null);
        click(topics, "#阅读打卡#");
        ActivityController<TopicDetail> dc = DeskTests.open(TopicDetail.class,
                shadowOf(tc.get()).getNextStartedActivity());
        ListView posts = dc.get().findViewById(R.id.topicdetail_list);
        waitFor(() -> shownRow(posts, "#阅读打卡#读完了三国演义") != null);
        // textWith matches on contains, so the check proves that the text from after the leading
        // mention onward, second mention included, is shown.
        assertNotNull(textWith(shownRow(posts, "#阅读打卡#读完了三国演义"), "读得真快，@Zhao Xiaoyu 明天也来打卡"));

        click(posts, "#阅读打卡#读完了三国演义");
        ActivityController<TopicPartakeDetail> pc = DeskTests.open(TopicPartakeDetail.class,
                shadowOf(dc.get()).getNextStartedActivityForResult().intent);
        ListView comments = pc.get().findViewById(R.id.topic_partake_detail_list);
        waitFor(() -> comments.getAdapter().getCount() > comments.getHeaderViewsCount() + comments.getFooterViewsCount());
        // The first row after the headers is the single reply.
        View line = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
        assertNotNull(textWith(line, "读得真快，@Zhao Xiaoyu 明天也来打卡"));

        pc.pause().stop().destroy();
        dc.pause().stop().destroy();
        tc.pause().stop().destroy();
    }

    @Test
    public void teacherUploadsAPhotoWithACaptionToTheClassAlbum() throws Exception {
        DeskTests.signIn("teacher01", "teach123");
        // classId is put as a long, and 8001 is the class whose albums the stub holds.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UploadPic.class).putExtra("classId", 8001L);
        ActivityController<UploadPic> uc = DeskTests.open(UploadPic.class, open);
        UploadPic upload = uc.get();
        upload.findViewById(R.id.album_submit_pictures).performClick();
        // Submitting with no picture chosen stops at this toast.
        assertEquals("请选择图片!", ShadowToast.getTextOfLatestToast());

        upload.findViewById(R.id.publish_picture_by_album).performClick();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                picked("relay.jpg"));
        // the class has one album: it is chosen at once
        upload.findViewById(R.id.click_choice_album).performClick();
        // The emptiness check comes first, so get(0) is never called on an empty result; the wait
        // ends when the label shows the stored name of the class's album.
        waitFor(() -> !server.store().where("classAlbums", "ClassId", 8001).isEmpty()
                && server.store().where("classAlbums", "ClassId", 8001).get(0).get("AblumName").getAsString()
                .equals(((TextView) upload.findViewById(R.id.click_choice_album)).getText().toString()));

        ((EditText) upload.findViewById(R.id.input_publish_album_description)).setText("接力赛冠军");
        upload.findViewById(R.id.album_submit_pictures).performClick();
        waitFor(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // The photo is found by uploader and caption, since the table may hold other photos.
        JsonObject photo = server.store().where("classPhotos", "UserId", 10001).stream()
                .filter(p -> "接力赛冠军".equals(p.get("PhotoCaption").getAsString())).findFirst().orElse(null);
        assertNotNull(photo);
        // The photo must be filed under the id of the album that was chosen.
        assertEquals(server.store().where("classAlbums", "ClassId", 8001).get(0).get("AblumId").getAsLong(),
                photo.get("AblumId").getAsLong());
        // The upload writes exactly one log row.
        assertEquals(1, server.store().table("classPhotoLogs").size());
        uc.pause().stop().destroy();
    }

    /** What the app's album returns: one picture file. */
    private static Intent picked(String name) throws Exception {
        // A real 64x48 JPEG is written into the cache dir, so the returned paths point to a
        // decodable file.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageInfo image = new ImageInfo();
        image.setPath(picture.getPath());
        image.setBigPath(picture.getPath());
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        chosen.add(image);
        return new Intent().putExtra("data", chosen);
    }

    /** The text view under v whose text holds part, or null. */
    private static TextView textWith(View v, String part) {
        // Matches on contains, unlike an exact match, and searches depth-first; it returns null
        // when no TextView under v holds part.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = textWith(((ViewGroup) v).getChildAt(i), part);
                if (t != null) return t;
            }
        }
        return null;
    }

    /**
     * Finds the adapter position whose view shows text, then clicks with that position and id;
     * callers wait for the row first, because the scan throws past the end if the text is absent.
     */
    private static void click(ListView list, String text) {
        int pos = 0;
        while (!shows(list.getAdapter().getView(pos, null, list), text)) pos++;
        list.performItemClick(row(list, text), pos, list.getAdapter().getItemId(pos));
    }
}
