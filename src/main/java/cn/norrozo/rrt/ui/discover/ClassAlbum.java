/*
 * Shows one class's photo albums in a grid loaded from the server, and lets a user with the class
 * permission select albums and delete them together. The class model from the launching intent
 * sets both the request URL and the permission check. onCreate reads that model, builds the views,
 * shows a progress dialog and then starts the request. The albums list is shared by the adapter,
 * the selection helpers and the delete flow, and each album's isSelected flag is its selection
 * state. Opening an album starts AlbumDetail for a result, and a reported deletion there reloads
 * the grid.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.AlbumAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AlbumModel;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相册首页
 */
public class ClassAlbum extends BaseUMActivity implements AdapterView.OnItemClickListener {
    private RelativeLayout editLayout;
    private TextView editTex;
    private GridView gridView;
    private TextView noData;
    private TextView selectAll;
    public TextView selectedNumber;
    /**
     * Tracks whether edit mode is on; showEditLayout flips it before acting on the new value.
     */
    private boolean isShowEdit;
    /**
     * Tracks the select-all toggle; selectAll reads it and then flips it.
     */
    private boolean isSelectAll;
    /**
     * Replaced by the intent's "classes" list only when both extras are present; otherwise it
     * stays an empty list.
     */
    protected List<ClassFilterResult.ClassFilterModel> filterModels = new ArrayList<>();
    private ClassFilterResult.ClassFilterModel classModel;
    private AlbumAdapter adapter = null;

    /**
     * The adapter is built on this same list instance, so in-place removals followed by
     * notifyDataSetChanged update the grid.
     */
    public List<AlbumModel> albums = new ArrayList<>();

    @Override
    protected void onCreate() {
        setContentView(R.layout.class_album);
        // init must run before initView, which reads classModel for the permission check, and
        // initData must run last because its callback uses gridView and noData.
        init();
        initView();
        RoundDialog.showRoundProcessDialog(this);
        initData();
    }

    private void init() {
        Intent intent = getIntent();
        // Both extras are required; if either is missing, classModel stays null and initData
        // closes the activity without a request.
        if (intent.hasExtra("classes") && intent.hasExtra("model")) {
            filterModels = (List<ClassFilterResult.ClassFilterModel>) intent.getSerializableExtra("classes");
            classModel = (ClassFilterResult.ClassFilterModel) intent.getSerializableExtra("model");
        }
    }

