/*
 * Drives the About screen against a stub server whose versions table gains a newer entry, so that
 * checking for an update opens the update notice. One test follows the accept button through the
 * result the notice hands back to About and on into the package download, and checks that the
 * downloaded file is not empty. The other test declines the notice and then checks again on the
 * same About screen. Both tests start with openAboutWithANewerVersion, which has to run before any
 * click because it changes the stub store and grants permissions before the screen opens.
 */
package cn.norrozo.rrt.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.norrozo.rrt.ui.setting.AboutAPPActivity;
import cn.norrozo.rrt.ui.setting.DownloadApkDialogActivity;
import cn.norrozo.rrt.ui.tab.NoticeUpdateActivity;
import cn.norrozo.v1.ui.R;
import stubserver.StubServerRule;

/** About: checking for a new version offers the server's newer one, and 立即更新 downloads its package. */
@RunWith(RobolectricTestRunner.class)
public class AuthAboutTest {

    /**
     * Each test gets a fresh stub server, and the tests change its store directly before the
     * screens query it.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void checkForUpdate_opensTheNotice_andDownloadsThePackage() {
        AboutAPPActivity about = openAboutWithANewerVersion();
        about.findViewById(R.id.about_update).performClick();
        // started returns the intent About used to launch the notice. The notice is later opened
        // with that same intent, so its "data" extra is checked first.
        Intent notice = AuthScreens.started(about, NoticeUpdateActivity.class);
        assertTrue(notice.hasExtra("data"));

        // 立即更新: About hands OK back to the home, which opens the download of the version's package
        NoticeUpdateActivity update = AuthScreens.open(NoticeUpdateActivity.class, notice);
        update.findViewById(R.id.update_apk_ensure).performClick();
        // Robolectric does not pass results between activities on its own, so the notice's result
        // code is handed to About by hand. About then sets RESULT_OK as its own result.
        shadowOf(about).receiveResult(notice, shadowOf(update).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
        // The download screen is opened with a plain intent, as the home would open it after
        // About's OK. The test gives it no extras.
        DownloadApkDialogActivity download = AuthScreens.open(DownloadApkDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DownloadApkDialogActivity.class));
        // Once the download finishes, it reports RESULT_OK and a "data" extra holding the path of
        // the saved file, whose length must be above zero.
        AuthScreens.waitFor(download::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        assertTrue(new File(shadowOf(download).getResultIntent().getStringExtra("data")).length() > 0);
    }

    /** 以后再说 on the update notice, then checking again on the same About screen offers the update again. */
    @Test
    public void checkAgainAfterLaterOnTheNotice_opensTheNoticeAgain() {
        AboutAPPActivity about = openAboutWithANewerVersion();
        about.findViewById(R.id.about_update).performClick();
        Intent notice = AuthScreens.started(about, NoticeUpdateActivity.class);
        NoticeUpdateActivity update = AuthScreens.open(NoticeUpdateActivity.class, notice);
        // Cancel finishes the notice at once. Handing its result back leaves About on screen, so a
        // second click must open the notice again, which started checks.
        update.findViewById(R.id.update_apk_cancel).performClick();
        assertTrue(update.isFinishing());
        shadowOf(about).receiveResult(notice, shadowOf(update).getResultCode(), null);

        about.findViewById(R.id.about_update).performClick();
        AuthScreens.started(about, NoticeUpdateActivity.class);
    }

    /** The server offers version 5.0.83 (code 83) and the About screen opens, storage allowed. */
    private AboutAPPActivity openAboutWithANewerVersion() {
        // Storage permissions are granted before the screen opens, because the download writes the
        // package to a file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The first seeded version row is deep-copied, so setting the version and the code on the
        // copy leaves the seeded row unchanged. The copy with code 83 is then appended to the
        // table.
        JsonObject newer = server.store().table("versions").get(0).deepCopy();
        newer.addProperty("version", "5.0.83");
        newer.addProperty("versioncode", 83);
        server.store().table("versions").add(newer);
        return AuthScreens.open(AboutAPPActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AboutAPPActivity.class));
    }
}
