/*
 * Opens the school apps screen as the signed-in teacher and checks which app labels show and which
 * do not. Tapping the drawn Offline Documents entry must start the documents list. The banner
 * image appears only after the server's banner arrives; clicking it starts the web page with a url
 * containing ad-apps-1.
 */
package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.ui.DocListActivity;
import cn.norrozo.rrt.ui.desk.WebNormalActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** The school apps grid shows the signed-in role's school apps and the server's banner; the banner opens its page. */
@RunWith(RobolectricTestRunner.class)
public class SocialSchoolAppsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void schoolApps_showAppsAndBanner() {
        SocialTests.signIn("teacher01", "teach123");
        // The screen is opened with an explicit intent rather than null.
        ActivityController<SchoolAppsActivity> ctl = SocialTests.open(SchoolAppsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SchoolAppsActivity.class));
        SchoolAppsActivity apps = ctl.get();
        // These three labels must show for this role, and Homework must not; the failure message
        // lists every text found.
        assertTrue(SocialTests.texts(apps).toString(), SocialTests.texts(apps).containsAll(Arrays.asList("School Space", "News", "Reading Tasks")));
        assertTrue(!SocialTests.texts(apps).contains("Homework"));
        // the last row of apps is drawn: its Offline Documents opens the documents list
        ((View) Drawn.text(apps.getWindow().getDecorView(), "Offline Documents").getParent()).performClick();
        // The parent view of the label receives the click, and it must start DocListActivity.
        assertEquals(DocListActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());

        // The banner view is added only once the server's reply arrives, so its presence is polled
        // for.
        SocialTests.waitFor(() -> apps.findViewById(R.id.banner_image) != null);
        Drawn.check(apps);
        View banner = apps.findViewById(R.id.banner_image);
        assertNotNull(banner);
        banner.performClick();
        Intent page = shadowOf(apps).getNextStartedActivity();
        assertEquals(WebNormalActivity.class.getName(), page.getComponent().getClassName());
        // The url extra must contain ad-apps-1; the url itself is the failure message.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("ad-apps-1"));
        ctl.pause().stop().destroy();
    }
}
