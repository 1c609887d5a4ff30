/*
 * Builds the discover tab: a child advertising fragment, a hot-topic row filled from the first
 * entry of a topic list supplied from outside, and entries that open scanning, the community feed,
 * web pages, the class manager or a topic detail. Most entries first start a CountAppClickTask
 * with an app id, then navigate. Topics may arrive before or after the view exists, since both
 * setTopics and initUI call initHotData, which hides the row until the views and a non-empty list
 * are both present. The child fragment is removed in onDestroyView, and the child manager is
 * cleared in onDetach.
 */
package cn.norrozo.rrt.ui.tab;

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
import cn.norrozo.rrt.ui.social.CommunityDynamicActivity;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.rrt.utils.cache.XmlCache;
import cn.norrozo.v1.ui.R;

import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.List;

public class DiscoverFragment extends BaseTabFragment implements View.OnClickListener {
	private TextView hotComment;
	private TextView hotTitle;
	private RelativeLayout hotTopic;

	private AdvertisingFragment advertisingFragment;
	private List<TopicListModel> topics;

	private TopicListModel topicModel;

	public static final int REQUEST_SEARCH = 1;

	public List<TopicListModel> getTopics() {
		return topics;
	}

	/**
	 * Safe to call before the view exists: initHotData returns early, and initUI calls it again
	 * once the views are found.
	 */
	public void setTopics(List<TopicListModel> topics) {
		this.topics = topics;
		initHotData();
	}

	public int unReadNum = 0;

