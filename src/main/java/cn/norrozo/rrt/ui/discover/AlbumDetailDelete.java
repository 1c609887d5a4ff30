/*
 * Edit mode for a class album. It shows the month-grouped photos handed over by AlbumDetail,
 * deletes the selected ones on the server after confirmation, and returns the updated list. The
 * incoming list and page index fill the view without a first request. Later load-more, refresh and
 * post-delete reloads use the same paging and month merge as AlbumDetail. A successful delete sets
 * isDelete and reloads from page 1. successDelete, reached from the title, the done button or the
 * back key, refuses to leave while a delete runs; otherwise it returns the list and index when
 * something was deleted.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.AlbumDetailAdpter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AlbumModel;
import cn.norrozo.rrt.data.bean.AlbumPictureModel;
import cn.norrozo.rrt.data.bean.ResultModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.dialog.DeleteAlertDialog;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册详情界面
 */
public class AlbumDetailDelete extends BaseUMActivity {
    private MyTitler titler;
    private PullToRefreshListView listView;
    private AlbumDetailAdpter adapter = null;
    private AlbumModel albumModel = null;
    public List<AlbumPictureModel.AlbumPictureData> detalDatas = new ArrayList<AlbumPictureModel.AlbumPictureData>();
    /**
     * Extra key under which the edited list is returned; AlbumDetail reads the same "album_detail"
     * key.
     */
    public static final String INTENT_PARAMS_ALBUM_DETAIL = "album_detail";

    public TextView selectNumber;
    private TextView editText;
    private RelativeLayout editLayout;//编辑框
    private int pageSize = 20;
    private int index = 1;
    /**
     * Set after a successful server delete, and makes successDelete return the list to the caller.
     */
    public boolean isDelete = false;

    private int totalCount;//图片总数
    /**
     * True from sending the delete request until its callback finishes, and blocks leaving the
     * screen meanwhile.
     */
    private boolean isDeleteing = false;

    @Override
    protected void onCreate() {
        setContentView(R.layout.album_detail);
        init();
        initView();
    }

    private void init() {
        Intent intent = getIntent();
        // The list comes from the intent, and the loop counts every photo across all month groups.
        detalDatas = (List<AlbumPictureModel.AlbumPictureData>) intent.getSerializableExtra("album_detail");
        for (AlbumPictureModel.AlbumPictureData albumPictureData : detalDatas) {
            totalCount += albumPictureData.List.size();
        }
        index = intent.getIntExtra("index", 1);
        // The count of the last loaded page. So 45 photos on page 3 with a page size of 20
        // give 45 - 20 * 2 = 5.
        totalCount = totalCount - pageSize * (index - 1);
        albumModel = (AlbumModel) intent.getSerializableExtra("model");
    }

