/*
 * Shows the user's web apps in two five-column grids: pinned apps on top and the remaining home
 * apps below in a draggable grid. onCreate sets the layout, then refreshData fills the two list
 * fields and pads each with placeholders, and only then does initGridview build adapters over
 * those same lists. Dropping an app from the lower grid onto a real app in the upper grid swaps
 * the two entries and refreshes both adapters. onPause saves the top list, without placeholders,
 * as the pinned set.
 */
package cn.norrozo.rrt.ui.dec;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import cn.norrozo.rrt.data.bean.WebApp;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.manager.WebAppManager;
import cn.norrozo.rrt.ui.widget.DragGridView;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AppsActivity extends BaseActivity {

    private GridView topAppGridView;
    private AppAdapter topAppAdapter;
    private List<WebApp> topAppList = new ArrayList<>();

    public DragGridView otherAppGridView;
    private AppAdapter otherAppAdapter;
    private List<WebApp> otherAppList = new ArrayList<>();

    /**
     * Shared by both grids, by the placeholder padding and by the cell-size calculation, so
     * changing it changes all three together.
     */
    int columns = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        // Must follow setContentView, because refreshData looks up the others container by id.
        refreshData();
        setMyTitle("应用");
        initGridview();
    }

    /**
     * Rebuilds both lists in place rather than replacing them, so any adapter already built over
     * these list fields keeps working on the same objects.
     */
    private void refreshData() {
        List<WebApp> appList = WebAppManager.INSTANCE.homeApps();
        List<WebApp> topApps = WebAppManager.INSTANCE.readStick();
        List<WebApp> otherApps = new ArrayList<>(appList);
        // removeAll relies on WebApp equality, so every home app equal to a pinned one is left out
        // of the lower grid.
        otherApps.removeAll(topApps);

        topAppList.clear();
        topAppList.addAll(topApps);
        otherAppList.clear();
        otherAppList.addAll(otherApps);
        // The others container is only ever made visible here, never hidden, so its starting
        // visibility comes from the layout.
        if (ListUtils.isNotEmpty(otherAppList)) {
            findViewById(R.id.container_others).setVisibility(View.VISIBLE);
        }

        fillAppHolder(topAppList);
        fillAppHolder(otherAppList);
    }

    /**
     * Pads the list with placeholder apps until its size is a multiple of columns. For example, 7
     * apps with 5 columns gives 7 % 5 = 2, so three placeholders are added to reach 10. An empty
     * list or an exact multiple gets nothing.
     */
    private void fillAppHolder(List<WebApp> apps) {
        if (apps.size() % columns > 0) {
            do {
                WebApp webApp = new WebApp();
                webApp.setPlaceHolder();
                apps.add(webApp);
            } while (apps.size() % columns != 0);
        }
    }

    private void initGridview() {
        topAppGridView = (GridView) findViewById(R.id.gridview_top);
        topAppGridView.setNumColumns(columns);
        int gap = DensityUtil.dip2px(activity, 0.5f);
        // Splits the screen width into equal cells after the four half-dp gaps. For example, a
        // 1080 px width with a 1 px gap gives (1080 - 4) / 5 = 215 px.
        int itemSize = (MyApplication.getInstance().getWidth() - gap * (columns - 1)) / columns;
        topAppAdapter = new AppAdapter(activity, topAppList, LayoutInflater.from(activity), itemSize);
        topAppGridView.setAdapter(topAppAdapter);
        topAppGridView.setOnItemClickListener((parent, view, position, id) -> WebAppManager.INSTANCE.open(activity, topAppAdapter.getItem(position)));

        otherAppGridView = (DragGridView) findViewById(R.id.gridview_other);
        otherAppGridView.setNumColumns(columns);
        otherAppAdapter = new AppAdapter(activity, otherAppList, LayoutInflater.from(activity), itemSize);
        otherAppGridView.setAdapter(otherAppAdapter);
        // Drag callbacks from the lower grid: a finished move goes to notifyItemData, and the
        // other three only pass hide, swap and show requests through to the lower adapter.
        otherAppGridView.setItemMoveChangeListener(new DragGridView.DragItemMoveChangeListener() {
            @Override
            public void onItemMoveChanged(WebApp data, int x, int y) {
                notifyItemData(data, x, y);
            }

            @Override
            public void onItemLongClicked(int itemPosition) {
                otherAppAdapter.hideView(itemPosition);
            }

            @Override
            public void swapView(int oldPosition, int newPosition) {
                otherAppAdapter.swapView(oldPosition, newPosition);
            }

            @Override
            public void showHideView() {
                otherAppAdapter.showHideView();
            }
        });
        otherAppGridView.setOnItemClickListener((parent, view, position, id) -> WebAppManager.INSTANCE.open(activity, otherAppAdapter.getItem(position)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Placeholders exist only to fill out grid rows, so they are filtered out before the
        // pinned list is written.
        List<WebApp> stickApps = new ArrayList<>();
        for (WebApp webApp : topAppList) {
            if (!webApp.isPlaceHolder()) {
                stickApps.add(webApp);
            }
        }
        WebAppManager.INSTANCE.writeStick(stickApps, true);
    }

    /**
     * 更新数据
     *
     * @param data 当前移动的 item 对应的数据体
     * @param x    当前移动的 item 的横坐标
     * @param y    当前移动的 item 的纵坐标
     */
    protected void notifyItemData(WebApp data, int x, int y) {

        // The drag coordinates are shifted by the top grid's Y so that pointToPosition tests them
        // in the top grid's own frame.
        int targetGridPosition = topAppGridView.pointToPosition(x, (int) (y - topAppGridView.getY()));

        // Out-of-range results are clamped into the list, so a drop past the last cell targets the
        // last cell. A miss, which pointToPosition reports as a negative position, targets the
        // first cell.
        if (targetGridPosition >= topAppList.size()) {
            targetGridPosition = topAppList.size() - 1;
        }

        if (targetGridPosition < 0) {
            targetGridPosition = 0;
        }

        WebApp targetData = topAppList.get(targetGridPosition);

        // indexOf uses equality, so it finds the first matching entry in the lower list.
        int srcPosition = otherAppList.indexOf(data);

        // The swap only happens when both the dragged app and the target cell are real apps.
        // Otherwise the lists stay untouched and only the toast is shown.
        if (!data.isPlaceHolder() && !targetData.isPlaceHolder()) {
            topAppList.set(targetGridPosition, data);
            otherAppList.set(srcPosition, targetData);

            topAppAdapter.notifyDataSetChanged();
            otherAppAdapter.notifyDataSetChanged();
        } else {
            toast("最多只能设置%d个常用应用", 9);
        }
    }
}
