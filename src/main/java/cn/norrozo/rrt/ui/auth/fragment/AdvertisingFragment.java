/*
 * Shows advertisements in an auto-rotating pager with a circle indicator. The ads come either from
 * a server request by ad type and user token, or from setAdverts. init sets the layout resource
 * and initView binds the views. When isHide is set, the fragment hides itself until ads arrive and
 * updateAdvert shows it again. Every request outcome is reported to the registered callback along
 * with the current ad list, which may be null or empty.
 */
package cn.norrozo.rrt.ui.auth.fragment;

import android.view.View;
import android.widget.ImageView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.AdvertisingAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.AdvertisementModel;
import cn.norrozo.rrt.data.bean.AdvertisementModel.AdvertismentResult;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.CircleFlowIndicator;
import cn.norrozo.rrt.ui.widget.CircleIndicatorViewPager;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class AdvertisingFragment extends BaseFragment {
	public AdvertisingAdapter adapter;
	private CircleIndicatorViewPager civpager;
	private CircleFlowIndicator circle;
	private View defaultView;
	public List<AdvertisementModel> adverts;
	private boolean isHide = false;

	public boolean isHide() {
		return isHide;
	}

	public void setHide(boolean isHide) {
		this.isHide = isHide;
	}

	public List<AdvertisementModel> getAdverts() {
		return adverts;
	}

	public void setAdverts(List<AdvertisementModel> adverts) {
		this.adverts = adverts;
		updateAdvert();
	}

	/**
	 * Set when initData starts a request and never cleared in this class.
	 */
	public boolean isHasLoading = false;

	@Override
	protected void init() {
		resLayout = R.layout.top_advertising;
	}

	@Override
	protected void initView(View rootview) {
		civpager = (CircleIndicatorViewPager) rootview
				.findViewById(R.id.top_pager);
		circle = (CircleFlowIndicator) rootview.findViewById(R.id.top_circle);
		defaultView = rootview.findViewById(R.id.top_no_view);
		// The adapter survives view recreation; adverts may still be null at this point.
		if (adapter == null) {
			adapter = new AdvertisingAdapter(getActivity(), adverts);
		}
		adapter.setScaleType(ImageView.ScaleType.CENTER_CROP);
		civpager.setFlowIndicator(circle);
		civpager.setAdapter(adapter);
		civpager.setCurrentItem(0);
		civpager.setTime(5000);
		civpager.setOffscreenPageLimit(1);
		// Hides the fragment at startup only if isHide was set beforehand.
		hide();
	}

	@Override
	public void onDestroy() {
		civpager.stop();
		super.onDestroy();
	}

	/**
	 * 获取广告
	 */
	public void initData(int advType) {
		isHasLoading = true;
		final UserModel user = MyApplication.getInstance().getCurrentUser();
		final String url = String.format(UrlConst.ADVERT, String.valueOf(advType),
				user == null ? null : user.getToken());
		final HttpRequest request = new HttpRequest(getActivity());
		request.get(url, AdvertismentResult.class, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				// Each branch below reports to callBack; when the request or its Status fails,
				// adverts keeps its previous value rather than being cleared.
				if (object != null) {
					final AdvertismentResult advertismentResult = (AdvertismentResult) object;
					if (advertismentResult.Status) {
						adverts = advertismentResult.Data;
						if (adverts != null && adverts.size() != 0) {
							updateAdvert();
							if (callBack != null) {
								callBack.onResult(code, adverts);
							}
						} else {
							hide();
							if (callBack != null) {
								callBack.onResult(code, adverts);
							}
						}
					}else{
						hide();
						if (callBack != null) {
							callBack.onResult(code, adverts);
						}
					}
				} else {
					hide();
					if (callBack != null) {
						callBack.onResult(code, adverts);
					}
				}
			}
		});
	}

	private void hide() {
		try {
			// Without the isHide flag, a failed or empty load leaves the fragment visible.
			if (isHide) {
				getActivity().getSupportFragmentManager().beginTransaction()
						.hide(this).commitAllowingStateLoss();
			}
		} catch (Exception e) {
		}
	}

	private void show() {
		try {
			getActivity().getSupportFragmentManager().beginTransaction()
					.show(this).commitAllowingStateLoss();
		} catch (Exception e) {
		}
	}

	private void updateAdvert() {
		// Requires a non-null adverts list and views already bound by initView. For example, 3 ads
		// start rotation with 3 dots, while 1 ad shows no dots and does not rotate.
		final int advCount = adverts.size();
		if (advCount > 1) {
			civpager.start();
			circle.setCount(advCount);
		} else {
			circle.setCount(0);
		}
		adapter.setLists(adverts);
		// Setting the adapter again makes the pager rebuild its pages from the new list.
		civpager.setAdapter(adapter);
		show();
	}

	private RequestResultCallBack callBack;

	public void showPagerView() {
		// Does nothing if called before initView has bound the views.
		if (civpager != null) {
			civpager.setVisibility(View.VISIBLE);
			defaultView.setVisibility(View.GONE);
		}
	}

	public void showDefaultView() {
		if (defaultView != null) {
			defaultView.setVisibility(View.VISIBLE);
		}
	}

	public void setRequestCallBack(RequestResultCallBack callBack) {
		this.callBack = callBack;
	}
}
