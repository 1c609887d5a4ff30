/*
 * Shows a checkable list of send targets and returns the ids the user confirms to the caller.
 * Subclasses fill objectTypeList with one map per target, then call notifyAdapter. The select-all
 * button writes the same "isCheck" value into every map and updates both button labels. On
 * confirm, the adapter's checked ids travel under DATA; the subclass hook setResult(Intent) runs
 * before RESULT_OK is set and the screen closes. A non-null reply to REQUEST_MEMBER_CODE is passed
 * back unchanged.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.GroupAdapter;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class BaseChoiceObject extends BaseUMActivity implements View.OnClickListener {

    public static final String OBJECT_ID = "object_id";
    public static final String OBJECT_TYPE = "object_type";
    public static final String NAME = "name";
    public static final String TEACHER_GROUP = "is_teacher_group";
    public static final String DATA = "data";
    public static final int REQUEST_MEMBER_CODE = 32;
    protected final int DEFAULT_VALUE = -1;

    protected MyTitler title;
    protected ListView listView;

    protected TextView noData;
    protected TextView ensure;
    protected TextView selectAll;

    protected UserModel userModel = null;

    protected GroupAdapter adapter = null; //listView的adapter
    /**
     * Value the next select-all tap writes into every item's "isCheck" key. It flips after each
     * tap, so true means the button currently offers "select all".
     */
    protected boolean selectChecked = true;

    /**
     * Shared item list, one map per selectable target. selectAll edits these maps in place and
     * notifyAdapter refreshes the adapter from it.
     */
    protected List<Map<String, Object>> objectTypeList = new ArrayList<Map<String, Object>>();

    @Override
    protected void onCreate() {
        setContentView(R.layout.send_notice_choice_group);
        initView();
    }

    private void initView() {
        title = (MyTitler) findViewById(R.id.title_send_ontice_choice_group);
        title.setOnBackListener(this);
        ensure = (TextView) findViewById(R.id.send_choice_group_ensure);
        selectAll = (TextView) findViewById(R.id.send_choice_group_select_all);
        listView = (ListView) findViewById(R.id.send_choice_group_list);
        noData = (TextView) findViewById(R.id.send_choice_group_no_data);

        findViewById(R.id.send_choice_group_select_all).setOnClickListener(this);
        ensure.setOnClickListener(this);

        userModel = MyApplication.getInstance().getCurrentUser();
        // Binds the adapter to the still-empty list now, so later refreshes only swap data instead
        // of creating a new adapter.
        notifyAdapter(objectTypeList);
    }

    /**
     * 刷新listView
     */
    protected void notifyAdapter(List<Map<String, Object>> list) {
        // Only the first call creates the adapter and hands it the ensure button; later calls
        // replace its list and redraw.
        if (adapter == null) {
            adapter = new GroupAdapter(this, list, ensure);
            listView.setAdapter(adapter);
        } else {
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_choice_group_select_all:
                selectAll();
                break;
            case R.id.send_choice_group_ensure:
                ensureChoiceMembers();
                break;
            default:
                break;
        }
    }

    /**
     * 确定发送对象
     */
    private void ensureChoiceMembers() {
        setResult();
    }

    /**
     * 全选或取消全选
     */
    private void selectAll() {
        List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
        // Example with 3 items and selectChecked true: each map gets isCheck=true, ensure reads
        // 确定(3), the button reads 取消 and the flag becomes false. The next tap sets all three to
        // false and shows 确定(0).
        for (Map<String, Object> map : objectTypeList) {
            map.put("isCheck", selectChecked);
            tempList.add(map);
        }
        // Refills the same list instance rather than assigning a new one, so the list held by
        // other code stays current.
        objectTypeList.clear();
        objectTypeList.addAll(tempList);
        notifyAdapter(objectTypeList);
        if (selectChecked) {
            ensure.setText("确定(" + objectTypeList.size() + ")");
            selectChecked = false;
            selectAll.setText("取消");
        } else {
            selectChecked = true;
            ensure.setText("确定(0)");
            selectAll.setText("全选");
        }
    }

    protected void setResult() {
        // Does nothing until an adapter exists. The ids come from the adapter's checked items, not
        // from objectTypeList.
        if (adapter != null) {
            List<String> ids = adapter.getCheckedIds();
            if (ids != null && ids.size() != 0) {
                Intent intent = new Intent(this, SendNotice.class);
                // The adapter's list must be a Serializable implementation for this cast to
                // succeed.
                intent.putExtra(DATA, (Serializable) ids);
                // The subclass hook runs first so it can add its own extras to the same intent
                // before it is returned with RESULT_OK.
                setResult(intent);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.showShortToast(this, "请至少选择一个发送对象");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards any non-null reply to REQUEST_MEMBER_CODE, whatever its resultCode, and closes
        // this screen as well.
        if (requestCode == REQUEST_MEMBER_CODE && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * hide or show no data text
     */
    protected void showHideNoData(boolean isShow) {
        // true shows only the empty-state text; false shows only the list.
        if (isShow) {
            noData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets a subclass add extras to the result intent before it is set.
     */
    protected abstract void setResult(Intent intent);
}
