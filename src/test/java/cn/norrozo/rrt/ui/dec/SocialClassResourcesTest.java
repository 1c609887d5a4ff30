/*
 * Tests class resources against stub server rows added by addResource. The first test opens the
 * mixed space, moves its pager to page 2, taps the 班级资源 entry, and checks that the started list
 * carries class 8001 and shows the seeded resource. The second opens the list directly and taps a
 * resource whose preview link already has a query. It then checks that the web screen loads that
 * link with a flag appended.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.desk.WebResourceActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** The class page's resources entry lists the class's resources the server holds. */
@RunWith(RobolectricTestRunner.class)
public class SocialClassResourcesTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void classPage_resourcesEntry_listsClassResources() {
        addResource(9101L, "期末复习提纲", "2026-12-11", "");
        SocialTests.signIn("teacher01", "teach123");
        // The space is opened with no intent at all; the class page is reached by moving the
        // pager, not through an extra.
        ActivityController<SpaceMixedActivity> ctl = SocialTests.open(SpaceMixedActivity.class, null);
        SpaceMixedActivity space = ctl.get();
        ((ViewPager) space.findViewById(R.id.content)).setCurrentItem(2);
        SocialTests.waitFor(() -> SocialTests.texts(space).contains("Grade 1 Class 1"));
        Drawn.check(space);
        View resources = SocialTests.viewWithText(space.getWindow().getDecorView(), "班级资源");
        assertNotNull(SocialTests.texts(space).toString(), resources);
        ((View) resources.getParent()).performClick();
        Intent open = shadowOf(space).getNextStartedActivity();
        assertEquals(ClassResourceListActivity.class.getName(), open.getComponent().getClassName());
        // The class id must reach the list as a long extra; 0 is only the default returned when it
        // is absent.
        assertEquals(8001L, open.getLongExtra("classId", 0));

        ActivityController<ClassResourceListActivity> listCtl = SocialTests.open(ClassResourceListActivity.class, open);
        SocialTests.waitFor(() -> SocialTests.texts(listCtl.get()).contains("期末复习提纲"));
        Drawn.check(listCtl.get());
        assertTrue(SocialTests.texts(listCtl.get()).toString(), SocialTests.texts(listCtl.get()).contains("期末复习提纲"));
        listCtl.pause().stop().destroy();
        ctl.pause().stop().destroy();
    }

    @Test
    public void aResourceWhosePreviewLinkHasAQueryOpensWithTheFlagAdded() {
        // Unlike the first test, this resource has a preview link that carries a query string.
        addResource(9102L, "单元测试卷", "2026-12-12", "http://files.school-portal.example/preview?resId=9102");
        SocialTests.signIn("teacher01", "teach123");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassResourceListActivity.class).putExtra("classId", 8001L);
        ActivityController<ClassResourceListActivity> listCtl = SocialTests.open(ClassResourceListActivity.class, open);
        SocialTests.waitFor(() -> SocialTests.texts(listCtl.get()).contains("单元测试卷"));
        View row = SocialTests.viewWithText(listCtl.get().getWindow().getDecorView(), "单元测试卷");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        Intent web = shadowOf(listCtl.get()).getNextStartedActivity();
        assertEquals(WebResourceActivity.class.getName(), web.getComponent().getClassName());

        ActivityController<WebResourceActivity> webCtl = SocialTests.open(WebResourceActivity.class, web);
        WebView page = webCtl.get().findViewById(R.id.webview_app);
        SocialTests.waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        // Because the link already holds a query, the flag is joined with an ampersand, so
        // resId=9102 becomes resId=9102&showtop=0.
        assertEquals("http://files.school-portal.example/preview?resId=9102&showtop=0", shadowOf(page).getLastLoadedUrl());
        webCtl.pause().stop().destroy();
        listCtl.pause().stop().destroy();
    }

    /** A resource of class 8001, shared by Wang Li, with its download link. */
    private void addResource(long resId, String name, String createTime, String previewUrl) {
        // Each call adds one row to classSources for class 8001. previewUrl may be empty, as in
        // the first test, and the download link is built from the id, so 9101 gives a path ending
        // in 9101.pdf.
        JsonObject res = new JsonObject();
        res.addProperty("resId", resId);
        res.addProperty("classId", 8001L);
        res.addProperty("resourceName", name);
        res.addProperty("applyName", "Wang Li");
        res.addProperty("createTime", createTime);
        res.addProperty("previewUrl", previewUrl);
        res.addProperty("downloadUrl", "http://image.school-portal.example/res/" + resId + ".pdf");
        server.store().table("classSources").add(res);
    }
}
