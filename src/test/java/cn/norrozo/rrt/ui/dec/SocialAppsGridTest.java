package cn.norrozo.rrt.ui.dec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** The app grid lists the signed-in role's home apps from the sign-in; tapping one opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class SocialAppsGridTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void homeApps_listedAndOpened() {
        SocialTests.signIn("teacher01", "teach123");
        ActivityController<AppsActivity> ctl = Robolectric.buildActivity(AppsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppsActivity.class)).setup();
        AppsActivity apps = ctl.get();
        GridView others = apps.findViewById(R.id.gridview_other);
        assertEquals(View.VISIBLE, apps.findViewById(R.id.container_others).getVisibility());
        View classSpace = others.getAdapter().getView(1, null, others);
        assertTrue(SocialTests.viewContaining(classSpace, "Clas..."));
        assertTrue(SocialTests.viewContaining(others.getAdapter().getView(0, null, others), "Home..."));

        others.performItemClick(classSpace, 1, 1);
        Intent started = shadowOf(apps).getNextStartedActivity();
        assertEquals(ClassSpaceActivity.class.getName(), started.getComponent().getClassName());
        ctl.pause().stop().destroy();
    }
}