    /**
     * 初始化请求数据
     */
    private void initData(String albumId) {
        // Unlike AlbumDetail, a null response leaves the list untouched, result -1 clears it, and
        // any other code changes nothing.
        HttpRequest request = new HttpRequest(this);
        request.get(String.format(UrlConst.GET_Album_Detail, albumId, "" + pageSize, "" + index), AlbumPictureModel.AlbumPictureResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int flag, Object object) {
                if (index == 1) {
                    listView.onRefreshComplete();
                }
                listView.onLoadComplete();
                if (object != null) {
                    AlbumPictureModel.AlbumPictureResult result = (AlbumPictureModel.AlbumPictureResult) object;
                    if (result.result == 1) {
                        if (result.count > 0) {
                            if (index == 1) {
                                // The first page replaces the data. This is how a reload after a
                                // delete drops the removed photos.
                                detalDatas.clear();
                            }
                            // A returned month group that matches an existing one by
                            // DateUtil.isNowYearMonth is folded into it. The groups are removed
                            // after the loop so result.items is not changed while it is iterated.
                            List<AlbumPictureModel.AlbumPictureData> removeAlbumData = new ArrayList<AlbumPictureModel.AlbumPictureData>();
                            //分组合并
                            for (AlbumPictureModel.AlbumPictureData resultAlbumData : result.items) {
                                for (AlbumPictureModel.AlbumPictureData albumData : detalDatas) {
                                    if (DateUtil.isNowYearMonth(albumData.Month, resultAlbumData.Month)) {
                                        albumData.List.addAll(resultAlbumData.List);
                                        removeAlbumData.add(resultAlbumData);
                                        break;
                                    }
                                }
                            }
                            result.items.removeAll(removeAlbumData);
                            if (result.items != null && result.items.size() != 0) {
                                detalDatas.addAll(result.items);
                            }
                        }
                        listView.setResultSize(result.count);
                        showAdapter();
                    } else if (result.result == -1) {
                        listView.setResultSize(0);
                        // Result -1 empties the shown list and sets size 0.
                        detalDatas.clear();
                        showAdapter();
                    }
                }
            }
        });
    }

    /**
     * 展示适配器
     */
    private void showAdapter() {
        if (adapter == null) {
            adapter = new AlbumDetailAdpter(this, detalDatas, true);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(detalDatas);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 初始化控件
     */
    private void initView() {
        titler = (MyTitler) findViewById(R.id.title_album_detail);
        titler.setTextViewText("详情");
        titler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successDelete();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.album_detail_list);
        listView.onLoadComplete();
        listView.setOnLoadListener(onLoadListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setPageSize(pageSize);
        listView.setLoadEnable(true);
        showAdapter();
        // No request runs at start, so the list's result size is seeded from the computed count of
        // the last loaded page.
        listView.setResultSize(totalCount);
        selectNumber = (TextView) findViewById(R.id.item_checked_num);
        editText = (TextView) findViewById(R.id.edit_album_detail);
        editLayout = (RelativeLayout) findViewById(R.id.item_edit);
        editLayout.setVisibility(View.VISIBLE);
        // The edit bar appears at once with the "完成" label, and upload is hidden because this
        // screen only deletes.
        showEditLayout();
        findViewById(R.id.album_detail_click_upload).setVisibility(View.GONE);
        findViewById(R.id.item_delete_ensure).setOnClickListener(this);
        editText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_album_detail) {
            successDelete();
        } else if (id == R.id.item_delete_ensure) {
            deleteDialog();
        }
    }

    /**
     * 删除提示用户
     */
    private void deleteDialog() {
        // The dialog opens only when at least one photo is selected, and its message includes the
        // selected count.
        final List<String> checkIds = getCheckIds();
        if (checkIds == null || checkIds.size() == 0) {
            Toast.showLongToast(this, "没有选中任何图片");
        } else {
            DeleteAlertDialog deleteAlertDialog = new DeleteAlertDialog(this);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // The dialog takes 80% of the screen width; for example, 1080 pixels gives 864.
            deleteAlertDialog.setWidth((int) (dm.widthPixels * 0.8));
            deleteAlertDialog.setTitle("删除照片");
            deleteAlertDialog.setContent("您确定要删除" + checkIds.size() + "照片？");
            deleteAlertDialog.setOnDeleteListener(new DeleteAlertDialog.OnDeleteListener() {

                @Override
                public void onDeleteListener() {
                    deleteAlbumPictures(checkIds);

                }
            });
            deleteAlertDialog.showDialog();
        }
    }


    /**
     * 加载更多
     */
    private PullToRefreshListView.OnLoadListener onLoadListener = new PullToRefreshListView.OnLoadListener() {
        @Override
        public void onLoad() {
            index++;
            // albumModel is read from the intent in init and must be present before any paging
            // request.
            initData("" + albumModel.AblumId);
        }
    };

    /**
     * 刷新
     */
    private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            index = 1;
            initData("" + albumModel.AblumId);
        }
    };

    /**
     * 编辑完成后需要更改的界面
     */
    private void successDelete() {
        // While a delete is in flight the screen stays open and shows a wait message.
        if (isDeleteing) {
            Toast.showLongToast(this, "正在删除相片,请稍候操作");
        } else {
            if (isDelete) {
                Intent intent = new Intent();
                // The list is cast to ArrayList so it can travel as a Serializable extra, together
                // with the current page index.
                intent.putExtra(INTENT_PARAMS_ALBUM_DETAIL, (ArrayList<AlbumPictureModel.AlbumPictureData>) detalDatas);
                intent.putExtra("index", index);
                setResult(RESULT_OK, intent);
            }
            finish();
        }

    }

    /**
     * 删除照片
     */
    private void deleteAlbumPictures(List<String> checkIds) {
        // The flag is raised before the POST and lowered at the end of the callback, whatever the
        // outcome.
        isDeleteing = true;
        HttpRequest request = new HttpRequest(this);
        request.post(UrlConst.POST_Delete_Album, getParams(checkIds), new RequestResultCallBack() {
            @Override
            public void onResult(int flag, Object object) {
                if (object != null) {
                    try {
                        // The response is a raw JSON string parsed into ResultModel. Parse errors
                        // are caught and shown as a failed delete.
                        ResultModel resultModel = JasonParsons.parseToObject((String) object, ResultModel.class);
                        if (resultModel.result == 1) {//删除成功
                            Toast.showShortToast(AlbumDetailDelete.this, "删除成功");
                            isDelete = true;
                            // Paging restarts at 1 because the removed photos shift every later
                            // page.
                            index = 1;
                            initData("" + albumModel.AblumId);
                        } else {
                            Toast.showShortToast(AlbumDetailDelete.this, "删除失败");
                        }
                    } catch (Exception e) {
                        Toast.showShortToast(AlbumDetailDelete.this, "删除失败");
                        e.printStackTrace();
                    }
                } else {
                    Toast.showShortToast(AlbumDetailDelete.this, "删除失败");
                }
                isDeleteing = false;
            }
        });
    }


    /**
     * 得到参数
     *
     * @param checkIds
     * @return
     */
    private RequestParams getParams(List<String> checkIds) {
        // Sends one typeId field plus one objectId field per selected photo. For example, three
        // selected photos give three objectId values.
        RequestParams params = new RequestParams();
        params.addBodyParameter("typeId", "2");
        for (String checkId : checkIds) {
            params.addBodyParameter("objectId", checkId);
        }
        return params;
    }

    /**
     * 获取选中图片的id
     *
     * @return
     */
    private List<String> getCheckIds() {
        // Returns null only when there is no list, and an empty list when nothing is selected;
        // deleteDialog treats both the same way.
        if (detalDatas == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        for (AlbumPictureModel.AlbumPictureData model : detalDatas) {
            for (AlbumPictureModel picture : model.List) {
                if (picture.isSelected) {
                    list.add("" + picture.PhotoId);
                }
            }
        }
        return list;
    }

    /**
     * 显示编辑框
     */
    private void showEditLayout() {
        editLayout.setVisibility(View.VISIBLE);
        editText.setText("完成");
        // Clears the edit label's drawables on all four sides so only the text shows.
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // successDelete decides whether to finish, so the back key is consumed here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            successDelete();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
