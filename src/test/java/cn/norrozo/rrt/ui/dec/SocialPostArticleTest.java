package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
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

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.social.DynamicArticleActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Posting: an article written to my space, with the empty-field check first. */
@RunWith(RobolectricTestRunner.class)
public class SocialPostArticleTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void writeArticle_emptyWarns_thenReachesServer() {
        UserModel me = SocialTests.signIn("teacher01", "teach123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicArticleActivity.class)
                .putExtra("mode", new DynamicMode().setUserMode());
        DynamicArticleActivity write = SocialTests.open(DynamicArticleActivity.class, intent).get();
        SocialTests.waitFor(() -> write.findViewById(R.id.action_article_tag) != null);
        Drawn.check(write);

        write.findViewById(R.id.action_label).performClick();
        SocialTests.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("标题或文章内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) write.findViewById(R.id.input_title)).setText("冬天的早晨");
        ((EditText) write.findViewById(R.id.input_content)).setText("雪落在操场上。");
        write.findViewById(R.id.action_label).performClick();
        SocialTests.waitFor(() -> "发表个人空间日志成功".equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> articles = server.store().where("articles", "subject", "冬天的早晨");
        assertEquals(1, articles.size());
        assertEquals(me.getId(), articles.get(0).get("ownerId").getAsLong());
        assertEquals("冬天的早晨", articles.get(0).get("subject").getAsString());
        assertTrue(articles.get(0).get("categoryId").getAsLong() > 0);
    }
}
