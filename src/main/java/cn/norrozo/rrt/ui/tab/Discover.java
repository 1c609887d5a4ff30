/*
 * Builds the discover tab: a title, an advertising child fragment, a hot-topic row and entries for
 * class dynamics, friend circle, scan, points activity and points mall. Topics arrive through
 * setTopics, which stores them and refreshes the hot-topic row from the first topic. initUI calls
 * initHotData too, so topics given before or after the view is built are both shown. Entry clicks
 * open the matching screen or web page, and all but scan and the empty public-info case first log
 * a CountAppClickTask. onDestroyView removes the advertising fragment, and resume/pause report
 * page start and end to MobclickAgent.
 */
package cn.norrozo.rrt.ui.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.Constant;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AdvertisementModel;
import cn.norrozo.rrt.data.bean.TopicListModel;
import cn.norrozo.rrt.data.task.CountAppClickTask;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.auth.fragment.AdvertisingFragment;
import cn.norrozo.rrt.ui.desk.TopicDetail;
import cn.norrozo.rrt.ui.discover.ScanActivity;
import cn.norrozo.rrt.ui.social.FriendDynamicActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.rrt.utils.cache.XmlCache;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;

public class Discover extends Fragment implements View.OnClickListener {
	public static final int REQUEST_SEARCH = 1;
	private TopicListModel topicModel;
	private List<TopicListModel> topics;
	private TextView hotComment, hotTitle;
	private RelativeLayout hotTopic;
	public int unReadNum = 0;
	private AdvertisingFragment advertisingFragment;

	public List<TopicListModel> getTopics() {
		return topics;
	}

	public void setTopics(List<TopicListModel> topics) {
		// Safe to call before the view exists: initHotData then returns early, and initUI renders
		// the stored topics once the views are bound.
		this.topics = topics;
		initHotData();
	}

	public void setContext(Context context) {
	}

