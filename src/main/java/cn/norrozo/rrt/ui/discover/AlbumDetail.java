/*
 * Shows one class album's photos grouped by month in a pull-to-refresh list, loading them page by
 * page from the server. The album model and class id come from the launching intent. The shared
 * page counter index drives each request: it is reset to 1 on refresh or after an upload, and
 * incremented on load-more. Each page's month groups merge into detalDatas, which the adapter
 * shows and which is handed to AlbumDetailDelete for editing. The edited list and page index come
 * back through onActivityResult, and once something was deleted, leaving the screen reports
 * RESULT_OK with isDelete to the caller.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.AlbumDetailAdpter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AlbumModel;
import cn.norrozo.rrt.data.bean.AlbumPictureModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.desk.UploadPic;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DateUtil;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetail extends BaseUMActivity {

    private MyTitler titler;
    private PullToRefreshListView listView;
    private AlbumDetailAdpter adapter = null;
    private AlbumModel albumModel = null;
    /**
     * Month groups loaded so far, each holding its own photo list. Page responses merge into it,
     * and the list returned from the delete screen replaces it outright.
     */
    public List<AlbumPictureModel.AlbumPictureData> detalDatas = new ArrayList<AlbumPictureModel.AlbumPictureData>();

    private TextView selectAll;
    public TextView selectNumber;
    private TextView editText;
    private RelativeLayout editLayout;//编辑框
    /**
     * Read from the intent with default 0, then checked against authority codes 6 and 7 to hide
     * the edit and upload buttons.
     */
    private long classId;
    private final int REQUEST_UPLOAD_PIC = 10;
    public  static final int REQUEST_DELETE=1;
    private int pageSize = 20;
    /**
     * One-based page number sent with each request. Value 1 marks a first page, which clears the
     * data and ends the refresh animation.
     */
    private int index = 1;
    /**
     * Becomes true once the delete screen returns data, and makes setResult report RESULT_OK when
     * this screen is left.
     */
    private boolean isDelete = false;

    @Override
    protected void onCreate() {
        // init must run before initView because the authority checks need classId. initView must
        // run before initData because the request callback uses listView.
        setContentView(R.layout.album_detail);
        init();
        initView();
        RoundDialog.showRoundProcessDialog(this);
        initData();
    }

    private void init() {
        Intent intent = getIntent();
        classId = intent.getLongExtra("classId", 0);
        if (intent.hasExtra("model")) {
            albumModel = (AlbumModel) intent.getSerializableExtra("model");
        }
    }

    /**
     * 初始化请求数据
     */
    private void initData() {
        // Without an album model no request is sent. The dialog is cancelled and the list is marked load-complete.
        if (albumModel == null) {
            RoundDialog.cancelRoundDialog();
            listView.onLoadComplete();
        } else {
            initData("" + albumModel.AblumId);
        }
    }

    /**
     * Requests one page by formatting GET_Album_Detail with the album id, the page size and the
     * page index. The dialog is cancelled and the list's loading state is ended on every response.
     */
    private void initData(String albumId) {
        HttpRequest request = new HttpRequest(this);
        request.get(String.format(UrlConst.GET_Album_Detail, albumId, "" + pageSize, "" + index), AlbumPictureModel.AlbumPictureResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int flag, Object object) {
                RoundDialog.cancelRoundDialog();
                if (index == 1) {
                    listView.onRefreshComplete();
                }
                listView.onLoadComplete();
                // A null object gives a result size of 0 and leaves the shown data unchanged.
                if (object == null) {
                    listView.setResultSize(0);
                } else {
                    AlbumPictureModel.AlbumPictureResult result = (AlbumPictureModel.AlbumPictureResult) object;
                    if (result.result == 1) {
                        if (result.count > 0) {
                            if (index == 1) {
                                detalDatas.clear();
                            }
                             // A returned group whose month matches an existing group per
                             // DateUtil.isNowYearMonth has its photos appended there, so a month
                             // split across a page boundary stays one group. For example, page 1
                             // ending with March and page 2 starting with March yield a single
                             // March group. Matched groups are collected here and removed after
                             // the loop, so result.items is not changed while it is iterated.
                             List<AlbumPictureModel.AlbumPictureData> removeAlbumData=new ArrayList<AlbumPictureModel.AlbumPictureData>();
                              //分组合并
                                    for(AlbumPictureModel.AlbumPictureData  resultAlbumData: result.items){
                                        for(AlbumPictureModel.AlbumPictureData  albumData: detalDatas){
                                            if(DateUtil.isNowYearMonth(albumData.Month,resultAlbumData.Month)){
                                                   albumData.List.addAll(resultAlbumData.List);
                                                   removeAlbumData.add(resultAlbumData);
                                                   break;
                                            }
                                        }
                                    }
                            result.items.removeAll(removeAlbumData);
                            //剩余的分组追加到列表
                            if(result.items!=null&&result.items.size()!=0){
                                detalDatas.addAll(result.items);
                            }
                        }
                        // The server count reaches the list even when it is 0 and nothing was
                        // merged.
                        listView.setResultSize(result.count);
                        showAdapter();
                    } else {
                        // Any result code other than 1 sets size 0 without refreshing the adapter,
                        // so the old rows stay on screen.
                        listView.setResultSize(0);
                    }
                }
            }
        });
    }

    /**
     * 展示适配器
     */
    private void showAdapter() {
        // The adapter is built once. Later calls hand it the current list reference, which matters
        // because onActivityResult can replace detalDatas with a new list.
        if (adapter == null) {
            adapter = new AlbumDetailAdpter(this, detalDatas);
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(AlbumDetail.this, ClassImageShow.class);
                    // The viewer receives every month group plus the clicked position and row id,
                    // not just one photo.
                    intent.putExtra("images", (ArrayList<AlbumPictureModel.AlbumPictureData>) detalDatas);
                    intent.putExtra("index", position);
                    intent.putExtra("position", id);
                    startActivity(intent);
                }
            });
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
        // The title's back action reports any deletion before finishing, as the back key does.
        titler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.album_detail_list);
        listView.onLoadComplete();
        listView.setOnLoadListener(onLoadListener);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setPageSize(pageSize);
        // Called with the still-empty list, so the list view has an adapter before the first
        // response arrives.
        listView.setLoadEnable(true);
        listView.setNoData("暂无相片!");

        selectAll = (TextView) findViewById(R.id.item_select_all);
        selectNumber = (TextView) findViewById(R.id.item_checked_num);
        editText = (TextView) findViewById(R.id.edit_album_detail);
        editLayout = (RelativeLayout) findViewById(R.id.item_edit);
        editLayout.setVisibility(View.GONE);

        findViewById(R.id.album_detail_click_upload).setOnClickListener(this);
        findViewById(R.id.item_delete_ensure).setOnClickListener(this);
        editText.setOnClickListener(this);
        selectAll.setOnClickListener(this);
        // Authority code 6 gates the edit entry and code 7 gates the upload button for this class.
        if (!ViewTool.isClassAuthority(classId, 6)) {
            editText.setVisibility(View.GONE);
        }
        if (!ViewTool.isClassAuthority(classId, 7)) {
            findViewById(R.id.album_detail_click_upload).setVisibility(View.GONE);
        }
        showAdapter();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.album_detail_click_upload) {
            startToUploadPicture();
        } else if (id == R.id.edit_album_detail) {
            showEditLayout();
        }
    }



    /**
     * 显示编辑功能
     */
    private void showEditLayout() {
        // The current list, album and page index are passed so the delete screen can show the same
        // rows and keep paging from the same page.
        Intent intent = new Intent(this, AlbumDetailDelete.class);
        intent.putExtra("album_detail", (ArrayList<AlbumPictureModel.AlbumPictureData>) detalDatas);
        intent.putExtra("model", albumModel);
        intent.putExtra("index", index);
        startActivityForResult(intent, REQUEST_DELETE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The delete screen sets a result only after a deletion. Otherwise data is null and this
        // screen keeps its own list and index.
        if (requestCode == REQUEST_DELETE && data != null) {
            isDelete = true;
            detalDatas = (List<AlbumPictureModel.AlbumPictureData>) data.getSerializableExtra("album_detail");
            index = data.getIntExtra("index", 1);
            showAdapter();
        }else if(requestCode == REQUEST_UPLOAD_PIC){
            index = 1;
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片
     */
    private void startToUploadPicture() {
        Intent intent = new Intent(this, UploadPic.class);
        intent.putExtra("classId", classId);
        startActivityForResult(intent, REQUEST_UPLOAD_PIC);
    }

    /**
     * 加载更多
     */
    private PullToRefreshListView.OnLoadListener onLoadListener = new PullToRefreshListView.OnLoadListener() {
        @Override
        public void onLoad() {
            // The page number is advanced before the request, so page 2 is fetched after page 1.
            index++;
            initData();
        }
    };

    /**
     * 刷新
     */
    private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            index = 1;
            initData();
        }
    };



    /**
     * 编辑完成后需要更改的界面
     */
    private void setResult() {
        // Without a deletion no result is set, and the caller gets the default cancelled result.
        if (isDelete) {
            Intent intent = new Intent();
            intent.putExtra("isDelete", isDelete);
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press reports; the call then falls through to super, which handles
        // the back key as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }
}
