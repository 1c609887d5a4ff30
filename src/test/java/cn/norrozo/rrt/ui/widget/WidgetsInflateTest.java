/*
 * Scans every layout file under src/main/res/layout and keeps those whose text names a widget from
 * the app's widget package, its SideBar or a fixed set of other widget packages. For each matching
 * start tag it builds the view through LayoutInflater.createView with that tag's own attributes. A
 * text search on the raw file comes first and an exact class-name match on the parsed tags second,
 * so only files that could match are parsed. A second pass then fully inflates a fixed list of
 * layouts.
 */
package cn.norrozo.rrt.ui.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * Every shared widget (and UI stand-in) named in a layout is made from that layout's attributes,
 * as the inflater does, and the layouts of the widgets and adapters inflate whole.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsInflateTest {
    /**
     * Matches a tag's whole class name. The prefilter below must cover the same prefixes, or a
     * file with a matching tag would be skipped.
     */
    private static final Pattern MINE = Pattern.compile(
            "cn\\.norrozo\\.rrt\\.ui\\.widget\\..*|cn\\.norrozo\\.rrt\\.ui\\.im\\.SideBar|com\\.bigkoo\\..*|com\\.baoyz\\..*|com\\.emojicon\\..*|android\\.kankan\\..*");

    private static final String[] OWN_LAYOUTS = {"area_dialog", "widget_title_bar", "titler", "pull_to_refresh_header_custom",
            "aedu_footer", "item_main_info", "item_album_detail", "topic_detail_item", "item_challage_success_user",
            "contact_item", "item_article", "popup_share", "dialog_share", "item_sign_in", "voice_rcd_hint_window"};

    @Test
    public void everyWidgetInALayoutIsMadeFromItsAttributes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Resources res = activity.getResources();
        LayoutInflater inflater = LayoutInflater.from(activity);
        int made = 0;
        // The relative path resolves against the working directory, so the test must run from the
        // module root.
        for (File file : new File("src/main/res/layout").listFiles()) {
            String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            // A text search on the raw file that looks for a tag opening with one of these
            // prefixes. The leading angle bracket means a mention inside an attribute value does
            // not count.
            if (!Pattern.compile("<(cn\\.norrozo\\.rrt\\.ui\\.(widget|im\\.SideBar)|com\\.bigkoo|com\\.baoyz|com\\.emojicon|android\\.kankan)").matcher(xml).find()) {
                continue;
            }
            String name = file.getName().replace(".xml", "");
            // The compiled layout is looked up by name, so each file name must map to a layout
            // resource in the app package.
            XmlResourceParser parser = res.getLayout(res.getIdentifier(name, "layout", activity.getPackageName()));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG && MINE.matcher(parser.getName()).matches()) {
                    AttributeSet attrs = Xml.asAttributeSet(parser);
                    // Tags carry full class names, so no prefix is passed, and the view is built
                    // from the same attribute set that inflation would supply.
                    View view = inflater.createView(activity, parser.getName(), null, attrs);
                    assertNotNull(name + ": " + parser.getName(), view);
                    made++;
                }
            }
        }
        // Requiring more than 100 built views guards against the scan matching nothing, for
        // example if the prefilter stopped finding tags.
        assertTrue(made > 100);

        // These layouts are inflated whole with no parent, so every view in them must build, not
        // only the widget classes matched above.
        for (String name : OWN_LAYOUTS) {
            View view = inflater.inflate(res.getIdentifier(name, "layout", activity.getPackageName()), null);
            assertNotNull(name, view);
        }
    }
}
