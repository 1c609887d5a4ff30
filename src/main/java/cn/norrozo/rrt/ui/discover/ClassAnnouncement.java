/*
 * Lists a class's announcements in a pull-to-refresh list with paging, and adds a delete mode with
 * select-all and batch deletion. It is built on BaseClassArticle's shared views: the title, edit,
 * delete and select-all buttons, the checked count, the no-data view and the list. The page index
 * and page size go into the request URL; a refresh resets the index to 1 and clears the list
 * before appending, and load-more increments the index and appends. Selection lives in each
 * model's isSelected flag. getDeleteIds joins the selected ArchiveIds for the delete request, and
 * updateList drops those items after a successful delete.
 */
package cn.norrozo.rrt.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.AnnouncementAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AnnouncementModel;
import cn.norrozo.rrt.data.bean.ClassFilterResult;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告列表
 */
public class ClassAnnouncement extends BaseClassArticle {

    /**
     * Sent in the URL and also given to listView for its paging decisions.
     */
    private int pageSize = 20;
    /**
     * One-based page number; initData's callback clears the list only when it is 1.
     */
    private int index = 1;
    /**
     * True while delete mode is on; it controls checkbox visibility in every adapter created here.
     */
    private boolean isDeleteClicked = false;
    /**
     * False means the next changeSelectState call selects all; that method flips it after each
     * call.
     */
    private boolean isSelectAllClicked = false;

    private AnnouncementAdapter adapter = null;

    public List<AnnouncementModel> announcements = new ArrayList<>();
    private ClassFilterResult.ClassFilterModel classModel = null;

