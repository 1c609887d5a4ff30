/*
 * Shows a class's albums in a two-column grid, loaded from the server for the class passed in the
 * launching Intent, and lets users with edit permission delete several albums at once. The
 * activity and its inner adapter share one albums list and the editMode flag. The adapter draws
 * from that list, and switching edit mode removes or appends a placeholder "create" tile
 * (AlbumModel.iconInstance()) in it. Selection lives on each model's isSelected flag, and
 * updateCountLabel is the single refresh point for the counter, the select-all label and the grid.
 * Returning from the create screen, or from a detail screen that deleted something, reloads the
 * list.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AlbumModel;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.social.CreateAlbumActivity;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassAlbumActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    protected List<ClassFilterResult.ClassFilterModel> filterModels = new ArrayList<ClassFilterResult.ClassFilterModel>();
    private ClassFilterResult.ClassFilterModel classModel;
    /**
     * Computed once in init; it decides whether the delete button is visible and whether the
     * create tile is added.
     */
    boolean editPermission;
    private ClassAlbumAdapter adapter = null;
    /**
     * The same list instance is handed to the adapter, so it must be refilled in place (as addData
     * does) rather than replaced.
     */
    public List<AlbumModel> albums = new ArrayList<AlbumModel>();

    private TextView trankBin, selectAll;
    /**
     * Toggled together with isShowEdit in showEditLayout; read by the adapter and by onItemClick.
     */
    private boolean editMode;
    private RelativeLayout editLayout;
    public TextView selectedNumber;
    private boolean isShowEdit;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_album);
        // Order matters: initView reads editPermission set in init, and the callback from initData
        // uses the adapter created in initView.
        init();
        initView();
        initData();
    }


    private void init() {
        Intent intent=getIntent();
        filterModels = (List<ClassFilterResult.ClassFilterModel>) intent.getSerializableExtra("classes");
        classModel = (ClassFilterResult.ClassFilterModel) intent.getSerializableExtra("model");
        // Requires the "model" extra; its ClassId is used for the permission check, the album
        // request and the screens opened from here.
        editPermission= ViewTool.isClassAuthority(classModel.ClassId,6);
    }


    private void initData() {
        loading();
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.get(String.format(UrlConst.GET_Class_Album, classModel.ClassId + ""), AlbumModel.AlbumResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int status, Object result) {
                cancelLoading();
                // Any failure (null result, result code other than 1, or no items) yields an empty
                // list, which is still passed on so the grid is cleared and, for permitted users,
                // the create tile appears.
                List<AlbumModel> albumModels = new ArrayList<AlbumModel>();
                if (result != null) {
                    AlbumModel.AlbumResult albumResult = (AlbumModel.AlbumResult) result;
                    if (albumResult.result == 1) {
                        if (albumResult.items != null && albumResult.items.size() > 0) {
                            albumModels.addAll(albumResult.items);
                        }
                    }
                }
                adapter.addData(albumModels);
            }
        });
    }

    private void initView() {
        ((TextView) findViewById(R.id.class_title)).setText("相册");
        trankBin = (TextView) findViewById(R.id.class_add);
        // INVISIBLE rather than GONE keeps the header layout unchanged for users without
        // permission.
        trankBin.setVisibility(editPermission ? View.VISIBLE:View.INVISIBLE);
        trankBin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete_normal, 0, 0, 0);
        trankBin.setText("");

        gridView = (GridView) findViewById(R.id.album_list);
        // A fully transparent selector hides the grid's default press highlight.
        ColorDrawable drawable = new ColorDrawable(0x00000000);
        gridView.setSelector(drawable);
        gridView.setOnItemClickListener(this);
        adapter = new ClassAlbumAdapter(activity, albums);
        gridView.setAdapter(adapter);

        editLayout = (RelativeLayout) findViewById(R.id.item_edit);
        editLayout.setVisibility(View.GONE);
        selectAll = (TextView) findViewById(R.id.item_select_all);
        selectedNumber = (TextView) findViewById(R.id.item_checked_num);

        // 监听
        findViewById(R.id.class_back).setOnClickListener(this);
        findViewById(R.id.item_delete_ensure).setOnClickListener(this);
        selectAll.setOnClickListener(this);
        trankBin.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.class_back) {
            this.finish();
        } else if (id == R.id.class_add) {// 显示或隐藏编辑面板
            showEditLayout();
        } else if (id == R.id.item_delete_ensure) {// 删除相册
            deleteAlbum();
        } else if (id == R.id.item_select_all) {// 全选和全不选
            selectAll();
        }
    }


    /**
     * Clears every selection when all albums are selected, otherwise selects all; e.g. with 3
     * albums and 2 selected, all 3 become selected. In edit mode the placeholder has been removed,
     * so albums.size() counts only real albums.
     */
    private void selectAll() {
        int count = countSelectedItems();
        boolean isSelectAll = count == albums.size() ? true : false;

        if (isSelectAll) {
            resetAlbumCheck(false);
        } else {
            resetAlbumCheck(true);
        }

        updateCountLabel();
    }

    /**
     * Shows the deselect-all label whenever the count equals the list size, including an empty
     * list (0 == 0).
     */
    void updateCountLabel() {
        int count = countSelectedItems();
        if (count == albums.size()) {
            selectAll.setText("全不选");
        } else {
            selectAll.setText("全选");
        }

        selectedNumber.setText("已选(" + count + ")");
        adapter.notifyDataSetChanged();
    }

    private int countSelectedItems() {
        int count = 0;
        for (AlbumModel m : albums) {
            count += m.isSelected ? 1 : 0;
        }
        return count;
    }

    private void resetAlbumCheck(boolean isCheck) {
        for (AlbumModel m : albums) {
            m.isSelected = isCheck;
        }
    }

    /**
     * Does nothing but show a toast when nothing is selected. On success the selected albums are
     * removed locally without reloading; a failed result shows the server's msg, unparsable JSON
     * shows a generic toast, and a null result is ignored.
     */
    private void deleteAlbum() {
        List<String> checkIds = getCheckedIds();
        if (checkIds != null && checkIds.size() > 0) {
            HttpRequest httpRequest = new HttpRequest(this);
            httpRequest.post(UrlConst.POST_Delete_Album, getParams(checkIds), new RequestResultCallBack() {
                @Override
                public void onResult(int status, Object result) {
                    if (result != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(result + "");

                            if (jsonObject.has("result") && jsonObject.getInt("result") == 1) {
                                // Selected items are collected first and removed afterwards,
                                // because removing from albums while iterating over it would throw
                                // ConcurrentModificationException.
                                List<AlbumModel> temp = new ArrayList<AlbumModel>();
                                for (AlbumModel m : albums) {
                                    if (m.isSelected)
                                        temp.add(m);
                                }
                                albums.removeAll(temp);
                                updateCountLabel();
                            } else {
                                Toast.showShortToast(ClassAlbumActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.showShortToast(ClassAlbumActivity.this, "删除失败");
                        }
                    }
                }
            });
        } else {
            Toast.showShortToast(this, "没有选中任何相册");
        }

    }

    private List<String> getCheckedIds() {
        List<String> checkIds = new ArrayList<String>();
        for (AlbumModel m : albums) {
            if (m.isSelected) {
                checkIds.add(m.AblumId + "");
            }
        }
        return checkIds;
    }

    /**
     * Sends typeId "1" plus one repeated objectId field per album, e.g. ids [7, 9] give typeId=1,
     * objectId=7, objectId=9.
     */
    private RequestParams getParams(List<String> list) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("typeId", "1");
        for (String id : list) {
            params.addBodyParameter("objectId", id);
        }
        return params;
    }

    /**
     * Each call flips between browse and edit; editMode is updated before
     * adapter.onEditModeChanged, which reads it.
     */
    private void showEditLayout() {
        isShowEdit = !isShowEdit;
        if (isShowEdit) {
            trankBin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            trankBin.setText("完成");
            editLayout.setVisibility(View.VISIBLE);
            editMode = true;
        } else {
            trankBin.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete_normal, 0, 0, 0);
            trankBin.setText("");
            editLayout.setVisibility(View.GONE);
            editMode = false;
        }

        adapter.onEditModeChanged();
    }

    /**
     * Request code for the create screen; a RESULT_OK reply reloads the albums.
     */
    private final int Request_Create = 1984;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes albums directly because the adapter draws from that same list.
        AlbumModel albumModel = albums.get(position);
        // The placeholder tile opens the create screen; in edit mode tapping a real album does
        // nothing, since selection goes through the checkbox listener.
        if (albumModel.isIconInstance()) { // 进入create
            Intent intent = new Intent(activity, CreateAlbumActivity.class);
            intent.putExtra(CreateAlbumActivity.Key, 2);
            intent.putExtra("classId", classModel.ClassId);
            startActivityForResult(intent, Request_Create);
        } else if (!editMode) {
            Intent intent = new Intent(this, AlbumDetail.class);
            intent.putExtra("classId", classModel.ClassId);
            intent.putExtra("model", albumModel);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reloads only when the detail screen reports a deletion through the "isDelete" extra.
        if (requestCode == 1 && resultCode == RESULT_OK && intent != null) {
            boolean isDelete = intent.getBooleanExtra("isDelete", false);
            if (isDelete) {
                initData();
            }
        } else if (requestCode == Request_Create && resultCode == RESULT_OK)
            initData();
        super.onActivityResult(requestCode, resultCode, intent);
    }


    class ClassAlbumAdapter extends BaseAdapter<AlbumModel> {

        private ImageLoadUtil imageLoader;// 图片加载器

        /**
         * Reads the album stored on the checkbox tag in getViews, flips its selection and
         * refreshes the labels and grid.
         */
        View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumModel m = (AlbumModel) v.getTag(R.id.tag_first);
                m.isSelected = !m.isSelected;
                updateCountLabel();
            }
        };

        /**
         * Entering edit mode removes the placeholder and clears all selections; leaving it shows
         * no selection controls and appends the placeholder at the end. addData also calls this
         * for permitted users, which adds the placeholder after each load while not editing.
         */
        public void onEditModeChanged() {
            if (editMode) {
                albums.remove(AlbumModel.iconInstance());
                resetAlbumCheck(false);
                selectAll.setVisibility(View.VISIBLE);
                selectedNumber.setVisibility(View.VISIBLE);
            } else {
                selectAll.setVisibility(View.INVISIBLE);
                selectedNumber.setVisibility(View.INVISIBLE);
                albums.add(AlbumModel.iconInstance());
            }
            updateCountLabel();
        }

        public ClassAlbumAdapter(Context context, List<AlbumModel> list) {
            super(context, list);
            imageLoader = new ImageLoadUtil(context, R.drawable.default_album, R.drawable.default_album);
        }


        /**
         * Clears and refills the shared list in place so the activity and adapter keep seeing the
         * same instance.
         */
        public void addData(List<AlbumModel> temp) {
            albums.clear();
            albums.addAll(temp);
            if (editPermission) {
                onEditModeChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_album_, null);
                vHolder.albumContainer = convertView.findViewById(R.id.container_album);
                vHolder.albumNew = convertView.findViewById(R.id.album_new);
                vHolder.albumName = (TextView) convertView.findViewById(R.id.album_name);
                vHolder.pictureNumber = (TextView) convertView.findViewById(R.id.album_picture_number);
                vHolder.coverImage = (ImageView) convertView.findViewById(R.id.album_cover_iamge);

                int padding = DipAndPx.dip2px(context, 10);
                int itemwidth = ViewTool.reckonItemWidth(context, 10, 2, padding, padding);
                int height = DipAndPx.dip2px(context, 150);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemwidth, height);
                vHolder.albumContainer.setLayoutParams(params);
                vHolder.albumNew.setLayoutParams(params);

                vHolder.checkBox = convertView.findViewById(R.id.album_check);
                vHolder.checkBox.setOnClickListener(checkListener);

                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            AlbumModel albumModel = list.get(position);
            // The placeholder shows only the create tile; real albums show cover, name and photo
            // count.
            if (albumModel.isIconInstance()) {
                vHolder.albumNew.setVisibility(View.VISIBLE);
                vHolder.albumContainer.setVisibility(View.GONE);
            } else {
                vHolder.albumNew.setVisibility(View.GONE);
                vHolder.albumContainer.setVisibility(View.VISIBLE);

                imageLoader.display(vHolder.coverImage, albumModel.DefaultPhotoUrl);
                vHolder.albumName.setText(albumModel.AblumName);
                vHolder.pictureNumber.setText(albumModel.PhotoCount + "");
            }

            // Checkboxes appear only on real albums in edit mode; the tag is reset on every bind
            // because a recycled view can move to another album.
            if (editMode) {
                if (albumModel.isIconInstance()) {
                    vHolder.checkBox.setVisibility(View.GONE);
                } else {
                    vHolder.checkBox.setVisibility(View.VISIBLE);
                    vHolder.checkBox.setSelected(albumModel.isSelected);
                    vHolder.checkBox.setTag(R.id.tag_first, albumModel);
                }
            } else {
                vHolder.checkBox.setVisibility(View.GONE);
            }


            return convertView;
        }

        /**
         * Caches the looked-up child views so recycled rows skip findViewById.
         */
        private class ViewHolder {
            View albumContainer, albumNew;
            private TextView albumName;
            private TextView pictureNumber;
            private ImageView coverImage;
            private View checkBox;
        }
    }
}
