package cn.norrozo.rrt.ui.desk;

import static cn.norrozo.rrt.ui.desk.DeskTests.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norrozo.rrt.data.transfer.WebItem;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Parents school: the article list comes from the server and a tap opens the web resource page with the article. */
@RunWith(RobolectricTestRunner.class)
public class DeskParentsSchoolTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void articleOpensInTheWebResourcePage() throws Exception {
        signIn("parent01", "parent123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentsSchoolActivity.class);
        ParentsSchoolActivity screen = Robolectric.buildActivity(ParentsSchoolActivity.class, intent).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list)).getRefreshableView();
        waitFor(() -> row(list, "如何陪孩子写作业") != null);

        row(list, "如何陪孩子写作业").performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebResourceActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://newapi.school-portal.example/apph5/parents/1.html", ((WebItem) web.getSerializableExtra("data")).url);
    }
}