    private View.OnClickListener onClickDelete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteAnnouncement();
        }
    };

    private View.OnClickListener onClickSelectAll = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeSelectState();
        }
    };


    private View.OnClickListener onClickEdit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeEditState();
        }
    };

    private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // A refresh goes back to page 1 without the progress dialog, so the callback replaces
            // the list.
            index = 1;
            initData(false);
        }
    };

    private PullToRefreshListView.OnLoadListener onLoadListener = new PullToRefreshListView.OnLoadListener() {
        @Override
        public void onLoad() {
            // The page is incremented before the request, so the callback appends the next page.
            index++;
            initData(false);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classTitle.setText("所有公告");

        deleteButton.setOnClickListener(onClickDelete);
        selectAll.setOnClickListener(onClickSelectAll);
        listView.setOnRefreshListener(onRefreshListener);
        listView.setOnLoadListener(onLoadListener);
        adapter = new AnnouncementAdapter(this, announcements);
        // Checkboxes stay hidden until delete mode is entered.
        adapter.setCheckVisiable(isDeleteClicked);
        listView.setAdapter(adapter);
        listView.setPageSize(pageSize);
        setOnClickEditListener(onClickEdit);
        editButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_icon_delete, 0, 0, 0);

        // The first load shows the progress dialog only when the intent carries a class model.
        if (getIntent().hasExtra("model")) {
            classModel = (ClassFilterResult.ClassFilterModel) getIntent().getSerializableExtra("model");
            initData(true);
        }

        // With class permission code 8, the edit button's text and icon are both cleared.
        if (ViewTool.isClassAuthority(classModel.ClassId, 8)) {
            editButton.setText("");
            editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks reporting id -1 are ignored; any other id indexes announcements directly.
                if (id != -1) {
                    Intent intent = new Intent(ClassAnnouncement.this, AnnouncementDetail.class);
                    intent.putExtra("announcement", announcements.get((int) id));
                    startActivity(intent);
                }
            }
        });

    }

    protected void deleteAnnouncement() {
        // A null result means getDeleteIds has already shown a toast.
        String id = getDeleteIds();
        if (id != null) {
            HttpRequest request = new HttpRequest(this);
            // The comma-joined ids go into the URL. A null result class passes the raw reply,
            // which is parsed here as JSON.
            request.get(String.format(UrlConst.GET_Delete_Articles, id), null, new RequestResultCallBack() {
                @Override
                public void onResult(int code, Object object) {
                    if (object == null) {
                        Toast.showShortToast(ClassAnnouncement.this, "删除失败");
                    } else {
                        try {
                            JSONObject json = new JSONObject(object + "");
                            // On success the selected rows are removed locally instead of
                            // reloading.
                            if (json.getInt("result") == 1) {
                                Toast.showShortToast(ClassAnnouncement.this, "删除成功");
                                updateList();
                            } else {
                                Toast.showShortToast(ClassAnnouncement.this, "删除失败");
                            }
                        } catch (JSONException e) {
                            Toast.showShortToast(ClassAnnouncement.this, "删除错误");
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取被选中的列表id，如果为空返回null
     */
    private String getDeleteIds() {
        // Joins the selected ids with commas; for example, ArchiveIds 4 and 9 give "4,9".
        String ids = "";

        if (announcements == null || announcements.size() == 0) {
            Toast.showShortToast(this, "没有公告可删除");
            ids = null;
        } else {
            // This local counter shadows the page field and only marks the first selected id,
            // which gets no leading comma.
            int index = 0;
            for (AnnouncementModel model : announcements) {
                if (model.isSelected) {
                    if (index == 0) {
                        ids = "" + model.ArchiveId;
                    } else {
                        ids = ids + "," + model.ArchiveId;
                    }
                    index++;
                }
            }
            // If nothing was selected, ids is still empty, so the same toast is shown and null is
            // returned.
            if ("".equals(ids)) {
                Toast.showShortToast(this, "没有公告可删除");
                ids = null;
            }
        }

        return ids;
    }


    /**
     * 删除成功之后的启动刷新数据
     */
    protected void updateList() {
        // Unselected items are copied out and the same list instance is refilled, so the adapter
        // keeps its backing list.
        List<AnnouncementModel> temp = new ArrayList<>();

        for (AnnouncementModel model : announcements) {
            if (!model.isSelected) {
                temp.add(model);
            }
        }
        announcements.clear();
        announcements.addAll(temp);
        adapter.notifyDataSetChanged();

        // checkedNumber belongs to the base class and is reset together with the count label.
        checkedNumber = 0;
        checkedNum.setText("已选(0)");
    }

    /**
     * 将所有列表数据选中状态重置
     */
    private void resetSelected(boolean flag) {
        // Sets every item's flag. It creates the adapter if none exists and reapplies the current
        // delete-mode checkbox visibility.
        List<AnnouncementModel> temp = new ArrayList<>();
        for (AnnouncementModel model : announcements) {
            model.isSelected = flag;
            temp.add(model);
        }
        announcements.clear();
        announcements.addAll(temp);
        if (adapter == null) {
            adapter = new AnnouncementAdapter(ClassAnnouncement.this, announcements);
            listView.setAdapter(adapter);
        }
        adapter.setCheckVisiable(isDeleteClicked);
        adapter.notifyDataSetChanged();
    }

    protected void changeEditState() {
        if (!isDeleteClicked) {
            // On entering delete mode, setting isSelectAllClicked to true makes changeSelectState
            // clear every selection and flip the flag to false. A new adapter then shows
            // checkboxes after isDeleteClicked is flipped inline.
            setEditLayoutVisiable(View.VISIBLE, View.VISIBLE);
            editButton.setText("完成");
            isSelectAllClicked = true;
            changeSelectState();
            editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            adapter = new AnnouncementAdapter(ClassAnnouncement.this, announcements);
            adapter.setCheckVisiable(isDeleteClicked = !isDeleteClicked);
            listView.setAdapter(adapter);
        } else {
            // On leaving delete mode, changeSelectState runs with the flag false and marks every
            // item. resetSelected(false) then clears them, so items leave edit mode unselected
            // while isSelectAllClicked ends as true.
            isDeleteClicked = isSelectAllClicked = false;
            changeSelectState();
            resetSelected(false);
            setEditLayoutVisiable(View.GONE);
            checkedNumber = 0;
            editButton.setText("");
            editButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_icon_delete, 0, 0, 0);
        }
    }

    protected void changeSelectState() {
        // When the flag is false every item is selected and the count shows the list size, for
        // example "已选(12)" for 12 announcements.
        if (!isSelectAllClicked) {
            selectAll.setText("全不选");
            resetSelected(true);
            if (announcements != null && announcements.size() > 0) {
                checkedNum.setText("已选(" + announcements.size() + ")");
            } else {
                checkedNum.setText("已选(0)");

            }
        } else {
            selectAll.setText("全选");
            resetSelected(false);
            checkedNum.setText("已选(0)");

        }
        isSelectAllClicked = !isSelectAllClicked;
    }

    /**
     * flag is true only for the first load, and it controls whether the progress dialog is shown
     * and dismissed.
     */
    private void initData(boolean flag) {
        if (flag) {
            RoundDialog.showRoundProcessDialog(this);
        }
        HttpRequest request = new HttpRequest(this);
        request.get(String.format(UrlConst.GET_Class_Announcement, "" + classModel.ClassId, "" + pageSize, "" + index),
                AnnouncementModel.AnnouncementResult.class, new RequestResultCallBack() {
                    @Override
                    public void onResult(int code, Object object) {
                        // The load-more footer is reset whatever the reply is.
                        listView.onLoadComplete();
                        // On page 1 in delete mode, changeSelectState runs with the flag true,
                        // which clears selection and resets the label before the list is emptied
                        // for the new items.
                        if (index == 1) {
                            if (isDeleteClicked) {
                                isSelectAllClicked = true;
                                changeSelectState();
                            }
                            announcements.clear();
                            listView.onRefreshComplete();
                        } else {
                            // A later page brings unselected items, so the toggle returns to "全选".
                            isSelectAllClicked = false;
                            selectAll.setText("全选");
                        }
                        if (object == null) {
                            if (flag) {
                                RoundDialog.cancelRoundDialog();
                            }
                            // A null reply shows the empty state only when nothing is loaded yet,
                            // so a failed later page keeps the current items.
                            if (announcements == null || announcements.size() <= 0) {
                                noData.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                editButton.setVisibility(View.GONE);
                            }
                        } else {
                            editButton.setVisibility(View.VISIBLE);
                            AnnouncementModel.AnnouncementResult result = (AnnouncementModel.AnnouncementResult) object;
                            // New items are appended only when result is 1 and count is positive.
                            // setResultSize passes the server count, or 0, so the list can decide
                            // whether more can load.
                            if (result.result == 1 && result.count > 0) {
                                announcements.addAll(result.items);
                                if (adapter == null) {
                                    adapter = new AnnouncementAdapter(ClassAnnouncement.this, announcements);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                listView.setResultSize(result.count);
                            } else {
                                listView.setResultSize(0);
                            }
                            if (flag) {
                                RoundDialog.cancelRoundDialog();
                            }
                        }
                    }
                });
    }
}
