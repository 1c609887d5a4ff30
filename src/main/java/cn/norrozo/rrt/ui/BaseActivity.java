/*
 * Serves as the common base for the app's screens. On creation it reads the signed-in user,
 * registers the activity with LifeManager and resolves a page label for analytics, then calls init
 * so subclasses build their UI once the base fields exist. The lifecycle callbacks pair EventBus
 * register and unregister in onStart and onStop, pair analytics and push session calls in onResume
 * and onPause, and flush cached screen-stat records from onPause. The dialog helpers share the
 * noticeDialog and logoutDialog fields and click listeners that run a DialogCallback kept in the
 * button's view tag. The http overloads wrap HttpUtils.addTask with loading and pull-list cleanup,
 * and results from login, chat and the document picker return through onActivityResult.
 */
package cn.norrozo.rrt.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.norrozo.rrt.ConfigKt;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.ScreenStatCache;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DataCallback;
import cn.norrozo.rrt.data.post.ScreenPage;
import cn.norrozo.rrt.data.post.ScreenStat;
import cn.norrozo.rrt.data.post.ScreenWrap;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.auth.LoginActivity;
import cn.norrozo.rrt.ui.contact.UserDetailActivity;
import cn.norrozo.rrt.ui.dec.UserSpaceActivity;
import cn.norrozo.rrt.ui.desk.HttpUtils;
import cn.norrozo.rrt.ui.desk.WebNormalActivity;
import cn.norrozo.rrt.ui.im.ChatActivity;
import cn.norrozo.rrt.ui.manager.BroadcastManager;
import cn.norrozo.rrt.ui.manager.Bus;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.manager.LifeManager;
import cn.norrozo.rrt.ui.manager.NoticeManager;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.ui.tab.HomeActivity;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.dialog.DialogUtil;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.rrt.utils.AndroidLifecycleUtils;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideApp;
import cn.norrozo.rrt.utils.GlideRequests;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.rrt.utils.camera.GalleryActivity;
import cn.norrozo.rrt.utils.camera.ImageGalleryBundle;
import cn.norrozo.rrt.utils.camera.ImageInfo;
import cn.norrozo.v1.ui.R;
import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import droidninja.filepicker.FilePickerBuilder;
import droidninja.filepicker.models.sort.SortingTypes;

