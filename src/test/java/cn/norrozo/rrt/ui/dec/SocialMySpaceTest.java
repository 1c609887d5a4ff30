package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.ui.social.DynamicArticleActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** My space, opened as its app opens it: the feed's posts show, and its menu writes a post that then shows in my posts. */
@RunWith(RobolectricTestRunner.class)
public class SocialMySpaceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void mySpace_showsPosts_menuPostsArticle() {
        SocialTests.signIn("teacher01", "teach123");
        ActivityController<MySpaceActivity> ctl = Robolectric.buildActivity(MySpaceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MySpaceActivity.class)).setup();
        MySpaceActivity space = ctl.get();
        ListView list = ((PullToRefreshListView) space.findViewById(R.id.pull_list)).getRefreshableView();
        SocialTests.waitFor(() -> SocialTests.shownRow(list, "Winter sports day") != null);
        View row = SocialTests.shownRow(list, "Winter sports day");
        assertNotNull(row);
        assertTrue(row.getHeight() > 0);
        assertTrue(SocialTests.nameTexts(space).toString(), SocialTests.nameTexts(space).isEmpty());

        space.findViewById(R.id.action_right_image).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.action_log_log).performClick();
        Intent write = shadowOf(space).getNextStartedActivityForResult().intent;
        assertEquals(DynamicArticleActivity.class.getName(), write.getComponent().getClassName());
        DynamicArticleActivity article = Robolectric.buildActivity(DynamicArticleActivity.class, write).setup().get();
        SocialTests.waitFor(() -> article.findViewById(R.id.action_article_tag) != null);
        ((EditText) article.findViewById(R.id.input_title)).setText("冬天的早晨");
        ((EditText) article.findViewById(R.id.input_content)).setText("雪落在操场上。");
        article.findViewById(R.id.action_label).performClick();
        SocialTests.waitFor(article::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(article).getResultCode());

        shadowOf(space).receiveResult(write, Activity.RESULT_OK, null);
        list.setSelection(0);
        SocialTests.waitFor(() -> SocialTests.viewWithText(list, "我的动态") != null);
        SocialTests.viewWithText(list, "我的动态").performClick();
        SocialTests.waitFor(() -> SocialTests.shownRow(list, "冬天的早晨") != null);
        assertNotNull(SocialTests.shownRow(list, "冬天的早晨"));
        ctl.pause().stop().destroy();
    }
}