	/**
	 * Only stores the count; nothing in this class reads it or updates the display.
	 */
	public void setUnReadDynamic(int num) {
		unReadNum = num;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	View initView(LayoutInflater inflater, ViewGroup container) {
		View newsLayout = inflater.inflate(R.layout.fragment_discover, container, false);
		initUI(newsLayout);
		return newsLayout;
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initUI(View view) {
		MyTitle myTitle = (MyTitle) view.findViewById(R.id.mytitle_discover);
		myTitle.setTextViewText(getResources().getString(R.string.discover));
		myTitle.setHideBack();
		hotComment = (TextView) view.findViewById(R.id.hot_comment);
		hotTitle = (TextView) view.findViewById(R.id.hot_title);
		hotTopic = (RelativeLayout) view.findViewById(R.id.hot_topic_linear);
		initHotData();

		advertisingFragment = (AdvertisingFragment) getChildFragmentManager().findFragmentById(
				R.id.discover_advertising_fragment);
		// The callback is set before initData, so the first load reports here. The pager is shown,
		// then replaced by the default view when the result is null or empty.
		advertisingFragment.setRequestCallBack(new RequestResultCallBack() {
			@Override
			public void onResult(int requestCode, Object object) {
				advertisingFragment.showPagerView();
				@SuppressWarnings("unchecked")
				List<AdvertisementModel> adverts = (List<AdvertisementModel>) object;
				if (adverts == null || adverts.size() == 0) {
					advertisingFragment.showDefaultView();
				}
			}
		});
		// isHasLoading guards against a second request when the view is rebuilt while the child
		// fragment already holds data.
		if (advertisingFragment != null && !advertisingFragment.isHasLoading) {
			advertisingFragment.initData(5);
		}

		// The public info entry is hidden, and its click case does nothing.
		view.findViewById(R.id.discover_item_public_info).setVisibility(View.GONE);
		view.findViewById(R.id.discover_item_public_info).setOnClickListener(this);
		view.findViewById(R.id.discover_item_class_info).setOnClickListener(this);
		view.findViewById(R.id.discover_item_friend_info).setOnClickListener(this);
		view.findViewById(R.id.discover_item_scan).setOnClickListener(this);
		view.findViewById(R.id.discover_store_info).setOnClickListener(this);
		view.findViewById(R.id.discover_mall_info).setOnClickListener(this);
		hotTopic.setOnClickListener(this);
	}

	public void initHotData() {
		// Any missing view or an empty topic list hides the row. Only the first topic is shown.
		if (topics == null || topics.size() == 0 || hotTitle == null || hotTopic == null || hotComment == null) {
			if (hotTopic != null)
				hotTopic.setVisibility(View.GONE);
			return;
		}
		hotTopic.setVisibility(View.VISIBLE);
		topicModel = topics.get(0);
		// Counts up to 3000 show as is. Larger counts get a plus sign, so 3500 shows as 讨论(3500+).
		hotComment.setText("讨论("
				+ (topicModel.ItemCount <= 3000 ? topicModel.ItemCount : topicModel.ItemCount + "+")
				+ ")");
		hotTitle.setText(topicModel.TagName);
	}

	@Override
	public void onDestroyView() {
		// The ad fragment is removed with commitAllowingStateLoss so removal can still run after
		// state is saved. Any exception from the transaction is ignored.
		if (advertisingFragment != null) {
			try {
				getChildFragmentManager().beginTransaction().remove(advertisingFragment)
						.commitAllowingStateLoss();
			} catch (Exception e) {

			}
		}
		super.onDestroyView();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onDetach() {
		super.onDetach();
		// Clear the child fragment manager so a re-attach does not reuse a stale one
		try {
			// Reflection on the library Fragment class. A missing field or a denied write is
			// rethrown unchecked rather than ignored.
			Class pfClass = Fragment.class;
			Field childMFragmentManager = pfClass.getDeclaredField("mChildFragmentManager");
			childMFragmentManager.setAccessible(true);
			childMFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_item_public_info:
			break;
		case R.id.discover_item_class_info:
			// Counts the click with the class app id, then asks HomeActivity to open the class
			// manager. The cast assumes that host.
			new CountAppClickTask().execute(getActivity(), "" + Constant.getMyclassId());
			((HomeActivity) getActivity()).initManagerClasses();
			break;
		case R.id.discover_item_friend_info:
			new CountAppClickTask().execute(getActivity(), "" + Constant.getFriendCircleId());
			Intent intent = new Intent(getActivity(), CommunityDynamicActivity.class);
			// Request code 34 returns the result to this fragment, since startActivityForResult is
			// called on the fragment.
			startActivityForResult(intent, 34);
			break;
		case R.id.discover_item_scan:
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), ScanActivity.class);
			startActivityForResult(intent2, REQUEST_SEARCH);
			break;
		case R.id.discover_store_info:
			new CountAppClickTask().execute(getActivity(), "" + Constant.getJifenActivityId());
			// The activity page opens with a title and no header; the mall page opens with no
			// title and with the header.
			startToIntegralStore(UrlConst.urlSite_sliadv, "活动", false);
			break;
		case R.id.discover_mall_info:
			new CountAppClickTask().execute(getActivity(), "" + Constant.getJifenStoreId());
			startToIntegralStore(UrlConst.urlSite_mall, null, true);
			break;
		// Opens the topic set by initHotData, which is topics[0]. App id 20 is counted after the
		// activity starts.
		case R.id.hot_topic_linear: {
			Bundle bundle = new Bundle();
			bundle.putSerializable("topic", topicModel);
			startToNext(TopicDetail.class, bundle, 20);
		}
			break;
		default:
			break;
		}
	}

	private void startToIntegralStore(String url, String title, boolean isShowHeader) {
		// Sets the update_score flag in XmlCache before opening the web page.
		XmlCache.getInstance().putBoolean("update_score", true);
		String token = MyApplication.getInstance().getCurrentUser().getToken();
		// The user's token is appended directly to the end of the URL constant.
		String s = url + token;
		DeskIconHandle.startToWebView(getActivity(), s, title, isShowHeader);
	}

	/**
	 * The bundle is optional. The click count is sent after the activity is started, with the app
	 * id as a string.
	 */
	private void startToNext(Class<?> activity, Bundle bundle, int appId) {
		Intent intent = new Intent(getActivity(), activity);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		new CountAppClickTask().execute(getActivity(), "" + appId);
	}
}
