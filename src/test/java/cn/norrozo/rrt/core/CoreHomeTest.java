/*
 * Drives the full launch path for a signed-in user. signIn logs in through UserManager, and launch
 * opens WelcomeActivity with a launcher intent, advances the main looper's clock three seconds and
 * builds the HomeActivity it started. open(from, type) does the same for every later screen. Each
 * test then clicks the home's tabs and actions, follows the started intents, and checks what is
 * shown with assertShown and what the server's store received. The chat connection is closed after
 * every test.
 */
package cn.norrozo.rrt.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import aedu.im.rrt.ClientHandler;
import aedu.im.rrt.Connecter;

import cn.norrozo.rrt.Drawn;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.WelcomeActivity;
import cn.norrozo.rrt.ui.auth.MyQRCodeActivity;
import cn.norrozo.rrt.ui.contact.MyProfileActivity;
import cn.norrozo.rrt.ui.dec.ClassSpaceActivity;
import cn.norrozo.rrt.ui.dec.LogDetailActivity;
import cn.norrozo.rrt.ui.dec.SpaceMixedActivity;
import cn.norrozo.rrt.ui.im.NewChatActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.notice.NoticeCreateActivity;
import cn.norrozo.rrt.ui.setting.ChangeAccountActivity;
import cn.norrozo.rrt.ui.social.DynamicImageActivity;
import cn.norrozo.rrt.ui.tab.ContactActivity;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.camera.AlbumCustomActivity;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServerRule;

