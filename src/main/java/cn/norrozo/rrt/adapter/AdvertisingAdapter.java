/*
 * Feeds a ViewPager with up to five advertisement images, one ImageView per page. Each page starts
 * with the placeholder drawable, is filled asynchronously by BitmapUtils from the ad's image URL,
 * and opens the ad's link in a web view when tapped. The pager gets back the ImageView itself as
 * the page key, so isViewFromObject compares identity and destroyItem removes that same view from
 * the container.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.norrozo.rrt.data.bean.AdvertisementModel;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 广告下载列表
 * 
 *
 */
public class AdvertisingAdapter extends PagerAdapter {

	Context context;
	List<AdvertisementModel> lists;
	BitmapUtils bu;
	/**
	 * Applied to each page when it is created, so changing it only affects pages instantiated
	 * afterwards.
	 */
	private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

	public AdvertisingAdapter(Context context, List<AdvertisementModel> lists) {
		this.lists = lists;
		this.context = context;
		bu = new BitmapUtils(context);
		// Pages whose image download fails keep showing the same placeholder drawable that
		// instantiateItem sets first.
		bu.configDefaultLoadFailedImage(R.drawable.advert_occupying);
	}

	public ImageView.ScaleType getScaleType() {
		return scaleType;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public List<AdvertisementModel> getLists() {
		return lists;
	}

	/**
	 * The pager only picks up a replaced list after notifyDataSetChanged is called.
	 */
	public void setLists(List<AdvertisementModel> lists) {
		this.lists = lists;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (lists == null) {
			count = 0;
		} else if (lists.size() > 5) {
			count = 5;
		} else {
			count = lists.size();
		}

		return count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// 相当于把数据加到view中去
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final AdvertisementModel advertising = lists.get(position);
		ImageView iamge = new ImageView(context);
		iamge.setId(position);
		iamge.setImageResource(R.drawable.advert_occupying);
		iamge.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		iamge.setScaleType(scaleType);
		iamge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ads without a link URL are still shown but ignore taps.
				if (!TextUtils.isEmptyString(advertising.LinkUrl)) {
					DeskIconHandle.startToWebView(context, advertising.LinkUrl,
							"");
				}
			}
		});
		bu.display(iamge, advertising.ImageURL);
		container.addView(iamge);
		return iamge;
	}

	// 削除view
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