    private void initData() {
        if (classModel == null) {
            finish();
            return;
        }

        HttpRequest request = new HttpRequest(this);
        // The class id is formatted into the album URL, and the reply is parsed into AlbumResult
        // before the callback runs.
        request.get(String.format(UrlConst.GET_Class_Album, "" + classModel.ClassId), AlbumModel.AlbumResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object object) {
                RoundDialog.cancelRoundDialog();
                // A null reply shows the empty-state text instead of the grid.
                if (object == null) {
                    gridView.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                } else {
                    gridView.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    AlbumModel.AlbumResult result = (AlbumModel.AlbumResult) object;

                    // A result code of 1 means success; any other code shows the empty state.
                    if (result.result == 1) {
                        // The list is cleared before filling, so a reload from onActivityResult
                        // replaces the albums instead of appending to them.
                        if (albums != null && albums.size() != 0) {
                            albums.clear();
                        }

                        albums.addAll(result.items);
                        // A new adapter is bound on every successful load.
                        adapter = new AlbumAdapter(ClassAlbum.this, albums);
                        gridView.setAdapter(adapter);
                    } else {
                        gridView.setVisibility(View.GONE);
                        noData.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.class_title);
        title.setText("相册");
        editTex = (TextView) findViewById(R.id.class_add);
        // Outside edit mode the button shows only the delete icon and no text.
        editTex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete_normal, 0, 0, 0);
        editTex.setText("");
        gridView = (GridView) findViewById(R.id.album_list);
        // The transparent selector removes the grid's pressed highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(this);

        editLayout = (RelativeLayout) findViewById(R.id.item_edit);
        editLayout.setVisibility(View.GONE);
        selectAll = (TextView) findViewById(R.id.item_select_all);
        selectedNumber = (TextView) findViewById(R.id.item_checked_num);
        noData = (TextView) findViewById(R.id.album_no_data);

        // These views all go to onClick below, which dispatches by view id.
        findViewById(R.id.class_back).setOnClickListener(this);
        findViewById(R.id.item_delete_ensure).setOnClickListener(this);
        selectAll.setOnClickListener(this);
        editTex.setOnClickListener(this);

        // Without class permission code 6 the edit button is hidden; INVISIBLE keeps its layout
        // space.
        if (classModel != null && !ViewTool.isClassAuthority(classModel.ClassId, 6)) {
            editTex.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_back:
                finish();
                break;
            case R.id.class_add:
                showEditLayout();
                break;
            case R.id.item_delete_ensure:
                deleteAlbum();
                break;
            case R.id.item_select_all:
                selectAll();
                break;
        }
    }

    /**
     * Marks or unmarks every album and updates the label and count; for example, with 5 albums the
     * first press shows "已选(5)".
     */
    private void selectAll() {
        if (!isSelectAll) {
            resetAlbumCheck(true);
            selectAll.setText("全不选");
            selectedNumber.setText("已选(" + albums.size() + ")");
        } else {
            resetAlbumCheck(false);
            selectAll.setText("全选");
            selectedNumber.setText("已选(0)");
        }

        isSelectAll = !isSelectAll;
    }

    private void deleteAlbum() {
        List<String> ids = getCheckedIds();
        if (ids != null && ids.size() > 0) {
            HttpRequest request = new HttpRequest(this);
            // The POST body is built by getParams from the selected ids.
            request.post(UrlConst.POST_Delete_Album, getParams(ids), new RequestResultCallBack() {
                @Override
                public void onResult(int code, Object object) {
                    // A null reply does nothing, and a JSON error shows "删除失败". In both cases
                    // the selection stays as it was.
                    if (object != null) {
                        try {
                            JSONObject result = new JSONObject(object + "");
                            // On result 1 the selected albums are removed locally without
                            // reloading; otherwise the server's msg is shown.
                            if(result.has("result") && result.getInt("result") == 1){
                                // 通知相册列表更新
                                notifyAdapter();
                            } else {
                                Toast.showShortToast(ClassAlbum.this, result.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.showShortToast(ClassAlbum.this, "删除失败");
                        }
                    }
                }
            });

        } else {
            Toast.showShortToast(this, "没有选中任何相册");
        }
    }

    /**
     * Removes selected albums in place. The i-- is needed because remove shifts the next item into
     * slot i. For example, with [A selected, B selected, C], A is removed at 0, i returns to 0, B
     * is removed, and C is kept.
     */
    protected void notifyAdapter() {
        if (albums != null && albums.size() > 0) {
            for (int i = 0; i < albums.size(); i++) {
                if(albums.get(i).isSelected){
                    albums.remove(i);
                    i -- ;
                }
            }
            selectAll.setText("全选");
            selectedNumber.setText("已选(0)");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取被选择的相册ID
     */
    private List<String> getCheckedIds() {
        // Returns null when there are no albums and an empty list when none are selected;
        // deleteAlbum treats both as nothing selected.
        List<String> ids = null;

        if (albums != null && albums.size() > 0) {
            ids = new ArrayList<>();
            for (AlbumModel model : albums) {
                if (model.isSelected) {
                    ids.add(model.AblumId + "");
                }
            }
        }
        return ids;
    }

    /**
     * 将相册的选择状态重置
     */
    private void resetAlbumCheck(boolean flag) {
        if (albums != null && albums.size() > 0) {
            for (AlbumModel model : albums) {
                model.isSelected = flag;
            }
            // The adapter is non-null here because albums is filled only in initData, right before
            // the adapter is created.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取删除Params
     */
    private RequestParams getParams(List<String> ids) {
        RequestParams params = new RequestParams();
        // objectId is added once per id, so ids ["3","7"] produce typeId=1, objectId=3 and
        // objectId=7.
        params.addBodyParameter("typeId", "1");
        for (String id : ids) {
            params.addBodyParameter("objectId", id);
        }

        return params;
    }

    /**
     * 相册编辑状态显示和完成控制
     */
    private void showEditLayout() {
        isShowEdit = !isShowEdit;
        if (isShowEdit) {
            editTex.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            editTex.setText("完成");
            editLayout.setVisibility(View.VISIBLE);
            // The adapter is null until the first successful load, so edit mode can toggle before
            // any albums appear.
            if (adapter != null) {
                adapter.setShowCheckBox(true);
                adapter.notifyDataSetChanged();
            }
        } else {
            editTex.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete_normal, 0, 0, 0);
            editTex.setText("");
            editLayout.setVisibility(View.GONE);
            if (adapter != null) {
                adapter.setShowCheckBox(false);
                adapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AlbumDetail.class);
        // The list id is used directly as the index into albums. Request code 1 is the one
        // onActivityResult checks.
        intent.putExtra("classId", classModel.ClassId);
        intent.putExtra("model", albums.get((int) id));
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from AlbumDetail with RESULT_OK are handled; a true isDelete extra triggers
        // a fresh load.
        if(requestCode == 1 && resultCode == RESULT_OK){
            if(data != null){
                boolean isDelete = data.getBooleanExtra("isDelete",false);
                // 如果有删除相册或者照片，就重新加载数据
                if(isDelete){
                    initData();
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