/** The signed-in home's jobs: no login prompt, the "+" compose screens and photo post, class space, a post's detail, 我的 and the account switch, the G2 chat. */
@RunWith(RobolectricTestRunner.class)
public class CoreHomeTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Runs after each test whether it passed or not, since Connecter is used through static calls
     * and outlives the test instance.
     */
    @After
    public void closeChat() {
        Connecter.disconnect();
    }

    /**
     * Unlike AuthScreens.signIn, this also requires the returned user to be valid. A login that
     * never answers leaves user[0] null, so the check throws a NullPointerException.
     */
    private static void signIn(String account, String password) {
        UserModel[] user = new UserModel[1];
        UserManager.INSTANCE.loginNormal(account, password, u -> user[0] = u, true);
        CoreScreens.waitFor(() -> user[0] != null);
        assertTrue(user[0].isValid());
    }

    /** The launcher with the signed-in user, to the home it starts. */
    private static HomeActivity launch(Intent launcher) {
        SharedPreferences.writeVersion(82);
        WelcomeActivity welcome = CoreScreens.open(WelcomeActivity.class, launcher);
        // Advancing the clock three seconds lets anything the welcome screen posted within that
        // time run, including the start of the home that open expects.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return open(welcome, HomeActivity.class);
    }

    private static HomeActivity launchHome() {
        // A MAIN intent with the LAUNCHER category, the same form as a launch from the app icon.
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** The screen the activity started last, built from its intent. */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes and removes the last started intent and asserts its class before building the
        // screen from it, so its extras reach the screen unchanged.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return CoreScreens.open(type, intent);
    }

    /** Waits until a laid-out text of the screen holds the given one. */
    private static void assertShown(Activity screen, String text) {
        // Polls for a laid-out view holding the text; it is looked up once more after the wait so
        // a failure can list the visible texts.
        CoreScreens.waitFor(() -> CoreScreens.shown(screen, text) != null && CoreScreens.shown(screen, text).getHeight() > 0);
        TextView view = CoreScreens.shown(screen, text);
        assertTrue(text + " not in " + CoreScreens.visibleTexts(screen), view != null && view.getHeight() > 0);
        Drawn.check(screen);
    }

    @Test
    public void noLoginPrompt_plusOpensHomework_photoPostReachesServerAndOpensCommunitySpace() throws Exception {
        // An album owned by user 10001 goes into the store before sign-in; its name 春游 is the text
        // later awaited on the post screen.
        JsonObject album = new JsonObject();
        album.addProperty("albumId", 5001L);
        album.addProperty("albumName", "春游");
        album.addProperty("ownerId", 10001L);
        album.addProperty("photoCount", 0);
        album.addProperty("privacyStatus", 0);
        album.addProperty("coverPatch", "");
        server.store().table("albums").add(album);
        signIn("teacher01", "teach123");
        // Storage and camera permissions are granted up front so the photo flow needs no
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A real 8x8 PNG in the cache directory gives the album result a file to upload.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spring.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        HomeActivity home = launchHome();
        assertShown(home, "热点推荐");
        assertFalse(CoreScreens.visibleTexts(home).toString(), CoreScreens.visibleTexts(home).contains("登录"));

        // The tab_new_dynamic tab shows a dialog. Its homework action must start
        // NoticeCreateActivity, whose text 语文 is awaited.
        home.findViewById(R.id.tab_new_dynamic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.action_homework).performClick();
        assertShown(open(home, NoticeCreateActivity.class), "语文");

        home.findViewById(R.id.tab_new_dynamic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add_new_image).performClick();
        DynamicImageActivity post = open(home, DynamicImageActivity.class);
        // tag_class is polled until shown before tag_community is tapped, so the tap lands on a
        // ready screen.
        CoreScreens.waitFor(() -> post.findViewById(R.id.tag_class).isShown());
        post.findViewById(R.id.tag_community).performClick();
        assertShown(post, "春游");
        ((android.widget.GridView) post.findViewById(R.id.gridView)).performItemClick(null, 0, 0);
        // Tapping the first grid cell opens a list dialog. Item 1 must start a screen for a
        // result, and its intent is kept to answer it.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent toAlbum = shadowOf(post).getNextStartedActivityForResult().intent;
        ArrayList<ImageInfo> chosen = new ArrayList<>();
        chosen.add(new ImageInfo(picture.getPath()));
        // The answer is handed back by hand: RESULT_OK with one ImageInfo for the PNG under
        // AlbumCustomActivity.DATA.
        shadowOf(post).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra(AlbumCustomActivity.DATA, chosen));
        CoreScreens.shown(post, "发布").performClick();
        CoreScreens.waitFor(post::isFinishing);
        // Publishing must finish the post screen and store exactly one photo under album 5001.
        assertEquals(1, server.store().where("photos", "albumId", 5001L).size());

        // The post screen, not the home, starts SpaceMixedActivity, so the started intent is read
        // from post.
        SpaceMixedActivity space = open(post, SpaceMixedActivity.class);
        assertShown(space, "Wang Li在相册春游中上传了1张照片");
    }

    @Test
    public void classDynamicOpensClassSpace_communityRowOpensThePost() {
        // Two paths from one home: the class dynamic action to ClassSpaceActivity, then the first
        // community row to that post's LogDetailActivity.
        signIn("teacher01", "teach123");
        HomeActivity home = launchHome();
        home.findViewById(R.id.action_dynamic_class).performClick();
        ClassSpaceActivity classSpace = open(home, ClassSpaceActivity.class);
        assertShown(classSpace, "Grade 1 Class 1");

        // Waiting for the post's text on the home makes sure the community list has a child 0 to
        // click.
        assertShown(home, "Class reading week");
        ((ListView) home.findViewById(R.id.listView_community)).getChildAt(0).performClick();
        LogDetailActivity detail = open(home, LogDetailActivity.class);
        assertShown(detail, "Class reading week");
    }

    @Test
    public void me_showsTheUser_opensProfileAndQrCode_switchRestartsAsTheOtherAccount() {
        // Signing in teacher02 then teacher01 saves both accounts and leaves teacher01 current, so
        // the switch screen has teacher02 to offer.
        signIn("teacher02", "teach456");
        signIn("teacher01", "teach123");
        HomeActivity home = launchHome();
        home.findViewById(R.id.tab_me).performClick();
        assertShown(home, "Wang Li");
        assertFalse(CoreScreens.visibleTexts(home).toString(), CoreScreens.visibleTexts(home).contains("登录"));

        home.findViewById(R.id.container_user).performClick();
        assertShown(open(home, MyProfileActivity.class), "Wang Li");
        // Each open takes the newest started intent from the home, so profile and QR code are
        // checked in click order.
        home.findViewById(R.id.action_me_qrcode).performClick();
        MyQRCodeActivity qr = open(home, MyQRCodeActivity.class);
        // The QR image gets a height only once laid out, so it is polled before the assert.
        CoreScreens.waitFor(() -> qr.findViewById(R.id.qr_code).getHeight() > 0);
        assertTrue(qr.findViewById(R.id.qr_code).getHeight() > 0);

        home.findViewById(R.id.action_me_account).performClick();
        Intent switchIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ChangeAccountActivity.class.getName(), switchIntent.getComponent().getClassName());
        ChangeAccountActivity accounts = CoreScreens.open(ChangeAccountActivity.class, switchIntent);
        assertShown(accounts, "teacher02");
        ListView list = accounts.findViewById(R.id.change_account_listview);
        // Child 1 of the laid-out list is the other account; clicking it sets a result and starts
        // another screen. The result is passed to the home by hand, after which the home must be
        // finishing.
        list.getChildAt(1).findViewById(R.id.account_content).performClick();
        shadowOf(home).receiveResult(switchIntent, shadowOf(accounts).getResultCode(), shadowOf(accounts).getResultIntent());
        assertTrue(home.isFinishing());

        // The intent the switch screen started becomes the launcher intent. The new home therefore
        // comes up through WelcomeActivity as teacher02, and that user's name is awaited on the
        // tab_me tab.
        HomeActivity next = launch(shadowOf(accounts).getNextStartedActivity());
        next.findViewById(R.id.tab_me).performClick();
        assertShown(next, "Chen Gang");
    }

    @Test
    public void homeConnectsTheG2Chat_aTextToAFriendReachesTheChatServer() {
        // A single friends row, 10001 to 10002, rather than the two rows in both directions that
        // AuthScreens.befriend adds.
        JsonObject friend = new JsonObject();
        friend.addProperty("userId", 10001L);
        friend.addProperty("friendId", 10002L);
        server.store().table("friends").add(friend);
        signIn("teacher01", "teach123");
        HomeActivity home = launchHome();
        // ClientHandler.session is static; the test waits for a connected session opened by the
        // home before chatting.
        CoreScreens.waitFor(() -> ClientHandler.session != null && ClientHandler.session.isConnected());
        home.findViewById(R.id.tab_contact).performClick();
        assertShown(open(home, ContactActivity.class), "Zhao Min");

        // The chat is opened directly, with the friend's id as a string under NewChatActivity.Key.
        NewChatActivity chat = CoreScreens.open(NewChatActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                NewChatActivity.class).putExtra(NewChatActivity.Key, "10002"));
        ((EditText) chat.findViewById(R.id.chat_dialog_edit)).setText("周五家长会");
        chat.findViewById(R.id.chat_dialog_send_btn).performClick();
        // The message travels over the chat connection, so the store's im_messages is polled for
        // its content. Its from and to must then be the two ids as strings.
        CoreScreens.waitFor(() -> !server.store().where("im_messages", "content", "周五家长会").isEmpty());
        JsonObject sent = server.store().where("im_messages", "content", "周五家长会").get(0);
        assertEquals("10001", sent.get("from").getAsString());
        assertEquals("10002", sent.get("to").getAsString());
        assertShown(chat, "周五家长会");
    }
}
