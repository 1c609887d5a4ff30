/*
 * Checks the web app screen by launching it from the intent WebAppManager.open produces for a
 * signed-in teacher, then calling the page's "app" JavaScript interface by reflection. openMaths
 * does the sign-in and the open, and returns the started intent, which each test then launches
 * itself. The loaded URL, the interface object and any popup window are all read through
 * Robolectric shadows. A launch with no web app in the intent is expected to toast and finish.
 */
package cn.norrozo.rrt.ui.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.norrozo.rrt.data.bean.WebApp;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.manager.WebAppManager;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Web apps: the app manager opens a web app with the user's token, and the page's "app" bridge closes it. */
@RunWith(RobolectricTestRunner.class)
public class DeskWebAppTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void webAppLoadsWithTokenAndTheBridgeClosesIt() throws Exception {
        Intent started = openMaths();
        assertEquals(WebAppActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<WebAppActivity> c = DeskTests.open(WebAppActivity.class, started);
        WebView web = c.get().findViewById(R.id.webview_app);
        DeskTests.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        String url = shadowOf(web).getLastLoadedUrl();
        // The asserted address carries applicationId 42 from openMaths and the token UserManager
        // holds after signIn, not the androidUrl set there; startsWith leaves room for more query
        // parameters after the token.
        assertTrue(url, url.startsWith("http://app.vendor.example/link/mobile/42?token=" + UserManager.INSTANCE.getToken()));

        Object bridge = shadowOf(web).getJavascriptInterface("app");
        assertNotNull(bridge);
        // getMethod finds only public methods, so exitWeb must stay public. The call runs on the
        // test thread, and isFinishing is checked right after with no looper idling in between.
        bridge.getClass().getMethod("exitWeb").invoke(bridge);
        assertTrue(c.get().isFinishing());
        // Runs the rest of the lifecycle so the screen and its WebView are torn down before the
        // next test.
        c.pause().stop().destroy();
    }

    @Test
    public void withoutAnAppTheScreenSaysSoAndCloses() throws Exception {
        // A null intent gives the plain launch intent, so the screen has no web app to load.
        ActivityController<WebAppActivity> c = DeskTests.open(WebAppActivity.class, null);
        DeskTests.waitFor(() -> c.get().isFinishing());
        assertEquals("应用未加载，请稍后再试！", ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    @Test
    public void thePageSharesToWechatThroughTheBridge() throws Exception {
        ActivityController<WebAppActivity> c = DeskTests.open(WebAppActivity.class, openMaths());
        WebView web = c.get().findViewById(R.id.webview_app);
        DeskTests.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);

        // the WebView calls bridge methods on its own thread, not on the main thread
        Object bridge = shadowOf(web).getJavascriptInterface("app");
        Throwable[] failed = new Throwable[1];
        // Exceptions are stored in failed rather than thrown, because a throw on this thread would
        // not fail the test.
        Thread js = new Thread(() -> {
            try {
                bridge.getClass().getMethod("shareWeb", String.class, String.class, String.class)
                        .invoke(bridge, "口算练习", "每天十道题", "http://app.vendor.example/share/42");
            } catch (InvocationTargetException e) {
                // Unwraps the exception the bridge method itself threw, so the assertion message
                // shows that exception and not the reflection wrapper.
                failed[0] = e.getCause();
            } catch (ReflectiveOperationException e) {
                failed[0] = e;
            }
        });
        js.start();
        // join makes the failure check and the popup wait run only after the bridge call has
        // returned.
        js.join();
        // String.valueOf gives "null" when nothing failed and the exception's text otherwise,
        // which becomes the assertion message.
        assertNull(String.valueOf(failed[0]), failed[0]);
        // Anything the bridge posted to the main thread runs while waitFor idles the looper; the
        // test passes once the latest popup window is showing.
        DeskTests.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        c.pause().stop().destroy();
    }

    /** A signed-in teacher opens the Maths web app through the app manager; returns what it started. */
    private static Intent openMaths() throws Exception {
        DeskTests.signIn("teacher01", "teach123");
        // A bare Activity serves as the caller, so the intent WebAppManager starts can be read
        // back from its shadow.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WebApp webApp = new WebApp();
        webApp.applicationId = 42;
        webApp.name = "Maths";
        webApp.androidUrl = "http://app.vendor.example/maths";
        WebAppManager.INSTANCE.open(home, webApp);
        return shadowOf(home).getNextStartedActivity();
    }
}
