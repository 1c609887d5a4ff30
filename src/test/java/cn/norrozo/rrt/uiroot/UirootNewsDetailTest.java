/*
 * Runs news flows against a StubServerRule through the UirootScreens rule. A search by keyword,
 * through the ENTER key, the search button or the keyboard's editor action, narrows four news
 * items to one. The found article is then liked, collected and commented on, and a comment gets a
 * reply, with each action checked in both the UI and the server store. A last test checks that a
 * comment's title shows its full replyCount, even though the first load lists fewer rows.
 */
package cn.norrozo.rrt.uiroot;

import static cn.norrozo.rrt.uiroot.UirootScreens.started;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.firstRowText;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.items;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.signIn;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.text;
import static cn.norrozo.rrt.uiroot.UirootTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.data.bean.NewsComment;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.bean.UserRole;
import cn.norrozo.rrt.ui.education.NewsCommentDetailActivity;
import cn.norrozo.rrt.ui.education.NewsDetailActivity;
import cn.norrozo.rrt.ui.education.NewsSearchActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class UirootNewsDetailTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Rule
    public UirootScreens screens = new UirootScreens();

    @Test
    public void aFoundArticleIsLikedCollectedCommentedAndACommentGetsAReply() {
        JsonObject teacherSays = new JsonObject();
        teacherSays.addProperty("newsId", 502);
        teacherSays.addProperty("creatorId", 10001);
        teacherSays.addProperty("createdBy", "Wang Li");
        teacherSays.addProperty("content", "每天读二十分钟");
        teacherSays.addProperty("createdAt", "2026-12-02 10:00:00");
        teacherSays.addProperty("auditStatus", 1);
        // Stores an approved comment on news 502. The test later reads commentId back from this
        // same object.
        server.store().add("newsComments", "commentId", teacherSays);
        UserModel parent = signIn(server, 10002);
        UserRole role = new UserRole();
        role.setUserRole(2);
        // Switches the signed-in user's current role, then writes the user back so the screens
        // read the changed role.
        parent.setCurRole(role);
        UserManager.INSTANCE.writeUser(parent);

        NewsSearchActivity search = screens.open(NewsSearchActivity.class, null);
        EditText keyword = search.findViewById(R.id.input_keyword);
        keyword.setText("reading");
        // A key-down ENTER event on the field starts the search.
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ListView found = list(search);
        waitFor(() -> items(found) != null && items(found).getCount() == 1);
        assertEquals("Ten tips for reading with children", firstRowText(found, R.id.title));
        found.performItemClick(null, 0, 0);
        NewsDetailActivity article = screens.open(NewsDetailActivity.class, started(search, NewsDetailActivity.class));

        ListView comments = article.findViewById(R.id.listView);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        // Likes the first comment through its thumb container.
        comments.getAdapter().getView(0, null, comments).findViewById(R.id.container_thumb).performClick();
        waitFor(() -> "1".equals(text(comments.getAdapter().getView(0, null, comments), R.id.label_thumb_count)));
        // The favorite button gets its listener only after the detail has loaded, so the test
        // waits for one before clicking.
        waitFor(() -> article.findViewById(R.id.image_favorite).hasOnClickListeners());
        article.findViewById(R.id.image_favorite).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(article.findViewById(R.id.image_favorite).isSelected());
        // Exactly one collection record now exists for user 10002.
        assertEquals(1, server.store().where("newsCollections", "userId", 10002).size());

        article.findViewById(R.id.comment).performClick();
        ((EditText) article.findViewById(R.id.comment_text)).setText("很有用");
        article.findViewById(R.id.send).performClick();
        // The new comment is appended after the seeded one, at index 1.
        waitFor(() -> comments.getAdapter().getCount() == 2);
        assertEquals("很有用", text(comments.getAdapter().getView(1, null, comments), R.id.content));
        // A new comment shows the pending-review status.
        assertEquals("待审核", text(comments.getAdapter().getView(1, null, comments), R.id.status));

        // Tapping the seeded comment opens its reply thread.
        comments.getAdapter().getView(0, null, comments).performClick();
        NewsCommentDetailActivity replies = screens.open(NewsCommentDetailActivity.class,
                started(article, NewsCommentDetailActivity.class));
        replies.findViewById(R.id.comment).performClick();
        // Tapping comment opens the input panel.
        assertEquals(View.VISIBLE, replies.findViewById(R.id.comment_panel).getVisibility());
        ((EditText) replies.findViewById(R.id.commentText)).setText("谢谢老师");
        replies.findViewById(R.id.btn_send).performClick();
        ListView thread = list(replies);
        // Two rows: the reply sits at index 1, after the first row.
        waitFor(() -> items(thread).getCount() == 2);
        assertEquals("谢谢老师", text(items(thread).getView(1, null, thread), R.id.content));
        // The reply is shown under the signed-in user's display name.
        assertEquals("Zhao Min", text(items(thread).getView(1, null, thread), R.id.name));
        // Posting the reply raised the stored comment's replyCount from 0 to 1.
        assertEquals(1, server.store().find("newsComments", "commentId", teacherSays.get("commentId").getAsLong())
                .get("replyCount").getAsInt());
    }

    @Test
    public void theSearchButtonSearchesForTheTypedKeyword() {
        signIn(server, 10002);
        NewsSearchActivity search = screens.open(NewsSearchActivity.class, null);
        // With no keyword yet, the screen opens with all four news items.
        ListView found = list(search);
        // the screen opens with every news item (no keyword yet)
        waitFor(() -> items(found) != null && items(found).getCount() == 4);
        ((EditText) search.findViewById(R.id.input_keyword)).setText("reading");
        // Pressing the search button uses the keyword typed into the field.
        search.findViewById(R.id.search).performClick();
        waitFor(() -> items(found) != null && items(found).getCount() == 1);
        assertEquals("Ten tips for reading with children", firstRowText(found, R.id.title));
    }

    @Test
    public void theKeyboardsSearchKeySearchesForTheTypedKeyword() {
        signIn(server, 10002);
        NewsSearchActivity search = screens.open(NewsSearchActivity.class, null);
        ListView found = list(search);
        waitFor(() -> items(found) != null && items(found).getCount() == 4);
        EditText keyword = search.findViewById(R.id.input_keyword);
        keyword.setText("reading");
        // the keyboard's action key sends the action the field asks for, with no key event
        EditorInfo keyboard = new EditorInfo();
        // onCreateInputConnection fills in the EditorInfo. Masking imeOptions with IME_MASK_ACTION
        // gives the action the field asks for, which is sent as the keyboard's action key would
        // send it.
        keyword.onCreateInputConnection(keyboard).performEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
        waitFor(() -> items(found) != null && items(found).getCount() == 1);
        assertEquals("Ten tips for reading with children", firstRowText(found, R.id.title));
    }

    @Test
    public void aCommentWithMoreRepliesThanAPageShowsItsWholeReplyCount() {
        signIn(server, 10002);
        JsonObject teacherSays = new JsonObject();
        teacherSays.addProperty("newsId", 502);
        teacherSays.addProperty("content", "每天读二十分钟");
        teacherSays.addProperty("replyCount", 12);
        // The store's add returns the object with its assigned commentId, and Gson maps it into a
        // NewsComment so the replies can refer to that id.
        NewsComment comment = new Gson().fromJson(server.store().add("newsComments", "commentId", teacherSays), NewsComment.class);
        for (int i = 0; i < 12; i++) {
            JsonObject reply = new JsonObject();
            reply.addProperty("commentId", comment.commentId);
            reply.addProperty("content", "谢谢老师 " + i);
            server.store().add("newsReplies", "replyId", reply);
        }

        // Opens the reply screen straight from an intent, with the comment under "data" and the
        // news id as a long.
        NewsCommentDetailActivity replies = screens.open(NewsCommentDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewsCommentDetailActivity.class)
                        .putExtra("data", comment).putExtra("newsId", 502L));
        ListView thread = list(replies);
        // 11 rows are listed, fewer than the 12 seeded replies.
        waitFor(() -> items(thread).getCount() == 11);
        // The title still reports all 12 replies, taken from replyCount.
        assertEquals("12条回复", text(replies.findViewById(R.id.title), R.id.title_tv));
    }

    /**
     * Unwraps the PullToRefreshListView under R.id.list to get the ListView that holds the rows.
     */
    private static ListView list(android.app.Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
    }
}
