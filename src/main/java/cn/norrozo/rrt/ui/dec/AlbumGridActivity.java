/*
 * Shows a two-column staggered grid of photo albums for a personal, class or school space, picked
 * by the DynamicMode in the launching intent. Albums cached under a mode-specific key are shown
 * first. One of three network loaders then fetches the list, rewrites the cache and hands the list
 * to fillData, which may put an add-album entry in front. In class mode a separate permission
 * request sets classAlbumManage, which unlocks that entry and the deletion of empty albums. Taps
 * go through albumDetail, which either returns the album to the caller or opens a detail screen,
 * and child screens report back through onActivityResult.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ClassAuthorityModel;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.LogAlbum;
import cn.norrozo.rrt.data.bean.SdkAlbum;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridActivity extends BaseActivity implements ErrorFragment.OnRetryClickListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    AlbumAdapter imageAdapter;
    AbsListView.LayoutParams params;
    DynamicMode mode;
    long userId;
    long classId;
    long schoolId;
    /**
     * When true, a tap hands the album back to the caller and closes this screen instead of
     * opening the album.
     */
    boolean chooseAlbum;
    /**
     * Starts false and is set only by the class permission response. Because that response is
     * asynchronous, a list filled before it arrives gets its add entry from imageAdapter.addCreate
     * rather than from fillData.
     */
    private boolean classAlbumManage;
    private static final int permission_album_manage = 6;//相册管理权限编号
    int columnCount = 2;
    /**
     * Holds the subscriptions of the three list loaders and of the permission check, so onDestroy
     * can drop them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        userId = getIntent().getLongExtra("userId", -1);
        // mode is dereferenced right below and in almost every method, so the launching intent
        // must carry a DynamicMode under "mode".
        mode = (DynamicMode) getIntent().getSerializableExtra("mode");
        chooseAlbum = getIntent().getBooleanExtra("chooseAlbum", false);
        setContentView(R.layout.activity_album_grid);
        // The binding must run before recyclerView is configured below, or the field is still
        // null.
        ButterKnife.bind(this);
        String title, eventId;
        if (mode.isUserMode()) {
            eventId = "个人空间_相册列表";
            title = "相册";
        } else if (mode.isClassMode()) {
            eventId = "班级空间_相册列表";
            title = "班级相册";
        } else {
            eventId = "校园网_本校相册";
            title = "学校相册";
        }
        addScreenStat(eventId);
        setMyTitle(title);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(gridLayoutManager);
        imageAdapter = new AlbumAdapter(this);
        recyclerView.setAdapter(imageAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Three 10dp gaps are subtracted before splitting the screen. For example, on a 1080px
        // screen where 10dp is 30px, padding is 90 and each square is (1080 - 90) / 2 = 495px.
        int padding = DensityUtil.dip2px(activity, 10) * 3;
        int itemWidth = (DensityUtil.screenWidth - padding) / columnCount;
        params = new AbsListView.LayoutParams(itemWidth,
                itemWidth);
        // Both ids are read before loadCache and loadData, because cacheKey and the class and
        // school requests depend on them.
        classId = getIntent().getLongExtra("classId", 0);
        schoolId = getIntent().getLongExtra("schoolId", 0);
        // Cached albums fill the grid at once, and the network request that follows replaces them
        // when it succeeds.
        loadCache();
        loadData();
        if (mode.isClassMode()) {
            // 加载是否有相册管理权限。
            loadClassPermission(classPhotoPermission());
        }
    }

    /**
     * 相册管理权限（用于编辑相册，设置相册封面）
     */
    private ClassAuthorityModel classPhotoPermission() {
        return new ClassAuthorityModel(permission_album_manage);
    }

    /**
     * Decides what a tap on an album does. In choose mode it returns the album. In personal mode
     * it opens the detail screen for a non-empty album, or for any album in the user's own space.
     * For class and school albums it opens the class detail screen only when the album has photos.
     */
    public void albumDetail(LogAlbum album) {
        if (chooseAlbum) {
            chooseAlbum(album);
        } else if (mode.isUserMode()) {
            // The owner may open an empty album, presumably to add photos, while visitors only get
            // a toast.
            if (album.photoCount > 0 || UserManager.INSTANCE.isMyself(userId)) {
                startActivityForResult(new Intent(activity, UserAlbumDetailActivity.class)
                        .putExtra("data", album)
                        .putExtra("userId", userId)
                        .putExtra("mode", mode), RequestCode.Album_Detail);
            } else {
                toast("本相册下没有图片");
            }
        } else {
            if (album.photoCount > 0) {
                Intent intent = new Intent(activity, ClassAlbumDetailActivity.class)
                        .putExtra("data", album)
                        .putExtra("userId", userId).putExtra("schoolId", schoolId)
                        .putExtra("mode", mode);
                startActivity(intent);
            } else if (mode.isClassMode() && classAlbumManage) {
                // An empty class album is offered for deletion only to a user with the
                // album-management permission. On success the album is removed from the adapter
                // without reloading the list.
                noticeWithCancel("是否删除相册？",
                        () ->
                                loadHttp(Network.getNewApi().deleteClassAlbum(String.valueOf(album.ablumId), classId), result -> {
                                    cancelLoading();
                                    toast("删除成功");
                                    imageAdapter.removeItem(album);
                                })
                );
            } else {
                toast("本相册下没有图片");
            }
        }
    }

    /**
     * Builds a separate cache slot per space, so different users, classes or schools do not
     * overwrite each other. For example, user mode with userId 42 gives "album_list_user_42".
     */
    String cacheKey() {
        if (mode.isUserMode()) {
            return StringUtils.format("album_list_user_%d", userId);
        }
        if (mode.isClassMode()) {
            return StringUtils.format("album_list_class_%d", classId);
        }
        return StringUtils.format("album_list_school_%d", schoolId);
    }

    private void loadCache() {
        List<LogAlbum> list = SharedPreferences.readCache(cacheKey(), LogAlbum[].class);
        // A non-empty cache skips the loading indicator. An empty one shows it until a loader's
        // callback calls cancelLoading.
        if (!list.isEmpty()) {
            cacheUsed = true;
            fillData(list);
        } else {
            startLoading();
        }
    }

    /**
     * Puts LogAlbum.addInstance() at index 0 for the viewer's own personal space, or for a class
     * when classAlbumManage is already true. School lists never get it. The passed list itself is
     * modified.
     */
    private void fillData(List<LogAlbum> list) {
        if (mode.isUserMode()) {
            if (UserManager.INSTANCE.isMyself(userId)) {
                // 自己的空间显示添加相册
                list.add(0, LogAlbum.addInstance());
            }
        } else if (mode.isClassMode()) {
            if (classAlbumManage) {
                list.add(0, LogAlbum.addInstance());
            }
        }
        imageAdapter.refreshData(list);
    }

    private void userAlbumList() {
        Network.getNewApi().sdk_photo_albumlist(userId, 100, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<SdkAlbum>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<SdkAlbum>> result) {
                        cancelLoading();
                        Echo.INSTANCE.api(JasonParsons.parseToString(result));
                        if (result.succeed()) {
                            // The personal endpoint returns SdkAlbum items, so each one is
                            // converted into a LogAlbum, the type the adapter and the cache use.
                            List<LogAlbum> list = new ArrayList<>();
                            for (SdkAlbum album : result.data) {
                                list.add(new LogAlbum(album));
                            }
                            // The cache is written before fillData inserts the add entry.
                            SharedPreferences.writeCache(cacheKey(), list);
                            fillData(list);
                        } else {
                            tokenExpired(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        retryOnNetError();
                    }
                });
    }


    private void classAlbumList() {
        Network.getNewApi().albumList(userId, classId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<LogAlbum>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<LogAlbum>> result) {
                        Echo.INSTANCE.api("classAlbumList:%s", result);
                        cancelLoading();
                        if (result.succeed()) {
                            SharedPreferences.writeCache(cacheKey(), result.data);
                            fillData(result.data);
                        } else {
                            tokenExpired(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        retryOnNetError();
                    }
                });
    }

    private void schoolAlbumList() {
        Network.getNewApi().schoolAlbums(schoolId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<LogAlbum>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<LogAlbum>> result) {
                        cancelLoading();
                        if (result.succeed()) {
                            SharedPreferences.writeCache(cacheKey(), result.data);
                            fillData(result.data);
                        } else {
                            tokenExpired(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        retryOnNetError();
                    }
                });
    }

    /**
     * 加载班级是否有相册权限（用于编辑相册和设置相册封面的权限)。
     */
    private void loadClassPermission(ClassAuthorityModel permission) {
        Network.getNewApi().classAuthority(classId, UserManager.INSTANCE.getMyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassAuthorityModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassAuthorityModel>> result) {
                        cancelLoading();
                        if (result.succeed()) {
                            // The loop stops at the first entry that equals the requested
                            // permission and is owned. If none matches, the flag ends as false
                            // from the last comparison. An empty list leaves the flag unchanged.
                            for (ClassAuthorityModel r : result.data) {
                                // 相册管理权限编号是6
                                classAlbumManage = r.equals(permission) && r.isOwn;
                                if (classAlbumManage) {
                                    break;
                                }
                            }

                            if (classAlbumManage) {
                                // Adds the create entry to a grid that may already be on screen
                                // without it.
                                imageAdapter.addCreate();
                            }
                        } else {
                            tokenExpired(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * The edit screen answers with RequestCode.Album_New, which onActivityResult handles.
     */
    public void createNewAlbum() {//跳入相册的编辑页面
        startActivityForResult(new Intent(activity, AlbumEditActivity.class)
                .putExtra("userId", userId)
                .putExtra("mode", mode)
                .putExtra("classId", classId), RequestCode.Album_New);
    }

    /**
     * Anything that is neither school nor class mode loads the personal album list.
     */
    private void loadData() {
        if (mode.isSchoolMode()) {
            schoolAlbumList();
        } else if (mode.isClassMode()) {
            classAlbumList();
        } else {
            userAlbumList();
        }
    }

    @Override
    protected ErrorFragment getErrorFragment(String msg) {
        // This activity is passed as the retry listener, so the error screen's retry action lands
        // in onRetry.
        return ErrorFragment.newInstance(msg, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns the possibly edited album, which replaces its entry in the
        // adapter.
        if (requestCode == RequestCode.Album_Detail && resultCode == RESULT_OK) {
            LogAlbum album = (LogAlbum) data.getSerializableExtra("data");
            imageAdapter.updateItem(album);
        } else if (requestCode == RequestCode.Album_New && resultCode == RESULT_OK) {
            LogAlbum album = (LogAlbum) data.getSerializableExtra("data");
            // If the edit screen returns no album, the whole list is fetched again.
            if (album != null) {
                imageAdapter.addItem(album);
            } else {
                loadData();
            }
        }
    }

    /**
     * Writes the result back into the launching intent, with the chosen album and the full adapter
     * contents as a JSON string, then closes.
     */
    private void chooseAlbum(LogAlbum album) {
        Intent intent = getIntent();
        intent.putExtra("choose_album", album);
        intent.putExtra("all_albums", JasonParsons.parseToString(imageAdapter.getData()));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list every time the screen returns to the front, including right after
        // onCreate.
        onRetry();
    }

    @Override
    public void onRetry() {
        removeError();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Disposing the pending subscriptions keeps their callbacks from touching views after the
        // activity is destroyed.
        disposables.clear();
        super.onDestroy();
    }

}