	public void setUnReadDynamic(int unReadNum) {
		this.unReadNum = unReadNum;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View newsLayout = inflater.inflate(R.layout.main_tab_discover_test,
				container, false);
		initUI(newsLayout);
		return newsLayout;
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
		if (getActivity() != null) {
			MobclickAgent.onResume(getActivity());
		}
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initUI(View view) {
		MyTitler myTitler = (MyTitler) view.findViewById(R.id.mytitle_discover);
		myTitler.setTextViewText(getResources().getString(R.string.discover));
		myTitler.setHideBack();
		hotComment = (TextView) view.findViewById(R.id.hot_comment);
		hotTitle = (TextView) view.findViewById(R.id.hot_title);
		hotTopic = (RelativeLayout) view.findViewById(R.id.hot_topic_linear);
		initHotData();

		advertisingFragment = (AdvertisingFragment) getChildFragmentManager()
				.findFragmentById(R.id.discover_advertising_fragment);

		// On every result the pager is shown first; a null or empty advertisement list then
		// switches to the default view instead.
		advertisingFragment.setRequestCallBack(new RequestResultCallBack() {

			@Override
			public void onResult(int what, Object object) {
				advertisingFragment.showPagerView();
				@SuppressWarnings("unchecked")
				List<AdvertisementModel> advs = (List<AdvertisementModel>) object;
				if (advs == null || advs.size() == 0) {
					advertisingFragment.showDefaultView();
				}
			}
		});
		// Loads only while the fragment reports it has not loaded yet, so a rebuilt view does not
		// start another request.
		if (advertisingFragment != null && !advertisingFragment.isHasLoading) {
			advertisingFragment.initData(5);
		}

		// The public-info entry is hidden, and its click case does nothing.
		view.findViewById(R.id.discover_item_public_info).setVisibility(
				View.GONE);
		view.findViewById(R.id.discover_item_public_info).setOnClickListener(
				this);
		view.findViewById(R.id.discover_item_class_info).setOnClickListener(
				this);
		view.findViewById(R.id.discover_item_friend_info).setOnClickListener(
				this);
		view.findViewById(R.id.discover_item_scan).setOnClickListener(this);
		view.findViewById(R.id.discover_store_info).setOnClickListener(this);
		view.findViewById(R.id.discover_mall_info).setOnClickListener(this);
		hotTopic.setOnClickListener(this);
	}

	public void initHotData() {
		// Any missing topic data or unbound view hides the row, when the row exists, and stops.
		if (topics == null || topics.size() == 0 || hotTitle == null
				|| hotTopic == null || hotComment == null) {
			if (hotTopic != null) {
				hotTopic.setVisibility(View.GONE);
			}
			return;
		}
		hotTopic.setVisibility(View.VISIBLE);
		// Only the first topic is shown; counts above 3000 get a plus sign, e.g. 3500 shows
		// "讨论(3500+)" while 3000 shows "讨论(3000)".
		topicModel = topics.get(0);
		hotComment.setText("讨论("
				+ (topicModel.ItemCount > 3000 ? topicModel.ItemCount + "+"
						: topicModel.ItemCount) + ")");
		hotTitle.setText(topicModel.TagName);
	}

	@Override
	public void onDestroyView() {
		// The child fragment is removed with commitAllowingStateLoss so the removal still goes
		// through after state has been saved; any exception from the transaction is ignored.
		if (advertisingFragment != null) {
			try {
				getChildFragmentManager().beginTransaction()
						.remove(advertisingFragment).commitAllowingStateLoss();
			} catch (Exception e) {
				// ignore
			}
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// AndroidX gives a detached fragment a new child manager itself (Fragment.performDetach),
		// so the private field is no longer cleared here: a null one fails that detach.

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.discover_item_public_info:
			// 公共信息
			break;
		case R.id.discover_item_class_info:
			// 班级动态
			new CountAppClickTask().execute(getActivity(), ""
					+ Constant.getMyclassId());
			((TabMain) getActivity()).initManagerClasses();
			break;
		case R.id.discover_item_friend_info:
			// 亲友圈
			new CountAppClickTask().execute(getActivity(), ""
					+ Constant.getFriendCircleId());
			// Opened for a result with request code 34.
			intent = new Intent(getActivity(), FriendDynamicActivity.class);
			startActivityForResult(intent, 34);
			break;
		case R.id.discover_item_scan:
			// 扫一扫
			intent = new Intent();
			intent.setClass(getActivity(), ScanActivity.class);
			startActivityForResult(intent, REQUEST_SEARCH);
			break;
		case R.id.discover_store_info:
			// 积分活动
			new CountAppClickTask().execute(getActivity(), ""
					+ Constant.getJifenActivityId());
			startToIntegralStore(UrlConst.urlSite_sliadv, "活动", false);
			break;
		case R.id.discover_mall_info:
			// 积分商城
			new CountAppClickTask().execute(getActivity(), ""
					+ Constant.getJifenStoreId());
			startToIntegralStore(UrlConst.urlSite_mall, null, true);
			break;
		case R.id.hot_topic_linear:
			Bundle bundle = new Bundle();
			// Passes the topic currently shown in the row, which is null if no topic has been
			// rendered.
			bundle.putSerializable("topic", topicModel);
			startToNext(TopicDetail.class, bundle, 20);
			break;
		}
	}

	/**
	 * The web page address is the given path with the user's token appended directly, e.g. path P
	 * and token T give "PT".
	 */
	private void startToIntegralStore(String path, String title,
			boolean isShowHeader) {
		// 进入积分相关页面时，要更新积分数据
		XmlCache.getInstance().putBoolean("update_score", true);
		String token = MyApplication.getInstance().getCurrentUser().getToken();
		String url = path + token;
		DeskIconHandle.startToWebView(getActivity(), url, title, isShowHeader);
	}

	/**
	 * Extras are added only when a bundle is given; after the activity starts, the click is
	 * counted under the type as a string, e.g. 20 becomes "20".
	 */
	private void startToNext(Class<?> cls, Bundle bundle, int type) {
		Intent intent = new Intent(getActivity(), cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		new CountAppClickTask().execute(getActivity(), "" + type);
	}
}
