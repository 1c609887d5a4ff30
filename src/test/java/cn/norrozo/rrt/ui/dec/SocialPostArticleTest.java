/*
 * Holds two posting tests on the stub server. The first opens the article editor in user mode,
 * first submits empty fields to get the empty-field toast, then fills in a title and body and
 * checks the one stored article's owner, subject and category. The second sends a profile change
 * through the shared HttpProvider.instance and then opens the class-article screen. It checks that
 * the settings request that screen makes does not carry the earlier post's Sex parameter.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.norrozo.framework.http.ApiResult;
import cn.norrozo.framework.http.CallBack;
import cn.norrozo.framework.http.HttpProvider;
import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.discover.PublishClassArticleActivity;
import cn.norrozo.rrt.ui.social.DynamicArticleActivity;
import cn.norrozo.v1.ui.R;
import stubserver.Req;
import stubserver.StubServerRule;

/** Posting: an article written to my space, with the empty-field check first. */
@RunWith(RobolectricTestRunner.class)
public class SocialPostArticleTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void writeArticle_emptyWarns_thenReachesServer() {
        UserModel me = SocialTests.signIn("teacher01", "teach123");
        // The mode extra is a DynamicMode set to user mode, so the article goes to my space.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicArticleActivity.class)
                .putExtra("mode", new DynamicMode().setUserMode());
        DynamicArticleActivity write = SocialTests.open(DynamicArticleActivity.class, intent).get();
        // The editor's tag action is polled for before any clicks are made, so the screen has
        // finished loading.
        SocialTests.waitFor(() -> write.findViewById(R.id.action_article_tag) != null);
        Drawn.check(write);

        // Submitting with both fields empty must give the empty-field toast, and must do so before
        // anything is sent.
        write.findViewById(R.id.action_label).performClick();
        SocialTests.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("标题或文章内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) write.findViewById(R.id.input_title)).setText("冬天的早晨");
        ((EditText) write.findViewById(R.id.input_content)).setText("雪落在操场上。");
        write.findViewById(R.id.action_label).performClick();
        // The success toast marks the end of the post, so the store is read only after it appears.
        SocialTests.waitFor(() -> "发表个人空间日志成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> articles = server.store().where("articles", "subject", "冬天的早晨");
        assertEquals(1, articles.size());
        // The article's ownerId must be the signed-in user's id as returned by signIn.
        assertEquals(me.getId(), articles.get(0).get("ownerId").getAsLong());
        assertEquals("冬天的早晨", articles.get(0).get("subject").getAsString());
        // Only a positive categoryId is required, not any particular category.
        assertTrue(articles.get(0).get("categoryId").getAsLong() > 0);
    }

    @Test
    public void classArticleScreenAsksItsSettingsWithoutTheParamsOfAnEarlierPost() {
        SocialTests.signIn("teacher01", "teach123");
        // The profile screen posts a change through the same shared HttpProvider first.
        HttpProvider.instance.url(UrlConst.POSTUSERPROFILE).addParam("Sex", "2").post().execute(new CallBack() {
            public void onSuccess(ApiResult result) { }
            public void onFailure(int errorCode, String message) { }
            public void onError(int errorCode, String message) { }
        });
        // ClassFilterModel is an inner class, so it needs an outer ClassFilterResult instance;
        // ClassId 8001 selects the class.
        ClassFilterResult.ClassFilterModel model = new ClassFilterResult().new ClassFilterModel();
        model.ClassId = 8001;
        SocialTests.open(PublishClassArticleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PublishClassArticleActivity.class).putExtra("model", model));
        // The screen's settings request is polled for among everything the stub server received.
        SocialTests.waitFor(() -> server.received().stream().anyMatch(r -> r.path.endsWith("GetClassArticleSetting")));
        Req settings = server.received().stream().filter(r -> r.path.endsWith("GetClassArticleSetting")).findFirst().get();
        // If the query still held Sex=, params from the profile post would have carried into this
        // request; the query itself is the failure message.
        assertFalse(settings.query, settings.query.contains("Sex="));
    }
}
