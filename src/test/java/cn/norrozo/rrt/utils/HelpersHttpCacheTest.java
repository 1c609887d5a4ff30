/*
 * Checks DbUtil's reply cache against the Robolectric application. A CacheModel saved under a url
 * is found again by that exact url. Saving the found object again changes its data but keeps its
 * id. A url that differs only in its query finds nothing.
 */
package cn.norrozo.rrt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.norrozo.rrt.data.bean.CacheModel;

/** Replies of the older screens are cached by url; a url with quotes is still only a value. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelpersHttpCacheTest {

    @Test
    public void aReplyIsStoredOncePerUrlAndUpdatedInPlace() {
        DbUtil db = new DbUtil(RuntimeEnvironment.getApplication());
        String url = "http://home.school-portal.example/Api/GetArea?AreaCode='51' OR 1=1";
        assertNull(db.find(url));

        CacheModel cache = new CacheModel();
        cache.url = url;
        cache.data = "{\"st\":1}";
        db.save(cache);
        CacheModel found = db.find(url);
        assertEquals("{\"st\":1}", found.data);

        found.data = "{\"st\":2}";
        db.save(found);
        assertEquals("{\"st\":2}", db.find(url).data);
        // Keeping the same id after the second save shows the stored row was updated rather than a
        // second row added.
        assertEquals(found.id, db.find(url).id);
        assertNull(db.find("http://home.school-portal.example/Api/GetArea"));
    }
}
