/*
 * Opens the album editor for the signed-in user's own album, passing user mode and class id 0 as
 * extras, and presses its save label twice. The first press, with no name, should show a warning
 * toast and leave the server's albums table empty. The second press, with a name, should store one
 * album row owned by the user under that name. Sign-in, screen start and waiting go through the
 * package's SocialTests helpers.
 */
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

import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** Albums: a new personal album is created from the album screen's editor. */
@RunWith(RobolectricTestRunner.class)
public class SocialAlbumTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void createAlbum_emptyNameWarns_thenSavesOnServer() {
        UserModel me = SocialTests.signIn("teacher01", "teach123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumEditActivity.class)
                .putExtra("userId", me.getId()).putExtra("mode", new DynamicMode().setUserMode()).putExtra("classId", 0L);
        AlbumEditActivity edit = SocialTests.open(AlbumEditActivity.class, intent).get();

        edit.findViewById(R.id.action_label).performClick();
        SocialTests.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请输入相册名称", ShadowToast.getTextOfLatestToast());
        // The empty name is refused before any request is sent, so the table stays empty.
        assertTrue(server.store().table("albums").isEmpty());

        ((EditText) edit.findViewById(R.id.input_name)).setText("春游");
        edit.findViewById(R.id.action_label).performClick();
        SocialTests.waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // Rows are picked by ownerId, so only this user's albums are counted.
        List<JsonObject> albums = server.store().where("albums", "ownerId", me.getId());
        assertEquals(1, albums.size());
        assertEquals("春游", albums.get(0).get("albumName").getAsString());
    }
}
