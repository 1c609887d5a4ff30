/*
 * Runs end-to-end flows through the class screens against a StubServerRule. Each test signs in a
 * user, opens the class home from a one-class intent, and follows each started activity by
 * building it with Robolectric from the intent the previous screen fired. It then waits for
 * server-backed lists to fill and checks both the rendered rows and the records the server store
 * received. open records every controller, and closeAll tears them down, newest first, at the end
 * of each test.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.discover.AlbumDetail;
import cn.norrozo.rrt.ui.discover.AnnouncementDetail;
import cn.norrozo.rrt.ui.discover.ArticleDetail;
import cn.norrozo.rrt.ui.discover.ClassArticle;
import cn.norrozo.rrt.ui.discover.ClassAlbum;
import cn.norrozo.rrt.ui.discover.ClassImageDetail;
import cn.norrozo.rrt.ui.discover.ClassImageShow;
import cn.norrozo.rrt.ui.discover.OwnClass;
import cn.norrozo.rrt.ui.discover.PublishArticle;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootDiscoverTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The controllers of the screens opened in the current test, in opening order.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The class list the home grid's "my class" icon hands to the class home. */
    private static Intent classHome() {
        // ClassFilterModel is an inner class, so it needs an outer ClassFilterResult instance to
        // be created.
        ClassFilterResult.ClassFilterModel clazz = new ClassFilterResult().new ClassFilterModel();
        // 8001 comes back later as the stored article's ClassId and as the key of the class rights
        // map.
        clazz.ClassId = 8001;
        clazz.ClassName = "Grade 1 Class 1";
        clazz.SchoolId = 9001;
        ArrayList<ClassFilterResult.ClassFilterModel> classes = new ArrayList<>();
        classes.add(clazz);
        return new Intent(RuntimeEnvironment.getApplication(), OwnClass.class)
                .putExtra(OwnClass.INTENT_PARAMS_CLASS_ARRAY, classes);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the click started a different screen than the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume before it is checked.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return Drawn.check(c.get());
    }

    private void closeAll() {
        // Destroys in reverse order, so screens opened later go before the ones that started them.
        // Each one passes through pause and stop first.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
    }

    @Test
    public void classHomeLeadsToAnAlbumPhotoThatTakesAComment() {
        signIn(server, 10001);
        OwnClass home = open(OwnClass.class, classHome());
        ListView notices = home.findViewById(R.id.class_announcement_list);
        // waitFor polls until the announcement list, loaded from the server, has its single row.
        waitFor(() -> items(notices) != null && items(notices).getCount() == 1);
        assertEquals("家长会通知", text(items(notices).getView(0, null, notices), R.id.announcement_title));
        Drawn.check(home);

        home.findViewById(R.id.into_class_album).performClick();
        // getNextStartedActivity takes the intent fired by the click, which open then launches.
        ClassAlbum albums = open(ClassAlbum.class, shadowOf(home).getNextStartedActivity());
        GridView grid = albums.findViewById(R.id.album_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        assertEquals("运动会", text(grid.getAdapter().getView(0, null, grid), R.id.album_name));
        Drawn.check(albums);
        // Clicks position 0 with a null view and an id of 0.
        grid.performItemClick(null, 0, 0);

        AlbumDetail album = open(AlbumDetail.class, shadowOf(albums).getNextStartedActivity());
        PullToRefreshListView months = album.findViewById(R.id.album_detail_list);
        waitFor(() -> items(months) != null && items(months).getCount() == 1);
        Drawn.check(album);
        // Builds the first month's row and takes the photo grid nested inside it.
        GridView photos = items(months).getView(0, null, months).findViewById(R.id.album_detail_list);
        // Opens the second photo, at position 1, of that month.
        photos.performItemClick(null, 1, 1);

        ClassImageShow show = open(ClassImageShow.class, shadowOf(album).getNextStartedActivity());
        assertEquals("颁奖", ((TextView) show.findViewById(R.id.class_album_intro)).getText().toString());
        show.findViewById(R.id.detail_button).performClick();

        ClassImageDetail detail = open(ClassImageDetail.class, shadowOf(show).getNextStartedActivity());
        waitFor(() -> "颁奖".equals(text(detail.getWindow().getDecorView(), R.id.topic_content)));
        Drawn.check(detail);
        ((EditText) detail.findViewById(R.id.input_article_comment)).setText("拍得真好");
        detail.findViewById(R.id.article_comment_send).performClick();

        // The send is asynchronous, so the test waits until the server store holds the new photo
        // comment.
        waitFor(() -> server.store().table("classPhotoComments").size() == 1);
        JsonObject comment = server.store().table("classPhotoComments").get(0);
        // The comment is tied to the photo's id, sent as a string.
        assertEquals("41002", comment.get("CommentedObjectId").getAsString());
        // The comment is credited to the signed-in user, 10001.
        assertEquals(10001, comment.get("UserId").getAsLong());
        ListView comments = detail.findViewById(R.id.topic_partake_detail_list);
        waitFor(() -> items(comments) != null && items(comments).getCount() == 1);
        String row = ((TextView) items(comments).getView(0, null, comments)).getText().toString();
        // Each comment row reads as the author's display name, " : ", then the text.
        assertEquals("Wang Li : 拍得真好", row);
        closeAll();
    }

    @Test
    public void articlePublishedFromTheClassHomeShowsInItsDynamics() {
        signIn(server, 10001);
        OwnClass home = open(OwnClass.class, classHome());
        // the add menu offers articles once the class's rights have arrived
        waitFor(() -> server.received().stream().anyMatch(r -> r.path.endsWith("Class/ClassAuthority")));
        Drawn.view(home, R.id.class_add).performClick();
        // Takes the popup window that the add button has just shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> {
            // The click is retried on each poll until it starts an activity.
            // peekNextStartedActivity leaves the intent in place for the line after the loop.
            menu.getContentView().findViewById(R.id.add_new_article).performClick();
            return shadowOf(home).peekNextStartedActivity() != null;
        });

        Intent toPublish = shadowOf(home).getNextStartedActivity();
        PublishArticle publish = open(PublishArticle.class, toPublish);
        // The column list must have been requested before the test submits.
        waitFor(() -> server.received().stream().anyMatch(r -> r.path.endsWith("Class/GetClassArticleFilter")));
        ((EditText) publish.findViewById(R.id.input_public_article_title)).setText("秋游");
        ((EditText) publish.findViewById(R.id.input_publish_article_content)).setText("同学们去了植物园");
        // the column chooser opens once the class's columns have arrived
        waitFor(() -> {
            // Submit is retried until the column chooser dialog appears.
            publish.findViewById(R.id.publish_article_submit).performClick();
            return ShadowAlertDialog.getLatestDialog() != null;
        });
        AlertDialog columns = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The item at index 1 is the column the test expects.
        assertEquals("学习园地", columns.getListView().getAdapter().getItem(1));
        // Picking a column completes the submission, which ends with the publish screen finishing.
        shadowOf(columns).clickOnItem(1);

        waitFor(publish::isFinishing);
        JsonObject article = server.store().find("classArticles", "ArchiveTitle", "秋游");
        assertEquals("秋游", article.get("ArchiveTitle").getAsString());
        // The chosen column's id is stored as the article's CategoryId.
        assertEquals(43002, article.get("CategoryId").getAsLong());
        assertEquals(8001, article.get("ClassId").getAsLong());

        // Robolectric does not deliver the result on its own, so the publish screen's code and
        // intent are fed back to the class home, which then reloads its dynamics.
        shadowOf(home).receiveResult(toPublish, shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        PullToRefreshListView dynamics = home.findViewById(R.id.class_dynamic_list);
        // Two rows: the dynamic that already existed plus the new article.
        waitFor(() -> items(dynamics) != null && items(dynamics).getCount() == 2);
        // The new article's content shows at position 0.
        assertEquals("同学们去了植物园", text(items(dynamics).getView(0, null, dynamics), R.id.communicaty_content));
        Drawn.check(home);
        closeAll();
    }

    @Test
    public void classAnnouncementAndArticleOpenTheirDetailsAndTheArticleTakesAComment() {
        // Signs in as a different user, 10002, whose comment is checked below.
        signIn(server, 10002);
        OwnClass home = open(OwnClass.class, classHome());
        ListView notices = home.findViewById(R.id.class_announcement_list);
        waitFor(() -> items(notices) != null && items(notices).getCount() == 1);
        notices.performItemClick(null, 0, 0);
        AnnouncementDetail notice = open(AnnouncementDetail.class, shadowOf(home).getNextStartedActivity());
        // The announcement detail shows the body text stored for that notice.
        assertEquals("本周五下午召开家长会", text(notice.getWindow().getDecorView(), R.id.announcement_detial_content));

        home.findViewById(R.id.into_class_article).performClick();
        ClassArticle articles = open(ClassArticle.class, shadowOf(home).getNextStartedActivity());
        PullToRefreshListView list = articles.findViewById(R.id.class_article_list);
        waitFor(() -> items(list) != null && items(list).getCount() == 1);
        Drawn.check(articles);
        // The article list's title shows the column name.
        assertEquals("班级活动", ((TextView) articles.findViewById(R.id.class_title)).getText().toString());
        // The click goes to the clickable layout inside the row, not to the list item.
        items(list).getView(0, null, list).findViewById(R.id.layout_item_article_click).performClick();

        ArticleDetail article = open(ArticleDetail.class, shadowOf(articles).getNextStartedActivity());
        assertEquals("运动会回顾", ((TextView) article.findViewById(R.id.article_title)).getText().toString());
        assertEquals("我们班获得了接力赛第一名", ((TextView) article.findViewById(R.id.article_detail_content)).getText().toString());
        ((EditText) article.findViewById(R.id.input_article_comment)).setText("恭喜");
        article.findViewById(R.id.article_comment_send).performClick();

        waitFor(() -> server.store().table("classArticleComments").size() == 1);
        JsonObject comment = server.store().table("classArticleComments").get(0);
        // 44001 is the id of the article being commented on.
        assertEquals("44001", comment.get("CommentedObjectId").getAsString());
        assertEquals(10002, comment.get("UserId").getAsLong());
        LinearLayout shown = article.findViewById(R.id.layout_article_comment_list);
        // Comments are added as child views of a LinearLayout rather than through an adapter, so
        // the test counts children.
        waitFor(() -> shown.getChildCount() == 1);
        Drawn.check(article);
        assertEquals("Zhao Min : 恭喜", ((TextView) shown.getChildAt(0)).getText().toString());
        closeAll();
    }

    @Test
    public void aUserWithoutAPictureSeesTheirPraiseOnAClassDynamic() {
        signIn(server, 10001);
        OwnClass home = open(OwnClass.class, classHome());
        PullToRefreshListView dynamics = home.findViewById(R.id.class_dynamic_list);
        waitFor(() -> items(dynamics) != null && items(dynamics).getCount() == 1);
        // Keeps this row view, so the praise result can be checked on the same instance after the
        // click.
        View row = items(dynamics).getView(0, null, dynamics);
        row.findViewById(R.id.communicaty_praise).performClick();
        // A toast confirms that the praise reached the server.
        waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_praise).getVisibility());
        // withText finds a descendant of the row that shows the praise label.
        assertNotNull(withText(row, "觉得很赞"));
        closeAll();
    }

    @Test
    public void classAlbumSelectAllSelectsEveryAlbumOnTheFirstTap() {
        signIn(server, 10001);
        OwnClass home = open(OwnClass.class, classHome());
        // the album screen offers editing once the class's rights have arrived
        waitFor(() -> MyApplication.getInstance().classAuthoritys.containsKey("8001"));
        home.findViewById(R.id.into_class_album).performClick();
        ClassAlbum albums = open(ClassAlbum.class, shadowOf(home).getNextStartedActivity());
        GridView grid = albums.findViewById(R.id.album_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        // Puts the album screen into editing mode, which shows the select-all control.
        Drawn.view(albums, R.id.class_add).performClick();
        Drawn.view(albums, R.id.item_select_all).performClick();
        // One tap selects all, so the count equals the single album.
        assertEquals("已选(1)", text(albums.getWindow().getDecorView(), R.id.item_checked_num));
        // After selecting all, the control's label switches to its deselect wording.
        assertEquals("全不选", text(albums.getWindow().getDecorView(), R.id.item_select_all));
        closeAll();
    }

    @Test
    public void moreCommentsOnAnArticleAddsTheNextPageOnce() {
        // Seeds 21 comments on article 44001, with ids 47001 to 47021, one more than a page of 20.
        for (int i = 1; i <= 21; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("CommenId", 47000 + i);
            c.addProperty("Id", 47000 + i);
            c.addProperty("CommentedObjectId", "44001");
            c.addProperty("ParentId", 0);
            c.addProperty("Body", "评论" + i);
            c.addProperty("UserId", 10001);
            c.addProperty("Author", "Wang Li");
            server.store().table("classArticleComments").add(c);
        }
        signIn(server, 10002);
        OwnClass home = open(OwnClass.class, classHome());
        home.findViewById(R.id.into_class_article).performClick();
        ClassArticle articles = open(ClassArticle.class, shadowOf(home).getNextStartedActivity());
        PullToRefreshListView list = articles.findViewById(R.id.class_article_list);
        waitFor(() -> items(list) != null && items(list).getCount() == 1);
        items(list).getView(0, null, list).findViewById(R.id.layout_item_article_click).performClick();

        ArticleDetail article = open(ArticleDetail.class, shadowOf(articles).getNextStartedActivity());
        LinearLayout shown = article.findViewById(R.id.layout_article_comment_list);
        // the "more" link above the first page of 20
        waitFor(() -> shown.getChildCount() == 21);
        assertEquals("更多评论", ((TextView) shown.getChildAt(0)).getText().toString());
        shown.getChildAt(0).performClick();

        // Loading is done once the first child is no longer the "more" link.
        waitFor(() -> !"更多评论".equals(((TextView) shown.getChildAt(0)).getText().toString()));
        // Still 21: the link has gone, and the second page's single comment has been added.
        assertEquals(21, shown.getChildCount());
        assertEquals("Wang Li : 评论21", ((TextView) shown.getChildAt(0)).getText().toString());
        // The 21st comment takes the link's slot at the top, and the last child is still the 20th
        // seeded comment.
        assertEquals("Wang Li : 评论20", ((TextView) shown.getChildAt(20)).getText().toString());
        closeAll();
    }
}
