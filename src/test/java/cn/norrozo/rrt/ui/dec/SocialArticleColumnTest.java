/*
 * Tests creating an article column. From the column list in user mode, the add action starts the
 * editor for a result. Saving with an empty name shows a toast, while saving with a name finishes
 * with RESULT_OK and stores the column for the owner. The result is then fed back to the list,
 * which must show the new column first.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.ArticleColumn;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Article columns of my space: a new column is checked, saved on the server and listed. */
@RunWith(RobolectricTestRunner.class)
public class SocialArticleColumnTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void newColumn_emptyNameWarns_thenSavedAndListed() {
        UserModel me = SocialTests.signIn("teacher01", "teach123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleColumnListActivity.class)
                .putExtra("userId", me.getId()).putExtra("mode", new DynamicMode().setUserMode());
        ActivityController<ArticleColumnListActivity> list = SocialTests.open(ArticleColumnListActivity.class, intent);
        // The action label starts the editor for a result, so the intent is read from the
        // for-result queue.
        list.get().findViewById(R.id.action_label).performClick();
        Intent create = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        assertEquals(ArticleColumnNewActivity.class.getName(), create.getComponent().getClassName());

        ActivityController<ArticleColumnNewActivity> edit = SocialTests.open(ArticleColumnNewActivity.class, create);
        // With the name input still empty, the action must only warn with the 请输入栏目名称 toast.
        edit.get().findViewById(R.id.action_label).performClick();
        SocialTests.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请输入栏目名称", ShadowToast.getTextOfLatestToast());

        ((EditText) edit.get().findViewById(R.id.item_input)).setText("读书笔记");
        edit.get().findViewById(R.id.action_label).performClick();
        // Finishing is awaited before the stored row is looked up by the owner's id, since the
        // save goes to the server.
        SocialTests.waitFor(() -> edit.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit.get()).getResultCode());
        assertEquals("读书笔记", server.store().where("articleColumns", "ownerId", me.getId()).get(0).get("categoryName").getAsString());

        // Hands the editor's result back to the list by hand, because the test controllers do not
        // deliver activity results between screens.
        shadowOf(list.get()).receiveResult(create, Activity.RESULT_OK, shadowOf(edit.get()).getResultIntent());
        ListView rows = ((PullToRefreshListView) list.get().findViewById(R.id.list)).getRefreshableView();
        // The list refills after the result, and item 0 must be the new column.
        SocialTests.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        Drawn.check(list.get());
        assertEquals("读书笔记", ((ArticleColumn) rows.getAdapter().getItem(0)).categoryName);
        edit.pause().stop().destroy();
        list.pause().stop().destroy();
    }
}
