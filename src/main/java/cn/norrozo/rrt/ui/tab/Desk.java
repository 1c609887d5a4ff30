/*
 * Shows the application desk as two icon grids: a draggable grid over functionList and a plain
 * grid of frequently used icons over deskNormalIcons, both filled from MyApplication. A click in
 * either grid passes the icon's iconId to DeskIconHandle. A drag in the draggable grid ends in
 * notifyItemData. That method puts the dragged icon into the frequent list at the drop slot and
 * moves the displaced icon to the front of the function list. It then stores both lists on
 * MyApplication, refreshes both adapters and the own tab, and saves the pair as JSON through
 * SharedPreferences. onResume reloads the lists when both are empty.
 */
package cn.norrozo.rrt.ui.tab;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.norrozo.rrt.adapter.DeskAdapter;
import cn.norrozo.rrt.data.bean.BaseImageText;
import cn.norrozo.rrt.data.bean.BaseImageTextResult;
import cn.norrozo.rrt.interfaces.DragItemMoveChangeListener;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.DragGridView;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class Desk extends Fragment {
    public static final int REQUEST_BUY_SERVICE_CODE = 32;
    public static final int TRIAL_MEMBER = 0;
    public static final int FULL_MEMBER = 1;

    private View deskView;
    /**
     * The adapters are built on these two list instances, so they are always cleared and refilled
     * in place, never reassigned; a new list would leave a grid showing stale data.
     */
    private List<BaseImageText> functionList = new ArrayList<BaseImageText>();
    private List<BaseImageText> deskNormalIcons = new ArrayList<BaseImageText>();
    public  DragGridView gridView;
    private GridView normalView;
    private DeskAdapter deskAdapter;
    private DeskAdapter deskNormalIconsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        deskView = inflater.inflate(R.layout.main_tab_desk, container, false);
        // Clearing first keeps a recreated view from duplicating icons still held by this
        // fragment's lists.
        functionList.clear();
        deskNormalIcons.clear();
        functionList.addAll(MyApplication.getInstance().getDeskIcons());
        deskNormalIcons.addAll(MyApplication.getInstance().getDeskNormalIcons());
        // With no frequent icons, TabMain is asked to set them up; the lists here are not refilled
        // by this call, and onResume refills them only when both are still empty.
        if (deskNormalIcons == null || deskNormalIcons.size() <= 0) {
            ((TabMain) getActivity()).initDeslIcons();
        }
        initUI();
        return deskView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity() != null) {
            MobclickAgent.onPause(getActivity());
        }
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when both lists are empty, e.g. after TabMain has initialised the icons
        // since the view was built; the refill happens in place so the existing adapters see it.
        if ((functionList == null || functionList.size() <= 0 ) && (deskNormalIcons == null || deskNormalIcons.size() <= 0 )) {
            functionList.clear();
            deskNormalIcons.clear();
            functionList.addAll(MyApplication.getInstance().getDeskIcons());
            deskNormalIcons.addAll(MyApplication.getInstance().getDeskNormalIcons());
            if ( deskAdapter != null ) {
                deskAdapter.notifyDataSetChanged();
            }
            if ( deskNormalIconsAdapter != null ) {
                deskNormalIconsAdapter.notifyDataSetChanged();
            }
        }
        if (getActivity() != null) {
            MobclickAgent.onResume(getActivity());
        }
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    private void initUI() {
        MyTitler myTitler = (MyTitler) deskView.findViewById(R.id.mytitle_desk);
        myTitler.setTextViewText("应用");
        myTitler.setHideBack();
        initGridview();
    }

    private void initGridview() {
        gridView = (DragGridView) deskView.findViewById(R.id.gridview);
        normalView = (GridView) deskView.findViewById(R.id.gridview_normal);
        deskAdapter = new DeskAdapter(functionList, LayoutInflater.from(getActivity()), true);
        gridView.setAdapter(deskAdapter);

        // The same adapter class serves both grids; the drag grid gets true and this grid gets
        // false as the third argument.
        deskNormalIconsAdapter = new DeskAdapter(deskNormalIcons, LayoutInflater.from(getActivity()), false);
        normalView.setAdapter(deskNormalIconsAdapter);

        gridView.setItemMoveChangeListener(new DragItemMoveChangeListener() {
            @Override
            public void onItemMoveChanged(int position, BaseImageText text) {
                notifyItemData(position, text);
            }
        });
        gridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.e("onFocusChanged", "DragGridView");
            }
        });

        normalView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the icon up by the row id argument, not by position.
                BaseImageText baseImageText = deskNormalIcons.get((int) id);
                int iconId = baseImageText.iconId;
                DeskIconHandle.handleItemClick(getActivity(), iconId);
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                BaseImageText baseImageText = functionList.get((int) itemId);
                int iconId = baseImageText.iconId;
                DeskIconHandle.handleItemClick(getActivity(), iconId);
            }
        });
    }

    /**
     * Worked example: frequent [A,B,C], functions [D,E,F], E dropped at 1 gives frequent [A,E,C]
     * and functions [B,D,F]. A position past the end is clamped to the last slot (5 with three
     * icons becomes 2), and a negative one becomes 0.
     */
    protected void notifyItemData(int position, BaseImageText baseImageText) {
        BaseImageTextResult result = new BaseImageTextResult();
        if (position >= deskNormalIcons.size()) {
            position = deskNormalIcons.size() - 1;
        }
        if (position < 0) {
            position = 0;
        }
        BaseImageText newText = deskNormalIcons.get(position);
        deskNormalIcons.set(position, baseImageText);
        MyApplication.getInstance().setDeskNormalIcons(deskNormalIcons);

        List<BaseImageText> temp = new ArrayList<BaseImageText>();
        temp.add(newText);
        // Skips both the displaced and the dropped icon by iconId, so the displaced one appears
        // only once at the front and the dropped one leaves the function list.
        for (BaseImageText iamgeText : functionList) {
            if (newText.iconId != iamgeText.iconId && baseImageText.iconId != iamgeText.iconId) {
                temp.add(iamgeText);
            }
        }

        functionList.clear();
        functionList.addAll(temp);
        // MyApplication receives this same list instance, so later in-place changes here are also
        // visible there.
        MyApplication.getInstance().setDeskIcons(functionList);
        deskAdapter.notifyDataSetChanged();
        deskNormalIconsAdapter.notifyDataSetChanged();
        // The own tab is refreshed only if TabMain has created it.
        if (((TabMain) getActivity()).tabOwn != null) {
            ((TabMain) getActivity()).tabOwn.notifyItemChanged();
        }

        // Saved with the user id; the function list goes into normal and the frequent icons into
        // usually.
        result.id = MyApplication.getInstance().getCurrentUser().getId();
        result.normal = functionList;
        result.usually = deskNormalIcons;
        SharedPreferences.writeAppDefaults(getActivity(), JasonParsons.parseToString(result));
    }

    /**
     * WindowView发生改变时，通知gridView的更新
     */
    public void updateWindowView() {
        // gridView exists only after onCreateView, so earlier calls do nothing.
        if (gridView != null) {
            gridView.updateWindowView();
        }
    }

    public void onDestroy() {
        Log.e("onFocusChanged", "DragGridView");
        super.onDestroy();
    }
}
