/*
 * Base activity that fills a ConvenientBanner inside a given view with advertisements. initBanner
 * first shows whatever ads are cached under the type key, then requests fresh ads on an IO thread,
 * stamps each with the caller's location, caches them under the same key and redraws from that
 * cache on the main thread. Each banner that showBanner fills is kept in a list, so onPause stops
 * and onResume restarts auto-turning for the looping ones. Pending requests live in a
 * CompositeDisposable that onDestroy disposes. Tapping a banner image reads its advertisement from
 * the view tag and opens the ad's link when it has one.
 */
package cn.norrozo.rrt.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norrozo.rrt.data.bean.Advertisement;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.manager.AdManager;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.AndroidLifecycleUtils;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner Activity
 */
public class BannerActivity extends BaseActivity {
    /**
     * Banners filled by showBanner, walked by onPause and onResume; the list is created in
     * onCreate, so showBanner must not run before it.
     */
    private List<ConvenientBanner> banners;

    /**
     * Collects every ad request's Disposable so onDestroy can cancel all of them at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        banners = new ArrayList<>();
    }

    protected void initBanner(final String type, String location, View view) {
        // Draws cached ads right away, so the banner is filled before the request returns; with an
        // empty cache nothing is drawn yet.
        showBanner(type, view);
        // Subscribes on the IO scheduler and observes on the main thread, because onSuccess ends
        // in showBanner, which touches views.
        Network.getAdApi().ads(type, UserManager.INSTANCE.getToken(), 2)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<Advertisement>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<Advertisement>> res) {
                        Echo.INSTANCE.api("fragment ads: " + res.toString());
                        if (res.succeed()) {
                            List<Advertisement> ads = res.data;
                            // Every ad gets the caller's location before it is cached, so the
                            // copies that showBanner later reads carry it too.
                            for (Advertisement ad : ads) {
                                ad.location = location;
                            }

                            // Written under type, the same key showBanner reads, so the redraw
                            // below picks up exactly these ads.
                            SharedPreferences.writeCache(type, ads);
                            showBanner(type, view);
                        }
                    }

                    // Failures are ignored; whatever showBanner drew from the cache earlier stays
                    // on screen.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (ListUtils.isNotEmpty(banners)) {
            for (ConvenientBanner banner : banners) {
                scrollBanner(banner, false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ListUtils.isNotEmpty(banners)) {
            for (ConvenientBanner banner : banners) {
                scrollBanner(banner, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing before super stops pending callbacks from reaching showBanner after the
        // activity is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    protected void showBanner(String key, View view) {
        // With an empty cache the method returns before the banner is registered or given pages.
        List<Advertisement> ads = SharedPreferences.readCache(key, Advertisement[].class);
        if(ads.isEmpty()){
        	return;
        }
        ConvenientBanner convenientBanner = view.findViewById(R.id.convenientBanner);

        // Registered here so pause and resume can stop and restart its turning.
        banners.add(convenientBanner);

        // 高度为屏幕宽度的 26/75
        convenientBanner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.screenWidth * 26 / 75));
        // Each page gets its own ImageHolderView, which binds one Advertisement to an ImageView.
        convenientBanner.setPages(new CBViewHolderCreator<ImageHolderView>() {
            @Override
            public ImageHolderView createHolder() {
                return new ImageHolderView();
            }
        }, ads);

        // Only two or more ads loop, get the dot indicator and turn every 3000 ms; a single ad is
        // static, and because isCanLoop is then false, scrollBanner leaves it alone.
        if (ads.size() > 1) {
            convenientBanner.setCanLoop(true);
            //设置指示器图片
            convenientBanner.setPageIndicator(new int[]{R.drawable.circle_inactive, R.drawable.circle_active}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
            convenientBanner.setManualPageable(true);
            convenientBanner.startTurning(3000);
        } else {
            convenientBanner.setCanLoop(false);
        }
    }

    /**
     * start true restarts turning every 3000 ms and false stops it; null banners and banners that
     * do not loop are skipped.
     */
    private void scrollBanner(ConvenientBanner convenientBanner, boolean start) {
        if (start) {
            if (convenientBanner != null && convenientBanner.isCanLoop()) {
                convenientBanner.startTurning(3000);
            }
        } else {
            if (convenientBanner != null && convenientBanner.isCanLoop()) {
                convenientBanner.stopTurning();
            }
        }
    }

    /**
     * Banner 点击处理
     */
    View.OnClickListener bannerClick = v -> {
        // The tag is set in ImageHolderView.UpdateUI, so every banner image holds the
        // advertisement it currently shows.
        Advertisement a = (Advertisement) v.getTag(R.id.tag_first);
        if (!TextUtils.isEmpty(a.linkUrl)) {
            openUrl(AdManager.link(a));
        }
    };

    /**
     * Page holder for one ad: createView builds a full-bleed ImageView that uses the shared click
     * listener, and UpdateUI binds the ad to it.
     */
    private class ImageHolderView implements Holder<Advertisement> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setId(R.id.banner_image);
            imageView.setOnClickListener(bannerClick);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, Advertisement a) {
            // Retagged on every bind, so a click always gets the ad now shown, not the one that
            // first used this view.
            imageView.setTag(R.id.tag_first, a);
            boolean canLoad = AndroidLifecycleUtils.canLoadImage(imageView.getContext());
            // Loads only when the path is an image and AndroidLifecycleUtils allows loading for
            // this context; otherwise the view keeps whatever it showed before.
            if (StringUtils.isImage(a.imageFullPath) && canLoad) {
                GlideTools.crop(glide, imageView, a.imageFullPath);
            }
        }
    }
}
