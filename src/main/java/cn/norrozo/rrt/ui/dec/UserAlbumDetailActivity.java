/*
 * Shows one album of a user's personal space as a three-column staggered photo grid, with the
 * album cover, description and visibility above it. onCreate reads the album, owner id and mode
 * from the intent and decides whether the viewer may edit. It then fills the grid from a
 * per-owner, per-album cache and from the paged photo-list API, fetching the next page when
 * scrolling reaches the last row. page, loading and hasMoreData are shared by the scroll listener
 * and loadData. The edit, upload and detail screens report back through onActivityResult.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.LogAlbum;
import cn.norrozo.rrt.data.bean.SdkAlbum;
import cn.norrozo.rrt.data.bean.UserSpacePhoto;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.social.DynamicImageActivity;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人空间,相册详情
 */
public class UserAlbumDetailActivity extends BaseActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    //相册封面
    @BindView(R.id.image_cover)
    ImageView imageCover;

    //相册描述
    @BindView(R.id.label_description)
    TextView labelDescription;

    @BindView(R.id.action_right_label)
    TextView actionRightLabel;

    @BindView(R.id.label_visibility)
    TextView labelVisibility;

    @BindView(R.id.action_upload)
    View actionUpload;

    /**
     * Cover URL that stands for "no cover of its own". albumDetail and the first page of loadData
     * both compare against it to choose between loading a real cover and falling back to the first
     * photo.
     */
    String coverDefault = "http://images.album-host.example/default_img.png";

    /**
     * Number of grid spans. It is also the divisor for itemViewSize and for the last-row check in
     * the scroll listener.
     */
    int columnCount = 3;

    LogAlbum logAlbum;

    /**
     * True only when the viewer owns the album and the album is not a system one. It switches the
     * right label between editing and browsing.
     */
    private boolean editable;//是否允许编辑

    /**
     * Passed on unchanged to the edit and upload screens.
     */
    DynamicMode mode;

    /**
     * ImageViewHolder reaches it from its click handler. onCreate replaces it on every launch.
     */
    ImageAdapter imageAdapter;

    @OnClick(R.id.action_title_back)
    void onActionBack() { onBackPressed(); }

    /**
     * Owner id from the intent, -1 when absent. It is part of both the cache key and the
     * photo-list request.
     */
    long userId;

    @OnClick(R.id.action_right_label)
    void onActionRight() {
        // The owner of a non-system album opens the editor, and its result comes back under
        // Item_Edit.
        if (editable) {
            startActivityForResult(new Intent(activity, AlbumEditActivity.class)
                    .putExtra("data", logAlbum)
                    .putExtra("userId", userId)
                    .putExtra("mode", mode), RequestCode.Item_Edit);
        } else {
            // Browsing collects the path of each loaded photo whose notChecked() is false and
            // opens the gallery at index 0. Only pages loaded so far are included.
            List<String> paths = new ArrayList<>();
            for (UserSpacePhoto p : imageAdapter.data) {
                if (!p.notChecked()) {
                    paths.add(p.path);
                }
            }
            startActivity(gallerySave(0, paths));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        logAlbum = (LogAlbum) getIntent().getSerializableExtra("data");
        userId = getIntent().getLongExtra("userId", -1);
        mode = (DynamicMode) getIntent().getSerializableExtra("mode");
        setContentView(R.layout.activity_user_album_detail);
        ButterKnife.bind(this);
        // logAlbum must be present in the intent, or isSystem() fails. Both branches show the
        // right label, but only the owner branch shows the upload action and keeps the label's
        // layout text.
        if (UserManager.INSTANCE.isMyself(userId) && !logAlbum.isSystem()) {
            editable = true;
            actionRightLabel.setVisibility(View.VISIBLE);
            actionUpload.setVisibility(View.VISIBLE);
        } else {
            actionRightLabel.setVisibility(View.VISIBLE);
            actionRightLabel.setText("浏览");
        }
        // Runs after ButterKnife.bind because it writes to the bound label views.
        updateAlbum();
        // The adapter must exist before the scroll listener, loadCache and loadData, which all
        // read or fill its data.
        imageAdapter = new ImageAdapter();
        layoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // lis receives, for each span, the position of its last completely visible item.
                int[] lis = new int[columnCount];
                layoutManager.findLastCompletelyVisibleItemPositions(lis);
                // div is the number of rows, so (div - 1) * columnCount is the first position of
                // the last row. Example: 10 photos in 3 columns give div = ceil(10 / 3) = 4, so a
                // page is requested when span 0's last fully visible item is position 9.
                int div = (int) Math.ceil(imageAdapter.data.size() / (double) columnCount);
                // loading keeps a second request from starting while one is in flight.
                if (lis[0] == (div - 1) * columnCount && !loading) {
                    if (hasMoreData) {
                        page++;
                        loadData();
                    } else {
                        // The end-of-list toast is skipped while only the first page has been
                        // loaded.
                        if (page > 1) {
                            toast("已加载最后一条");
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(imageAdapter);
        // Reset to 1 so that loadData fetches and caches the first page.
        page = 1;
        albumDetail();
        // Cached photos show at once. A successful page 1 response then clears them and adds the
        // fresh list.
        loadCache();
        loadData();
        addScreenStat("个人空间_相册详情");
    }

    /**
     * Fetches the album record by its id. On success it loads the server cover unless that is the
     * default, and copies the owner id and name into logAlbum, where galleryy later reads them.
     * Failed responses and errors change nothing.
     */
    private void albumDetail() {
        Network.getNewApi()
                .sdk_photo_album(logAlbum.ablumId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<SdkAlbum>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<SdkAlbum> response) {
                        Echo.INSTANCE.api("album detail: " + response.toString());
                        if (response.succeed()) {
                            SdkAlbum sdkAlbum = response.data;
                            if (!TextUtils.equals(sdkAlbum.coverPatch, coverDefault)) {
                                GlideTools.crop(glide, imageCover, sdkAlbum.coverPatch);
                            }
                            logAlbum.ownerId = sdkAlbum.ownerId;
                            logAlbum.ownerName = sdkAlbum.ownerName;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    private void updateAlbum() {
        // The description row keeps its layout text when the album has no description.
        if (!TextUtils.isEmpty(logAlbum.description)) {
            labelDescription.setText(StringUtils.format("相册描述:%s", logAlbum.description));
        }
        labelVisibility.setText(logAlbum.visableToAll() ? "所有人可见" : "仅自己可见");
    }

    @OnClick(R.id.action_upload)
    void onActionUpload() {
        // The upload screen receives the album, and a RESULT_OK under Upload reloads page 1.
        startActivityForResult(new Intent(activity, DynamicImageActivity.class)
                        .putExtra("mode", mode)
                        .putExtra("logAlbum", logAlbum),
                RequestCode.Upload);
    }

    @OnClick(R.id.image_cover)
    void onImageCover() {
    }

    private String cacheKey() {
        // One cache entry per owner and album, with userId and ablumId filling the two %d slots.
        return StringUtils.format("user_album_image_list_%d_%d", userId, logAlbum.ablumId);
    }

    private void loadCache() {
        // The result is used without a null check, so readCache must return an empty list when
        // nothing is stored.
        List<UserSpacePhoto> data = SharedPreferences.readCache(cacheKey(), UserSpacePhoto[].class);
        if (!data.isEmpty()) {
            cacheUsed = true;
            imageAdapter.addData(data);
        }
    }

    //是否含有更多数据
    boolean hasMoreData;
    /**
     * Set while a photo-list request runs, and cleared on both success and error.
     */
    boolean loading;
    /**
     * Page number sent with the next request, starting at 1. The scroll listener advances it.
     */
    int page = 1;
    /**
     * A response with exactly this many photos marks that more pages may exist.
     */
    int pageSize = 10;
    private StaggeredGridLayoutManager layoutManager;

    private void loadData() {
        loading = true;
        // Captured at call time so the callback handles the response by the page it asked for,
        // even if page changes before it arrives.
        final int requestPage = page;
        Network.getNewApi()
                .sdk_photo_photolist(userId, logAlbum.ablumId, pageSize, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<UserSpacePhoto>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<List<UserSpacePhoto>> response) {
                        Echo.INSTANCE.api("user photo list:%s", response);
                        loading = false;
                        if (response.succeed()) {
                            List<UserSpacePhoto> data = response.data;
                            // A full page means there may be more: 10 photos give true and 7 give
                            // false. A last page of exactly 10 still gives true, so one more
                            // request returns empty and clears it.
                            hasMoreData = (data.size() == pageSize);
                            if (requestPage == 1) {
                                // Only page 1 is cached, so the cache holds the newest first page.
                                SharedPreferences.writeCache(cacheKey(), data);
                                // While the album still has the default cover, the first photo
                                // stands in for it.
                                if (TextUtils.equals(logAlbum.coverPatch, coverDefault)
                                        && !data.isEmpty()) {
                                    GlideTools.crop(glide, imageCover, data.get(0).path);
                                }
                                // Clearing here replaces cached or older photos instead of
                                // appending after them.
                                imageAdapter.clearData();
                            }
                            imageAdapter.addData(data);
                        } else {
                            // Failed responses go to tokenExpired. loading is already cleared, so
                            // a later scroll can retry.
                            tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // page keeps its advanced value, and hasMoreData keeps its last value.
                        loading = false;
                        onNetError(e);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode.Item_Edit && resultCode == RESULT_OK) {
            // The editor returns the updated album. A removed album closes this screen and is
            // passed back through onBackPressed.
            logAlbum = (LogAlbum) data.getSerializableExtra("data");
            if (logAlbum.removed) {
                //刷新相册界面
                onBackPressed();
            } else {
                updateAlbum();
            }
        } else if (requestCode == RequestCode.Upload && resultCode == RESULT_OK) {
            //上传图片,刷新图片
            page = 1;
            // page was set to 1 just above, so this reload clears the grid and refreshes the
            // cache.
            loadData();
        } else if (requestCode == RequestCode.Item_Detail && resultCode == RESULT_OK) {
            // A detail screen that returns a removed Weibo drops the photo whose id matches its
            // activityId.
            Weibo weibo = (Weibo) data.getSerializableExtra("data");
            if (weibo.removed) {
                imageAdapter.remove(weibo.activityId);
            }
        }
    }

    /**
     * Hands the current logAlbum back with RESULT_OK, so the caller sees edits or removal.
     */
    @Override
    public void onBackPressed() { setResult(RESULT_OK, new Intent().putExtra("data", logAlbum)); finish(); }

    /**
     * Holds photos in load order, appended page by page. notifyDataSetChanged after each change
     * redraws the whole grid.
     */
    private class ImageAdapter extends RecyclerView.Adapter {

        List<UserSpacePhoto> data = new ArrayList<>();

        /**
         * Cell width is the screen width minus four 4dp gaps, split over the columns. With a
         * 1080-pixel screen and 12 pixels per 4dp, this is (1080 - 48) / 3 = 344.
         */
        int itemViewSize = (DensityUtil.screenWidth -
                DensityUtil.dip2px(activity, 4) * 4) / columnCount;

        /**
         * Matches through UserSpacePhoto.equals against a probe that carries only the id as text.
         * List.remove drops the first equal element, and nothing is redrawn when none matches.
         */
        public void remove(long id) {
            UserSpacePhoto p = new UserSpacePhoto();
            p.photoId = String.valueOf(id);
            if (data.contains(p)) {
                data.remove(p);
                notifyDataSetChanged();
            }
        }

        public void addData(List<UserSpacePhoto> data) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        public void refreshData(List<UserSpacePhoto> data) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }

        public void clearData() {
            data.clear();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_check, parent, false);
            return new ImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            UserSpacePhoto photo = data.get(position);
            // A recycled cell is cleared when its photo has no path, so it does not keep an older
            // image.
            if (!TextUtils.isEmpty(photo.path)) {
                GlideTools.crop(glide, imageHolder.imageView, photo.path, itemViewSize);
            } else {
                imageHolder.imageView.setImageDrawable(null);
            }
            // The tag carries the photo to ImageViewHolder.onImageClick.
            imageHolder.imageView.setTag(R.id.tag_first, photo);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        public void galleryy(UserSpacePhoto photo) {
            // For other users, photos that fail visible() only show a toast. The owner can open
            // any photo.
            if (!UserManager.INSTANCE.isMyself(userId) && !photo.visible()) {
                toast("该图片还没通过审核");
            } else {
                // Owner id, owner name and album name come from logAlbum. The owner fields are
                // filled only after albumDetail succeeds.
                Weibo weibo = Weibo.userPhotoInstance(photo);
                weibo.userName = logAlbum.ownerName;
                weibo.userId = logAlbum.ownerId;
                weibo.albumName = logAlbum.ablumName;
                weibo.toDetail(activity);
            }
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image)
        ImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.image)
        void onImageClick(View v) {
            // Reads the photo stored by onBindViewHolder and passes it to the activity's current
            // adapter.
            UserSpacePhoto photo = (UserSpacePhoto) v.getTag(R.id.tag_first);
            imageAdapter.galleryy(photo);
        }
    }



}
