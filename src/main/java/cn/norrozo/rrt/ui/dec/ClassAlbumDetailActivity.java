/*
 * Lists the photos of one album as a paged grid, fetching from the school endpoint or the class
 * endpoint according to the "mode" extra. PullList drives paging: refresh() starts the first page,
 * and loadData reads its pageIndex and pageSize, reports the page's size back and either replaces
 * or extends the adapter's list. Tapping a photo wraps it in a Weibo of the matching kind and
 * opens its detail.
 */
package cn.norrozo.rrt.ui.dec;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.data.bean.LogAlbum;
import cn.norrozo.rrt.data.bean.UserSpacePhoto;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.PullList;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.v1.ui.R;

import io.reactivex.Single;

import java.util.List;

/**
 * 班级/校园相册详情: the photos of a class or school album (extras data, schoolId, mode from
 * AlbumGridActivity), page by page; a photo opens its detail.
 */
public class ClassAlbumDetailActivity extends BaseActivity implements PullList.LoadListener {

    private PullList pullList;
    private PhotoAdapter adapter;
    private LogAlbum album;
    private DynamicMode mode;
    private long schoolId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        // The "data" extra must be present: the title and every request read the album.
        album = (LogAlbum) getIntent().getSerializableExtra("data");
        mode = (DynamicMode) getIntent().getSerializableExtra("mode");
        // Defaults to 0 when absent; it is only sent in school mode.
        schoolId = getIntent().getLongExtra("schoolId", 0);
        setContentView(R.layout.activity_list);
        setMyTitle(album.ablumName);
        // Pages hold 20 photos.
        pullList = new PullList(findViewById(android.R.id.content), this, 20);
        onScroll(pullList.pullList);
        adapter = new PhotoAdapter();
        pullList.listView.setAdapter(adapter);
        // Loads the first page through loadData.
        pullList.refresh();
    }

    @Override
    public void loadData() {
        // The mode picks the endpoint; the class request carries no school id.
        Single<AeduResponse<List<UserSpacePhoto>>> single = mode.isSchoolMode()
                ? Network.getNewApi().schoolAlbumPhotos(schoolId, album.ablumId, pullList.pageIndex, pullList.pageSize)
                : Network.getNewApi().classAlbumPhotos(album.ablumId, pullList.pageIndex, pullList.pageSize);
        http(single, data -> {
            // PullList gets the size of this page, not the running total.
            pullList.setListSize(data.size());
            // The first page replaces any earlier rows, so a refresh does not duplicate photos;
            // later pages append.
            if (pullList.isFirstPage()) adapter.setList(data);
            else adapter.addData(data);
        }, pullList);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    private class PhotoAdapter extends AeduAdapter<UserSpacePhoto> {

        PhotoAdapter() {
            super(activity);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_image_check, null);
            }
            UserSpacePhoto photo = getItem(position);
            GlideTools.crop(glide, (ImageView) convertView.findViewById(R.id.image), photo.path);
            // The listener is rebound on each call, so a recycled row opens the photo it now
            // shows.
            convertView.setOnClickListener(v -> {
                Weibo weibo = mode.isSchoolMode() ? Weibo.schoolPhotoInstance(photo) : Weibo.classPhotoInstance(photo);
                // The album name is copied onto the Weibo before the detail opens.
                weibo.albumName = album.ablumName;
                weibo.toDetail(activity);
            });
            return convertView;
        }
    }
}