import io.reactivex.Single;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The empty onClick lets any subclass pass itself as a click listener, and setMyTitle hands the
 * activity to MyTitle as its back listener.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Minimum number of cached stat records before onPause posts them: with 4 cached nothing is
     * sent, and with 5 all 5 go in one request.
     */
    private int statPage = 5;
    /**
     * Self reference set in onCreate, used by listeners and lambdas that need the activity as a
     * Context.
     */
    public BaseActivity activity;
    /**
     * True from onCreate and onResume, and again in onActivityResult; false from onPause. Toasts,
     * the loading dialog and error-fragment changes only act while it is true.
     */
    public boolean active;
    public String className;
    /**
     * Starts as the simple class name and is replaced by the manifest label when the lookup
     * succeeds; it names the page for MobclickAgent and login logging.
     */
    protected String mPageName;
    public GlideRequests glide;
    /**
     * The permission flags cache the last check*Permission result and are set true when a request
     * is granted; isChild comes from the signed-in user and selects the child theme, backgrounds
     * and tints.
     */
    public boolean cameraPermitted, micPermitted, readContactsPermitted, phoneStatePermitted, storagePermitted, isChild;
    /**
     * Subclass switches: needLogin drives the onResume login check, cacheUsed stops onDataError
     * from covering cached content, activityTrackDisabled skips page start and end tracking, and
     * disableEventBus skips registration in onStart.
     */
    protected boolean needLogin, cacheUsed, dataError, activityTrackDisabled, disableEventBus, useSpecialBg;
    protected DialogUtil.ProgressDialog loadingDialog;
    protected MyTitle myTitle;
    protected UserModel me;
    protected String title;
    protected int screenHeight, screenWidth;
    /**
     * Non-null while the logout dialog exists; loginByOther returns early when it is set, so at
     * most one is built.
     */
    private Dialog logoutDialog;
    /**
     * The error fragment currently attached to error_container, or null when none is shown.
     */
    Fragment errorFragment;
    /**
     * Shared by notice and warnEntryLogin: notice replaces a showing dialog, while warnEntryLogin
     * leaves a showing one in place and returns.
     */
    Dialog noticeDialog;
    /**
     * Weak reference checked by showDialog, so a dialog is never shown for a finishing or
     * collected activity.
     */
    private WeakReference<Activity> windowToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenHeight = DensityUtil.screenHeight;
        screenWidth = DensityUtil.screenWidth;
        // me must be read before isChild is taken from it, and both must be set before init,
        // because setContentView picks the theme from isChild.
        me = UserManager.INSTANCE.getSignedInUser();
        isChild = me.getChild();
        activity = this;
        windowToken = new WeakReference<>(this);
        className = getClass().getSimpleName();
        Echo.INSTANCE.life("current activity:%s", className);
        LifeManager.addActivity(activity);
        active = true;
        mPageName = this.className;
        // If the manifest lookup throws NameNotFoundException, mPageName keeps the class-name
        // default set just above.
        try {
            PackageManager packageManager = getPackageManager();
            ActivityInfo activityInfo = packageManager.getActivityInfo(getComponentName(), 0);
            mPageName = activityInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Glide requests made through this instance follow this activity's lifecycle.
        glide = GlideApp.with(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastManager.Action_Logout);
        filter.addAction(BroadcastManager.Action_Internet);
        // Runs last, so subclass setup sees me, isChild, glide, the screen size and mPageName
        // already filled in.
        init(savedInstanceState);
    }

    /**
     * Called at the end of onCreate, so screens built in this hook find the base set up.
     */
    protected void init(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed here so the progress dialog does not outlive the activity's window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Pairs with LifeManager.addActivity in onCreate.
        LifeManager.removeActivity(activity);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Hides the loading dialog and toasts message if it is non-empty. Only errorCode 1 opens the
     * login screen, and the shorter overloads pass 0, so they never do.
     */
    protected void unsubscribee(String action, String message, int errorCode) {
        cancelLoading(message);
        if (errorCode == 1) login();
    }

    /**
     * Returns true after showing the login warning when errorCode is 1; any other code toasts
     * errorMessage and returns false so the caller can carry on.
     */
    public boolean tokenExpired(AeduResponse httpResponse) {
        if (httpResponse.errorCode == 1) {
            Echo.INSTANCE.api("login: " + activity.mPageName);
            warnEntryLogin();
            return true;
        } else {
            toast(httpResponse.errorMessage);
            return false;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Both start overrides attach this screen's title as the "parentTitle" extra; nothing is
        // added while title is empty, for example before setMyTitle runs.
        setParentTitle(intent);
        super.startActivity(intent);
    }

    private void setParentTitle(Intent intent) {
        if (!TextUtils.isEmpty(title)) intent.putExtra("parentTitle", title);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        setParentTitle(intent);
        super.startActivityForResult(intent, requestCode);
    }

    protected void unsubscribee(String action, String message) {
        unsubscribee(action, message, 0);
    }

    protected void unsubscribee(String action) {
        unsubscribee(action, "");
    }

    protected void onInternetAvailable(boolean available) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered check keeps a repeated onStart from registering twice, and any
        // exception from register is ignored.
        if (!disableEventBus && !EventBus.getDefault().isRegistered(activity)) {
            try {
                EventBus.getDefault().register(activity);
            } catch (Exception e) {
            }
        }
    }

    public void retryOnNetError() {

    }

    @Override
    protected void onStop() {
        // Unregistering in onStop means onGreenboot only receives events between onStart and
        // onStop.
        EventBus.getDefault().unregister(activity);
        super.onStop();
    }

    public void startLoading() {
        // On the UI thread, runOnUiThread inside cancelLoading runs at once, so loadingDialog is
        // already null at the check below and a fresh dialog is shown; the null check stops a
        // second dialog from being created.
        cancelLoading();
        if (active && loadingDialog == null) {
            loadingDialog = DialogUtil.getProgressDialog(activity);
            loadingDialog.setCancellable(true);
            loadingDialog.show();
        }
    }

    public void loading() {
        startLoading();
    }

    public void cancelLoading() {
        cancelLoading("");
    }

    public void cancelLoading(String promot) {
        // Acts only while active, and does its work on the UI thread, where the dialog is
        // dismissed, cleared, and the prompt toasted if non-empty.
        if (loadingDialog != null && active)
            runOnUiThread(() -> {
                loadingDialog.dismiss();
                loadingDialog = null;
                if (!TextUtils.isEmpty(promot)) toast(promot);
            });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stat records are flushed only once at least statPage have built up, so they go out in
        // batches rather than once per screen.
        List<ScreenStatCache> statCaches = readScreenStatCaches();
        if (statCaches.size() >= statPage) {
            postStat(statCaches);
        }
        // Pairs with onPageStart in onResume under the same flag and page name.
        if (!activityTrackDisabled) MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(activity);
        JPushInterface.onPause(activity);
        active = false;
        cancelLoading();
    }

    /**
     * Posts whatever is cached, even a single record, ignoring the statPage threshold; an empty
     * cache sends nothing.
     */
    protected void postScreenStat() {
        List<ScreenStatCache> statCaches = readScreenStatCaches();
        if (ListUtils.isNotEmpty(statCaches)) postStat(statCaches);
    }

    protected void checkPermissions() {

    }

    /**
     * Returns null by default, so onDataError attaches nothing; subclasses override both overloads
     * to supply an error screen.
     */
    protected ErrorFragment getErrorFragment(String error) {
        return null;
    }

    protected ErrorFragment getErrorFragment(String url, String error) {
        return null;
    }

    protected void onChatBack(Intent data) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A paused screen becomes active again before the tracking calls and the login check run.
        active = true;
        if (!activityTrackDisabled) MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        JPushInterface.onResume(activity);
        // Chat and news notifications are cleared every time any screen comes to the front.
        clearNotification();
        boolean isLoginCanceled = SharedPreferences.readLoginCancelStatus();
        // For screens that need login: if the user earlier cancelled the login screen, this screen
        // closes; otherwise a missing login sends the logout broadcast.
        if (needLogin) {
            if (isLoginCanceled) finish(); else if (!UserManager.INSTANCE.loggedIn()) sendBroadcast(new Intent(BroadcastManager.Action_Logout));
        }
    }

    /**
     * Formats with StringUtils.format, then uses the delayed toast path.
     */
    public void toast(String format, Object... args) {
        toast(StringUtils.format(format, args));
    }

    public void toast(String msg, DataCallback<String> call) {
        // Runs 100 ms later on a Handler for the calling thread's Looper. active is checked when
        // the delay ends, so after onPause both the toast and the callback are dropped; the
        // callback receives an empty string.
        new Handler().postDelayed(() -> {
            if (active) runOnUiThread(() -> {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                if (call != null) call.call("");
            });
        }, 100);
    }

    /**
     * Passes a no-op callback so the same delayed, active-checked path is used.
     */
    public void toast(String msg) {
        toast(msg, result -> {
        });
    }

    public void toast(int id) {
        // Unlike the string forms, the resource-id toast shows without delay.
        if (active) runOnUiThread(() -> Toast.makeText(activity, id, Toast.LENGTH_SHORT).show());
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void showKeyboard(EditText editText) {
        // Focus is requested first so the input method attaches to this field.
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    protected void clearNotification() {
        NoticeManager.cancel(activity, R.id.notification_chat_single);
        NoticeManager.cancel(activity, R.id.notification_chat_group);
        NoticeManager.cancel(activity, R.id.notification_chat);
        NoticeManager.cancel(activity, R.id.notification_pingan_image);
        NoticeManager.cancel(activity, R.id.notification_school_news);
        NoticeManager.cancel(activity, R.id.notification_resource);
        NoticeManager.cancel(activity, R.id.notification_chat_offline);
    }

    /**
     * A showing notice is dismissed and replaced. title must be non-null, since isEmpty is called
     * on it. A null cancel hides the cancel button. confirm must not be null, because the shared
     * listener calls it without a check.
     */
    public void notice(String title, String content, DialogCallback confirm, DialogCallback cancel) {
        if (noticeDialog != null && noticeDialog.isShowing()) noticeDialog.dismiss();
        noticeDialog = new Dialog(activity, R.style.MyDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_notice_, null);
        // In child mode the confirm button is tinted with theme_child and corner radius 4.
        if (isChild) ViewUtils.roundColor(view.findViewById(R.id.confirm), getColorr(R.color.theme_child), 4);
        if (!title.isEmpty()) {
            TextView titleTv = (TextView) view.findViewById(R.id.title);
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
        }
        TextView textView = (TextView) view.findViewById(R.id.update_apk_content);
        textView.setText(content);
        View cancelView = view.findViewById(R.id.cancel);
        View confirmView = view.findViewById(R.id.confirm);
        if (cancel == null) cancelView.setVisibility(View.GONE); else {
            // Callbacks travel in the button tags, and noticeDialogListener reads them back on
            // click.
            cancelView.setTag(cancel);
            cancelView.setOnClickListener(noticeDialogListener);
            cancelView.setVisibility(View.VISIBLE);
        }
        confirmView.setTag(confirm);
        confirmView.setOnClickListener(noticeDialogListener);
        noticeDialog.setContentView(view);
        // Not cancelable, so only the buttons close it.
        noticeDialog.setCancelable(false);
        showDialog(noticeDialog);
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * The theme is applied before super.setContentView because a theme only affects views inflated
     * after it is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        changeTheme();
        super.setContentView(layoutResID);
        // Child mode puts the bg_child drawable on the root content view.
        if (isChild) {
            View view = findViewById(android.R.id.content);
            view.setBackgroundResource(R.drawable.bg_child);
        }
    }

    private void changeTheme() {
        if (isChild) setTheme(R.style.AppTheme_child);
        else setTheme(R.style.AppTheme);
    }

    /**
     * Same theme and background handling as the layout-id overload, for views built in code.
     */
    @Override
    public void setContentView(View view) {
        changeTheme();
        super.setContentView(view);
        if (isChild) {
            View pView = findViewById(android.R.id.content);
            pView.setBackgroundResource(R.drawable.bg_child);
        }
    }

    /**
     * Supplies a no-op cancel callback so the cancel button is shown.
     */
    public void noticeWithCancel(String title, String content, DialogCallback confirm) {
        notice(title, content, confirm, () -> {
        });
    }

    public void noticeWithCancel(String content, DialogCallback confirm) {
        noticeWithCancel("", content, confirm);
    }

    /**
     * One callback type serves both buttons and the login confirm.
     */
    public interface DialogCallback {
        void onConfirm();
    }

    /**
     * Buttons are told apart by view id. The dialog is dismissed before the callback runs, so a
     * callback may open another dialog.
     */
    private View.OnClickListener noticeDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.cancel == view.getId()) {
                noticeDialog.dismiss();
                DialogCallback callback = (DialogCallback) view.getTag();
                if (callback != null) callback.onConfirm();
            } else if (R.id.confirm == view.getId()) {
                noticeDialog.dismiss();
                DialogCallback onClickCallback = (DialogCallback) view.getTag();
                onClickCallback.onConfirm();
            }
        }
    };

    /**
     * Empty hook for subclasses.
     */
    public void scrolling(boolean p) {

    }

    /**
     * Shows only the title, with no right action.
     */
    protected void setMyTitle(String txt) {
        setMyTitle(txt, "", null);
    }

    protected void setMyTitle(String txt, String rightTxt, MyTitle.ActionCallback rightCall) {
        // The layout must contain a MyTitle with id title. The text is stored in title, and
        // startActivity forwards it as the next screen's parentTitle.
        myTitle = findViewById(R.id.title);
        setParentTitle();
        // Child mode drops the title background so bg_child shows through.
        if (isChild) myTitle.setBackground(android.R.color.transparent);
        myTitle.setTitle(txt);
        title = txt;
        myTitle.setOnBackListener(activity);
        // The right action is added only when both its text and its callback are given.
        if (!TextUtils.isEmpty(rightTxt) && rightCall != null) myTitle.setRightAction(rightTxt, rightCall);
    }

    protected void setParentTitle() {
        setParentTitle(getIntent().getStringExtra("parentTitle"));
    }

    protected void setParentTitle(String title) {
        // Looks the title view up again, so this also works when setMyTitle has not assigned
        // myTitle yet.
        myTitle = findViewById(R.id.title);
        myTitle.setParentTitle("返回");
    }

    protected void onDataError(String err, boolean retryable) {
        // Status -1 sends every call down the path without login and without a url.
        onDataError(-1, err, retryable);
    }

    protected void onDataError(int status, String err, boolean retryable) {
        // Status 1 toasts and opens login; any other status goes to the error-fragment path with
        // an empty url.
        if (status == 1) {
            toast(err);
            login();
        } else onDataError(err, "", retryable);
    }

    /**
     * error_container is expected to hold the real content as its first child. The fragment is
     * removed and that child shown again only while active and a fragment exists.
     */
    protected void removeError() {
        dataError = false;
        if (active && errorFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(errorFragment).commit();
            errorFragment = null;
            ViewGroup group = findViewById(R.id.error_container);
            View content = group.getChildAt(0);
            content.setVisibility(View.VISIBLE);
        }
    }

    protected void onDataError(String err, String url, boolean retryable) {
        dataError = true;
        // An error screen appears only while active, for retryable errors, and when no cached data
        // is already on screen.
        if (active && retryable && !cacheUsed) {
            // Drops any earlier error fragment so only one is attached at a time.
            removeError();
            ViewGroup group = findViewById(R.id.error_container);
            View content = group.getChildAt(0);
            // INVISIBLE hides the content but keeps its layout space inside the container the
            // fragment is added to.
            content.setVisibility(View.INVISIBLE);
            // A non-empty url selects the two-argument getErrorFragment.
            if (TextUtils.isEmpty(url)) errorFragment = getErrorFragment(err);
            else errorFragment = getErrorFragment(url, err);
            toast(err);
            if (errorFragment != null)
                getSupportFragmentManager().beginTransaction().add(R.id.error_container, errorFragment).commit();
            else if (ConfigKt.isDebug()) toast("implement getErrorFragment in your activity");
        }
    }

    public void showDialog(Dialog dialog) {
        // Skips the show when the activity is gone or finishing, since showing a dialog on a dead
        // window fails, and also when the dialog is already visible.
        if (windowToken.get() == null || windowToken.get().isFinishing() || dialog.isShowing()) return;
        dialog.show();
    }

    /**
     * Only the confirm button is handled, and only while the logout dialog exists.
     */
    private View.OnClickListener logoutDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (R.id.confirm == view.getId() && logoutDialog != null) {
                logoutDialog.dismiss();
                DialogCallback onClickCallback = (DialogCallback) view.getTag();
                onClickCallback.onConfirm();
            }
        }
    };

    public void warnEntryLogin() {
        warnEntryLogin(true);
    }

    public void warnEntryLogin(boolean cancelable) {
        // Repeated calls, for example from several expired-token replies, leave one dialog on
        // screen.
        if (noticeDialog != null && noticeDialog.isShowing()) return;
        noticeDialog = new Dialog(activity, R.style.MyDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_warn_login, null);
        View confirm = view.findViewById(R.id.confirm);
        // The confirm callback clears noticeDialog before starting login, so a later warning
        // builds a fresh dialog.
        confirm.setTag((DialogCallback) () -> {
            noticeDialog = null;
            entryLogin();
        });
        confirm.setOnClickListener(noticeDialogListener);
        noticeDialog.setContentView(view);
        Window win = noticeDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        int width = getResources().getDisplayMetrics().widthPixels;
        // The dialog is 80% of the screen width: on a 1080 px wide display that is 864 px.
        params.width = (int) ((width) * 0.8);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        noticeDialog.setCancelable(cancelable);
        showDialog(noticeDialog);
    }

    private void loginByOther(String message) {
        // The image memory cache and the stored user are cleared on every call, even when a logout
        // dialog is already up.
        Glide.get(activity).clearMemory();
        if (TextUtils.isEmpty(message)) message = "你的账号已在其他设备登录，\n请重新登录";
        UserManager.INSTANCE.clearCurrentUser(activity);
        // Only one logout dialog is built; later calls return here after clearing the user.
        if (logoutDialog != null) return;
        logoutDialog = new Dialog(activity, R.style.MyDialog);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_logout, null);
        TextView txt = (TextView) view.findViewById(R.id.content);
        txt.setText(message);
        View confirm = view.findViewById(R.id.confirm);
        // Confirm clears logoutDialog and then opens login under RequestCode.Login.
        confirm.setTag((DialogCallback) () -> {
            logoutDialog = null;
            login();
        });
        confirm.setOnClickListener(logoutDialogListener);
        logoutDialog.setContentView(view);
        logoutDialog.setCancelable(false);
        showDialog(logoutDialog);
    }

    public void login() {
        // Launched for a result: onActivityResult finishes this screen whether login succeeds or
        // is cancelled.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, RequestCode.Login);
    }

    /**
     * Delivered on the main thread while started. A logout event passes its message to
     * loginByOther, where an empty message gets the default text. An internet event forwards its
     * flag to onInternetAvailable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGreenboot(cn.norrozo.rrt.ui.manager.Bus bus) {
        if (TextUtils.equals(bus.action, cn.norrozo.rrt.ui.manager.Bus.Action_Logout)) {
            String message = bus.bundle.getString("message");
            loginByOther(message);
        }else if (TextUtils.equals(bus.action, Bus.Action_Internet)){
            boolean netAccess = bus.bundle.getBoolean("internet_access");
            onInternetAvailable(netAccess);
        }
    }

    protected void resumeRequestsIfNotDestroyed() {
        // Resumes image requests only when AndroidLifecycleUtils allows loading images for this
        // activity.
        if (!AndroidLifecycleUtils.canLoadImage(this)) {
            return;
        }
        glide.resumeRequests();
    }

    /**
     * Both list overloads attach the same shared scroll listener.
     */
    protected void onScroll(PullToRefreshListView pullToRefreshListView) {
        pullToRefreshListView.setOnScrollListener(onScrollListener);
    }

    protected void onScroll(ListView listView) {
        listView.setOnScrollListener(onScrollListener);
    }

    public Intent gallerySave(int index, List<String> files) {
        // Mode 2 falls to the save branch of gallery.
        return gallery(index, 2, files);
    }

    public Intent galleryPreview(int index, List<String> files) {
        return gallery(index, 1, files);
    }

    // mode: 0 preview, 1 delete, anything else save
    protected Intent gallery(int pos, int mode, List<String> files) {
        // The bundle goes out as the "images" extra, with index as the starting position.
        Intent intent = new Intent(activity, GalleryActivity.class);
        ImageGalleryBundle bundle = new ImageGalleryBundle();
        bundle.images = files;
        if (mode == 0) bundle.preview();
        else if (mode == 1) bundle.delete();
        else bundle.save();
        bundle.index = pos;
        intent.putExtra("images", bundle);
        return intent;
    }

    protected Intent gallery(List<ImageInfo> images, int pos, int mode) {
        // Paths keep the images' order, so pos indexes the same item in both lists.
        List<String> files = new ArrayList<>();
        for (ImageInfo image : images) files.add(image.getFilePath());
        return gallery(pos, mode, files);
    }

    public void onNetError(Throwable e) {
        Echo.INSTANCE.api(e.toString());
    }

    public void toUserDetail(String userId) {
        // The string id is parsed with StringUtils.parseLong before the long overload is used.
        toUserDetail(StringUtils.parseLong(userId));
    }

    public void toUserDetail(long userId) {
        Intent intent = new Intent(activity, UserDetailActivity.class);
        intent.putExtra(UserDetailActivity.Key, userId);
        // Started for a result under RequestCode.User_Detail.
        startActivityForResult(intent, RequestCode.User_Detail);
    }

    public void toUserSpace(long userId) {
        // Does nothing for the signed-in user's own id.
        if (!UserManager.INSTANCE.isMyself(userId))
            startActivity(new Intent(activity, UserSpaceActivity.class)
                    .putExtra("userId", userId)
                    .putExtra("mode", new DynamicMode().setUserMode()));
    }

    protected void setChildBody() {
        // In child mode the layout needs a view with id body, which gets a white background.
        if (isChild) findViewById(R.id.body).setBackgroundColor(Color.WHITE);
    }

    public int getColorr(int id) {
        // Resolves a color resource through ContextCompat.
        return ContextCompat.getColor(activity, id);
    }

    protected int permission_camera = 0, permission_storage = 2, permission_mic = 3, permission_phone = 4;
    /**
     * Request codes count up from 1987: storage 1987, camera 1988, mic 1989, contacts 1990, all
     * 1991, phone 1992. This keeps each result branch distinct.
     */
    final int MY_PERMISSIONS_REQUEST_STORAGE = 1987, MY_PERMISSIONS_CAMERA = MY_PERMISSIONS_REQUEST_STORAGE + 1, MY_PERMISSIONS_MIC = MY_PERMISSIONS_REQUEST_STORAGE + 2, MY_PERMISSIONS_READ_CONTACTS = MY_PERMISSIONS_REQUEST_STORAGE + 3, MY_PERMISSIONS_All = MY_PERMISSIONS_REQUEST_STORAGE + 4, MY_PERMISSIONS_PHONE = MY_PERMISSIONS_REQUEST_STORAGE + 5;

    boolean checkPermission(String permission) {
        // True only for PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPhoneStatePermission() {
        // Each check method caches its result in the matching flag and returns it.
        phoneStatePermitted = checkPermission(Manifest.permission.READ_PHONE_STATE);
        return phoneStatePermitted;
    }

    public void requestPhoneStatePermission() {
        requestPermission(Manifest.permission.READ_PHONE_STATE, MY_PERMISSIONS_PHONE);
    }

    public boolean checkStoragePermission() {
        storagePermitted = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return storagePermitted;
    }

    public void requestStoragePermission() {
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, MY_PERMISSIONS_REQUEST_STORAGE);
    }

    public boolean checkCameraPermission() {
        cameraPermitted = checkPermission(Manifest.permission.CAMERA);
        return cameraPermitted;
    }

    public void requestCameraPermission() {
        requestPermission(Manifest.permission.CAMERA, MY_PERMISSIONS_CAMERA);
    }

    public boolean checkMicPermission() {
        micPermitted = checkPermission(Manifest.permission.RECORD_AUDIO);
        return micPermitted;
    }

    public void requestMicPermission() {
        requestPermission(Manifest.permission.RECORD_AUDIO, MY_PERMISSIONS_MIC);
    }

    public boolean checkReadContactsPermission() {
        readContactsPermitted = checkPermission(Manifest.permission.READ_CONTACTS);
        return readContactsPermitted;
    }

    public void requestReadContactsPermission() {
        requestPermission(Manifest.permission.READ_CONTACTS, MY_PERMISSIONS_READ_CONTACTS);
    }

    String permissionMessage(String txt) {
        // Fills permission_deny with the app name and the given feature text.
        return getString(R.string.permission_deny, getString(R.string.app_name), txt);
    }

    public void requestPermission(String permission, int requestCode) {
        // Asks for one permission under the given request code.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public void requestAllPermission() {
        // Asks for mic, contacts, camera and storage together under MY_PERMISSIONS_All.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_All);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is read for granted, which covers the single-permission requests.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // For the combined request, any denied permission toasts and closes the screen; an empty
        // result array counts as nothing denied.
        if (requestCode == MY_PERMISSIONS_All) {
            boolean not_granted = false;
            if (grantResults.length > 0)
                for (int r : grantResults) not_granted = not_granted || r != PackageManager.PERMISSION_GRANTED;
            if (not_granted) {
                Toast.makeText(activity, permissionMessage("存储空间,相机,麦克风和读取通讯录"), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == MY_PERMISSIONS_READ_CONTACTS) {
            // A grant sets the flag and reruns checkPermissions so the subclass can continue; a
            // contacts denial only toasts.
            if (granted) {
                readContactsPermitted = true;
                checkPermissions();
            } else toast(permissionMessage("读取通讯录"));
        } else if (requestCode == MY_PERMISSIONS_MIC) {
            if (granted) {
                micPermitted = true;
                checkPermissions();
            } else noticePermission(requestCode);
        } else if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            if (granted) {
                storagePermitted = true;
                checkPermissions();
            } else noticePermission(requestCode);
        } else if (requestCode == MY_PERMISSIONS_CAMERA) {
            if (granted) {
                cameraPermitted = true;
                checkPermissions();
            } else noticePermission(requestCode);
        }
    }

    private void noticePermission(int requestCode) {
        // Only the mic, storage and camera codes produce a message; any other code leaves it empty
        // and no dialog is shown.
        String message = "";
        if (requestCode == MY_PERMISSIONS_MIC) {
            message = getString(R.string.permission_deny_, getString(R.string.app_name), "麦克风", "语音");
        } else if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) {
            message = getString(R.string.permission_deny_, getString(R.string.app_name), "存储空间", getString(R.string.app_name));
        } else if (requestCode == MY_PERMISSIONS_CAMERA) {
            message = getString(R.string.permission_deny_, getString(R.string.app_name), "相机", "拍照");
        }
        if (!message.isEmpty())
            notice("权限设置", message, () -> {
                // Confirm opens this app's details page in system settings; NEW_TASK puts it in
                // its own task.
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null));
                localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(localIntent);
            }, () -> {
                // Cancel closes the screen only for storage.
                if (requestCode == MY_PERMISSIONS_REQUEST_STORAGE) finish();
            });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so share flows can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Results arrive before onResume, so active is set here to let the handlers below toast
        // and show dialogs.
        active = true;
        // Document picker result: only the first path in SELECTED_DOCS is used. The limit is 5 *
        // 1024 * 1024 = 5,242,880 bytes, so a 6,000,000-byte file is refused with a toast.
        if (requestCode == 234) {
            if (data != null) {
                ArrayList<String> docPaths = data.getStringArrayListExtra("SELECTED_DOCS");
                if (null != docPaths && !docPaths.isEmpty()) {
                    String doc = docPaths.get(0);
                    if (!TextUtils.isEmpty(doc)) {
                        File file = new File(doc);
                        long length = file.length();
                        long size = 5 * 1024 * 1024;
                        if (length < size) onDocChoosed(doc); else toast("请选择容量低于5M的文件");
                    }
                }
            }
        } else if (requestCode == RequestCode.Login) {
            // A cancelled login is recorded so later screens with needLogin finish in onResume.
            // Success opens HomeActivity, and this screen finishes either way.
            if (resultCode == Activity.RESULT_CANCELED) {
                SharedPreferences.writeLoginCancelStatus(true);
            } else if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(activity, HomeActivity.class));
            }
            finish();
        } else if (requestCode == RequestCode.Chat) {
            // Only a successful chat return reaches onChatBack.
            if (resultCode == Activity.RESULT_OK) {
                onChatBack(data);
            }
        } else if (requestCode == RequestCode.Entry_Login && Activity.RESULT_OK == resultCode) {
            startActivity(new Intent(activity, HomeActivity.class));
            finish();
        }
    }

    /**
     * Called with the path of a chosen document under the size limit.
     */
    protected void onDocChoosed(String doc_path) {

    }

    public void entryLogin() {
        // Uses RequestCode.Entry_Login, so a cancelled login keeps the user on this screen.
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, RequestCode.Entry_Login);
    }

    protected void chat(ChatAite aite) {
        Intent intent = new Intent(activity, ChatActivity.class);
        // The chat target travels under GroupManager.Key_Group, and a successful return reaches
        // onChatBack.
        intent.putExtra(GroupManager.Key_Group, aite);
        startActivityForResult(intent, RequestCode.Chat);
    }

    public void chooseDoc() {
        // Picks one document sorted by name; its path comes back through onActivityResult under
        // code 234 in SELECTED_DOCS.
        FilePickerBuilder.Companion
                .getInstance()
                .setMaxCount(1)
                .setSelectedFiles(new ArrayList<>())
                .sortDocumentsBy(SortingTypes.name)
                .setActivityTheme(R.style.FilePickerTheme)
                .pickFile(this);
    }

    public void openUrlWithToken(String url) {
        // StringUtils.addToken adds the token before the page opens.
        openUrl(StringUtils.addToken(url));
    }

    public void openUrl(String url, String title) {
        startActivity(new Intent(activity, WebNormalActivity.class).putExtra("url", url).putExtra("title", title));
    }

    public void openUrl(String url) {
        // Opens the page with an empty title.
        openUrl(url, "");
    }

    public void docPreview(String url) {
        String fileViewUrl = "http://imageapi.example/app-api/FileView/index?url=%s";
        // The document url is encoded with Uri.encode before being put into the viewer's url
        // query, so its own query characters stay inside that parameter.
        openUrl(StringUtils.format(fileViewUrl, Uri.encode(url)));
    }

    protected IWXAPI iwxapi() {
        // A new API object is created on each call; the final true asks the SDK to check the app
        // signature.
        return WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", true);
    }

    public void screenShot(String fileName) {
        try {
            File screenFile = new File("/sdcard/Pictures/Screenshots", fileName + ".jpeg");
            // An existing file with this name is kept, and no capture is taken.
            if (screenFile.exists()) return;
            View dView = getWindow().getDecorView();
            View targetView = dView.findViewById(android.R.id.content);
            targetView.setDrawingCacheEnabled(true);
            // The bitmap is copied from the drawing cache before the cache is turned off, since
            // turning it off can free the cached bitmap.
            Bitmap mBitmap = Bitmap.createBitmap(targetView.getDrawingCache());
            targetView.setDrawingCacheEnabled(false);
            FileOutputStream fos = new FileOutputStream(screenFile);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Throwable e) {
            // Any failure while capturing or writing is printed and not rethrown.
            e.printStackTrace();
        }
    }

    /**
     * Two screens are equal when their simple class names match, so separate instances of one
     * activity class compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseActivity activity = (BaseActivity) o;
        return className != null ? className.equals(activity.className) : activity.className == null;
    }

    /**
     * Hashes the same className that equals compares, so equal screens get equal hashes.
     */
    public int hashCode() {
        return className != null ? className.hashCode() : 0;
    }

    public <T> void http(Single<AeduResponse<T>> single, DataCallback<T> callback, boolean showLoading, PullList pullList) {
        // Shows server errors by default.
        http(single, callback, showLoading, pullList, true);
    }

    /**
     * Loading is cancelled and the pull list hidden in the completion callback whatever the
     * result. errorCode 1 shows the non-cancelable logout dialog, -1 and 0 are silent, and any
     * other code toasts errorMessage when showError is set.
     */
    public <T> void http(Single<AeduResponse<T>> single, DataCallback<T> callback, boolean showLoading, PullList pullList, boolean showError) {
        if (showLoading) startLoading();
        // The completion lambda runs after the request: it cancels loading, hides the pull list,
        // and then handles the error code.
        HttpUtils.addTask(single, callback, r -> {
            if (showLoading) cancelLoading();
            if (pullList != null) pullList.hideLoading();
            if (r.errorCode == 1) {
                String msg = "请登录";
                loginByOther(msg);
            } else if (showError && r.errorCode != -1 && r.errorCode != 0) toast(r.errorMessage);
        });
    }

    public <T> void http(Single<AeduResponse<T>> single, NewPullList pullList, DataCallback<T> callback) {
        // Both NewPullList overloads start no loading and toast server errors.
        http(single, callback, false, true, pullList);
    }

    public <T> void http(Single<AeduResponse<T>> single, DataCallback<T> callback, NewPullList pullList) {
        http(single, callback, false, true, pullList);
    }

    public <T> void http(Single<AeduResponse<T>> single, DataCallback<T> callback, boolean showLoading, boolean showError, NewPullList pullList) {
        // Unlike the PullList variant, this one never calls startLoading; showLoading only
        // controls the cancelLoading in the completion.
        HttpUtils.addTask(single, callback, r -> {
            if (showLoading) cancelLoading();
            if (pullList != null) pullList.hideLoading();
            if (r.errorCode == 1) {
                String msg = "请登录";
                loginByOther(msg);
            } else if (r.errorCode != -1 && r.errorCode != 0) toast(r.errorMessage);
        });
    }

    public <T> void http(Single<AeduResponse<T>> single, DataCallback<T> callback, PullList pullList) {
        // No loading dialog, with errors shown.
        http(single, callback, false, pullList);
    }

    public <T> void httpLoading(Single<AeduResponse<T>> single, DataCallback<T> callback) {
        // httpLoading and loadHttp both show the loading dialog and toast errors.
        http(single, callback, true, null);
    }

    public <T> void http(Single<AeduResponse<T>> single, DataCallback<T> callback) {
        // Plain request: no loading, no pull list, errors toasted.
        http(single, callback, false, null);
    }

    public <T> void httpNotShowError(Single<AeduResponse<T>> single, DataCallback<T> callback) {
        // Quiet request: errors other than code 1 are not toasted, but code 1 still opens the
        // logout dialog.
        http(single, callback, false, null, false);
    }

    public <T> void loadHttp(Single<AeduResponse<T>> single, DataCallback<T> callback) {
        http(single, callback, true, null);
    }

    /**
     * SharedPreferences cache key under which pending stat records are kept between sessions.
     */
    private static final String Cache_PageStat = "page_stat_list";

    protected void addScreenStat(String pageName) {
        // The page list asset is parsed again on every call; the first page whose pageName matches
        // is recorded, and an unknown name records nothing.
        String value = JasonParsons.parseAsset(activity, "pages_list.json");
        List<ScreenPage> pages = JasonParsons.parseToList(value, ScreenPage[].class);
        ScreenPage _page = null;
        for (ScreenPage page : pages)
            if (pageName.equals(page.pageName)) {
                _page = page;
                break;
            }
        if (_page != null) addScreenPage(_page);
    }

    //记录统计行为 缓存
    protected void addScreeCaches(List<ScreenStatCache> pages) {
        // Read, append and write back, so records already cached are kept.
        List<ScreenStatCache> cacheList = readScreenStatCaches();
        cacheList.addAll(pages);
        writeScreenCache(cacheList);
    }

    private void writeScreenCache(List<ScreenStatCache> list) {
        SharedPreferences.writeCache(Cache_PageStat, list, true);
    }

    private List<ScreenStatCache> readScreenStatCaches() {
        return SharedPreferences.readCache(Cache_PageStat, ScreenStatCache[].class, true);
    }

    protected void addScreenPage(ScreenPage page) {
        // One record holding the page url and the current time.
        ScreenStatCache statCache = new ScreenStatCache();
        statCache.url = page.pageUrl;
        statCache.time = TimeUtils.now();
        List<ScreenStatCache> list = new ArrayList<>();
        list.add(statCache);
        addScreeCaches(list);
    }

    private void postStat(List<ScreenStatCache> statCaches) {
        // Each cached record becomes a ScreenStat carrying the app version, device id and the
        // address from StringUtils.getIPAddress, and the batch is stamped with the client time.
        ScreenWrap wrap = new ScreenWrap();
        wrap.items = new ArrayList<>();
        String version = MyApplication.Companion.getInstance().getVersionName();
        String androidId = StringUtils.deviceId();
        String mac = StringUtils.getIPAddress(true);
        wrap.clientTime = TimeUtils.nowFormatA();
        for (ScreenStatCache cache : statCaches)
            wrap.items.add(new ScreenStat(cache, version, androidId, mac));
        // The cache is emptied in the data callback, so it is cleared only when that callback
        // runs.
        http(Network.getStatApi().pageStat(wrap), result -> writeScreenCache(new ArrayList<>()));
    }

}
