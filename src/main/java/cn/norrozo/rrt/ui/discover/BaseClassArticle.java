/*
 * Base screen for class article lists. It inflates class_article and binds the title bar, a
 * pull-to-refresh list, an empty-state text and an edit bar (select-all, checked count, delete)
 * that starts hidden. Only the back button is wired here. Subclasses attach their own handlers to
 * the title, the edit button and the class-filter items through the protected setters.
 * setOnItemClickListener must come before showClassFilter, because the stored listener is handed
 * to each popup only when that popup is built.
 */
package cn.norrozo.rrt.ui.discover;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ClassArticleFilterModel;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.ClassFilterPopup;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级文章基类
 */
public class BaseClassArticle extends Activity implements View.OnClickListener {

    protected TextView classTitle;
    protected TextView editButton;
    protected PullToRefreshListView listView;
    protected TextView noData;
    private RelativeLayout editLayout;
    public TextView checkedNum;
    protected TextView deleteButton;
    public TextView selectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_article);
        MyApplication.context=this;
        initView();
    }

    private void initView() {
        classTitle= (TextView) findViewById(R.id.class_title);
        editButton= (TextView) findViewById(R.id.class_add);
        editLayout= (RelativeLayout) findViewById(R.id.item_edit);
        // The edit bar stays hidden until a subclass calls setEditLayoutVisiable.
        editLayout.setVisibility(View.GONE);
        checkedNum= (TextView) findViewById(R.id.item_checked_num);
        deleteButton= (TextView) findViewById(R.id.item_delete_ensure);
        listView= (PullToRefreshListView) findViewById(R.id.class_article_list);
        noData= (TextView) findViewById(R.id.no_class_article);
        selectAll= (TextView) findViewById(R.id.item_select_all);
        selectAll.setText("全选");
        findViewById(R.id.class_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.class_back:
                finish();
                break;
        }
    }

    // 布局出现和消失设置
    protected void setEditLayoutVisiable(int type) {
        if (editLayout != null) {
            editLayout.setVisibility(type);
        }
    }
    /**
     * Besides setting the bar's visibility, this form also forces the select-all and checked-count
     * views visible.
     */
    protected void setEditLayoutVisiable(int visible, int type) {
        if (editLayout != null) {
            editLayout.setVisibility(visible);
            selectAll.setVisibility(View.VISIBLE);
            checkedNum.setVisibility(View.VISIBLE);
        }
    }

    // 班级列表
    protected List<ClassArticleFilterModel>filterModels=new ArrayList<ClassArticleFilterModel>();
    /**
     * Public checked count; nothing in this class changes it.
     */
    public int checkedNumber = 0;
    protected ClassFilterPopup popup;
    private View.OnClickListener onItemClickListener;

    /**
     * 显示班级选择列表
     */
    protected void showClassFilter(List<String> filterModels) {
        // Each call inflates and builds a new ClassFilterPopup with the given names and the stored
        // item listener.
        View parent = getLayoutInflater().inflate(R.layout.popup_class_filter, null);
        popup = new ClassFilterPopup(parent, filterModels, onItemClickListener, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, R.style.popup_filter);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        if (popup.isShowing()) {
            popup.dismiss();
        } else {
            // The popup is placed below the title bar: visible frame top, plus the title's bottom,
            // plus 10 px. Example: a frame top of 50 and a title bottom of 96 put it at y 156.
            popup.showAtLocation(parent, Gravity.TOP, 0, rect.top
                    + classTitle.getBottom() + 10);
        }
    }

    /**
     * 班级列表选择
     */
    protected void setOnItemClickListener(View.OnClickListener listener){
        // Only popups built after this call receive the listener.
        this.onItemClickListener=listener;
    }

    protected void setOnClickEditListener(View.OnClickListener listener){
        editButton.setOnClickListener(listener);
    }

    protected void setOnClickTitleListener(View.OnClickListener listener){
        classTitle.setOnClickListener(listener);
    }

}
