/*
 * Shows the app launcher tab as two icon grids: a fixed top grid and a draggable grid of the other
 * apps, both filled from a JSON string kept by the project's SharedPreferences helper. A tap in
 * either grid passes the icon to DeskIconHandle.click. Dragging an icon in the lower grid onto the
 * top swaps it with a top icon. The new layout is then saved for the current user, and
 * HomeActivity's meFragment is asked to redraw its own app grid.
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

import cn.norrozo.rrt.adapter.AppAdapter;
import cn.norrozo.rrt.data.bean.AppList;
import cn.norrozo.rrt.enums.AppIcon;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.DragGridView;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AppsFragment extends Fragment {
	private AppAdapter topAppAdapter, otherAppAdapter;
	/**
	 * These backing lists are shared by reference with the two adapters. They are changed in place
	 * and followed by notifyDataSetChanged, never replaced.
	 */
	private List<AppIcon> topAppList = new ArrayList<AppIcon>();
	private List<AppIcon> otherAppList = new ArrayList<AppIcon>();
	private View deskView;
	public DragGridView otherAppGridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		deskView = inflater.inflate(R.layout.fragment_apps, container, false);
		// Cleared first because the fragment and its lists outlive view re-creation. Without this,
		// each onCreateView would append another copy of every icon.
		topAppList.clear();
		otherAppList.clear();
		String res = SharedPreferences.getAppDefaults();
		// The parsed AppList supplies both grids. Its top and other lists are copied into this
		// fragment's own lists.
		AppList appList = JasonParsons.parseToObject(res, AppList.class);
		topAppList.addAll(appList.top);
		otherAppList.addAll(appList.other);
		initUI();
		return deskView;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null)
			MobclickAgent.onPause(getActivity());
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null)
			MobclickAgent.onResume(getActivity());
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	private void initUI() {
		MyTitle myTitle = (MyTitle) deskView.findViewById(R.id.mytitle_desk);
		myTitle.setTextViewText("应用");
		myTitle.setHideBack();
		initGridview();
	}

	private void initGridview() {
		GridView topAppGridView = (GridView) deskView.findViewById(R.id.gridview_top);
		topAppAdapter = new AppAdapter(getActivity(), topAppList,
				LayoutInflater.from(getActivity()));
		topAppGridView.setAdapter(topAppAdapter);
		topAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppIcon appIcon = (AppIcon) topAppAdapter.getItem(position);
				DeskIconHandle.click(getActivity(), appIcon);
			}
		});

		otherAppGridView = (DragGridView) deskView.findViewById(R.id.gridview_other);
		otherAppAdapter = new AppAdapter(getActivity(), otherAppList,
				LayoutInflater.from(getActivity()));
		otherAppGridView.setAdapter(otherAppAdapter);
		// The drag grid reports a drop with the target position and the dragged icon. The swap and
		// the save happen in notifyItemData.
		otherAppGridView.setItemMoveChangeListener(new DragGridView.DragItemMoveChangeListener() {
			@Override
			public void onItemMoveChanged(int position, AppIcon text) {
				notifyItemData(position, text);
			}
		});
		otherAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				AppIcon appIcon = (AppIcon) otherAppAdapter.getItem(position);
				DeskIconHandle.click(getActivity(), appIcon);
			}
		});
	}

	/**
	 * Swaps a dragged icon into the top row. The drop position is clamped into the top list's
	 * range: with four top icons, a drop at 7 becomes 3. The dropped icon then replaces top[3],
	 * and the displaced icon takes the dropped icon's old slot in the other list, so both lists
	 * keep their sizes.
	 */
	protected void notifyItemData(int position, AppIcon text) {
		AppList appList = new AppList();
		if (position >= topAppList.size()) {
			position = topAppList.size() - 1;
		}
		if (position < 0) {
			position = 0;
		}
		AppIcon newText = topAppList.get(position);
		topAppList.set(position, text);
		// indexOf finds the dropped icon by equals in the other list, so the displaced top icon
		// lands exactly where the dragged one was.
		otherAppList.set(otherAppList.indexOf(text), newText);
		topAppAdapter.notifyDataSetChanged();
		otherAppAdapter.notifyDataSetChanged();
		// The layout is tagged with the signed-in user's id and written back as JSON, the same
		// string onCreateView parses next time.
		appList.id = MyApplication.getInstance().getCurrentUser().getId();
		appList.other = otherAppList;
		appList.top = topAppList;
		SharedPreferences.writeAppDefaults(JasonParsons.parseToString(appList));

		// Casts the host to HomeActivity. The other tab's grid is refreshed only when its fragment
		// already exists.
		if (((HomeActivity) getActivity()).meFragment != null)
			((HomeActivity) getActivity()).meFragment.fillAppGrid();
	}

	public void updateWindowView() {
		// The grid exists only after initGridview has run, so calls made before the view is built
		// are ignored.
		if (otherAppGridView != null) {
			otherAppGridView.updateWindowView();
		}
	}

	@Override
	public void onDestroy() {
		Log.e("onFocusChanged", "DragGridView");
		super.onDestroy();
	}

	public static final int REQUEST_BUY_SERVICE_CODE = 32;
}
