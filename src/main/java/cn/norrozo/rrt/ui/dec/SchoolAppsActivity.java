/*
 * Shows an ad banner above a three-column grid of apps. initBanner first shows any cached ads,
 * then requests fresh ones; on success it caches them and redraws the banner. initApps moves the
 * app named 同步课堂 to the front, pads the grid with placeholders, and builds one view per app with
 * an unread badge. A tap on an app with news clears its unread mark locally and on the server,
 * then opens it. onPause and onResume stop and restart the banner's auto-paging.
 */
package cn.norrozo.rrt.ui.dec;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.norrozo.rrt.data.bean.Advertisement;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.WebApp;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.manager.AdManager;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.manager.WebAppManager;
import cn.norrozo.rrt.utils.AndroidLifecycleUtils;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideApp;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.v1.ui.R;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SchoolAppsActivity extends BaseActivity {
    @BindView(R.id.container_apps)
    LinearLayout containerApps;

    private ConvenientBanner convenientBanner;
    int columns = 3;
    /**
     * gap and itemSize are set in onCreate before initApps uses them to size the cells.
     */
    int gap;
    private int itemSize;
    private List<WebApp> appList = new ArrayList<>();
    /**
     * Loaded from WebAppManager in initApps, then changed and saved back by appClick whenever an
     * unread app is opened.
     */
    List<Long> unreadAppIds;
    /**
     * The advertisement comes from the tag that ImageHolderView.UpdateUI sets. An ad with an empty
     * link does nothing on tap.
     */
    View.OnClickListener bannerClick = v -> {
        Advertisement ad = (Advertisement) v.getTag(R.id.tag_first);
        if (TextUtils.isEmpty(ad.linkUrl)) {
            return;
        }
        openUrl(AdManager.link(ad));
    };

    View.OnClickListener appClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebApp webApp = (WebApp) v.getTag();
            // Placeholder cells only fill out the last row, so taps on them are ignored.
            if (webApp.isPlaceHolder()) {
                return;
            }
            if(webApp.hasNew){
                // Boxing the id makes remove treat it as an element value rather than a list
                // index.
                unreadAppIds.remove(Long.valueOf(webApp.applicationId));
                WebAppManager.INSTANCE.saveUnread(unreadAppIds);
                v.findViewById(R.id.label_unread).setVisibility(View.INVISIBLE);
                readNotice(webApp.applicationId);
            }
            WebAppManager.INSTANCE.open(activity, webApp);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_apps_new);
        gap = DensityUtil.dip2px(activity, 0.5f);
        // For example, a 1080 px width with a 1 px gap gives (1080 - 2) / 3 = 359 px square cells.
        itemSize = (MyApplication.getInstance().getWidth() - gap * (columns - 1)) / columns;
        // Must follow setContentView and come before initApps, which adds the cells to
        // containerApps.
        ButterKnife.bind(this);
        setMyTitle("亚学堂应用");
        initBanner("M003");
        initApps();
    }

    void initApps() {
        appList.clear();
        appList.addAll(WebAppManager.INSTANCE.yaxuetangApps());
        WebApp sync = null;
        for (WebApp webApp : appList) {
            if (webApp.name.equals("同步课堂")) {
                sync = webApp;
                break;
            }
        }
        // The matched app is moved to index 0 so it always appears first.
        if (sync != null) {
            appList.remove(sync);
            appList.add(0, sync);
        }
        // Pads to a multiple of three. For example, 7 apps get two placeholders to make 9.
        if (appList.size() % columns > 0) {
            do {
                WebApp webApp = new WebApp();
                webApp.setPlaceHolder();
                appList.add(webApp);
            } while (appList.size() % columns != 0);
        }

        List<View> views = new ArrayList<>();
        unreadAppIds = WebAppManager.INSTANCE.readUnread();

        for (WebApp webApp : appList) {
            // hasNew is recomputed from the saved unread ids on every build, so the badge matches
            // what appClick last saved.
            webApp.hasNew = unreadAppIds.contains(webApp.applicationId);
            View view = LayoutInflater.from(activity).inflate(R.layout.item_inside_app, null);
            TextView nameView = (TextView) view.findViewById(R.id.label_name);
            ImageView iconView = (ImageView) view.findViewById(R.id.icon);
            View unreadView = view.findViewById(R.id.label_unread);
            view.setTag(webApp);
            view.setOnClickListener(appClick);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));

            if (!webApp.isPlaceHolder()) {
                iconView.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(webApp.name);
                unreadView.setVisibility(webApp.hasNew ? View.VISIBLE : View.INVISIBLE);
                GlideTools.show(glide, iconView, webApp.logo);
            } else {
                iconView.setVisibility(View.INVISIBLE);
                nameView.setVisibility(View.INVISIBLE);
            }

        views.add(view);
    }

    // All cells are handed over together with the same itemSize and gap used in the width
    // calculation above.
    ViewUtils.addViews(activity, containerApps,views,itemSize, Gravity.CENTER,gap,0,R.color.gray_c,false);
}

    /**
     * Reports an app as read without waiting on the result. Both success and failure are only
     * logged, and nothing is rolled back locally.
     */
    private void readNotice(long appId) {
        Network.getNmApi().readWebApp(appId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse response) {
                        Echo.api("read notice, appId:%d, response:%s", appId, response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.api("read notice, appId:%d, response:%s", appId, e);
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止自动翻页
        if (convenientBanner != null && convenientBanner.isCanLoop()) {
            convenientBanner.stopTurning();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 开始自动翻页
        if (convenientBanner != null && convenientBanner.isCanLoop()) {
            // Uses the same 3000 ms interval as showBanner, and only restarts when looping was
            // turned on for more than one ad.
            convenientBanner.startTurning(3000);
        }
    }

    protected void initBanner(final String type) {
        // Cached ads appear at once. The request result can replace them later, and a failed
        // request leaves the cached banner in place.
        showBanner(type);
        Network.getAdApi().ads(type, UserManager.getToken(), 2).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse<List<Advertisement>>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onSuccess(AeduResponse<List<Advertisement>> response) {
                if (response.succeed()) {
                    List<Advertisement> data = response.data;
                    // Each ad is tagged with this screen's location before it is cached.
                    for (Advertisement advert : data) {    //加入位置标识
                        advert.location = "应用";
                    }
                    SharedPreferences.writeCache(type, data);
                    showBanner(type);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void showBanner(String type) {
        final List<Advertisement> adList = SharedPreferences.readCache(type, Advertisement[].class);
        // Nothing is drawn when there are no cached ads or the activity is not active.
        if (adList.isEmpty() || !active) {
            return;
        }
        SchoolAppsActivity activity = this;
        runOnUiThread(() -> {
            convenientBanner = (ConvenientBanner) findViewById(R.id.convenientBanner);
            int width = MyApplication.getInstance().getWidth();
            // Keeps a 75:26 aspect ratio. For example, a 1080 px width gives 1080 * 26 / 75 = 374
            // px.
            int height = width * 26 / 75;
            convenientBanner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            convenientBanner.setPages(() -> {
                // ImageHolderView is an inner class, so it has to be created through this activity
                // instance.
                return activity.new ImageHolderView();
            }, adList);
            // Looping, the page indicator and auto-turning are turned on only when there are at
            // least two ads, and manual swiping is turned off while looping.
            if (adList.size() > 1) {
                convenientBanner.setCanLoop(true);
                convenientBanner.setPageIndicator(new int[]{R.drawable.circle_inactive, R.drawable.circle_active}).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
                convenientBanner.setManualPageable(false);
                convenientBanner.startTurning(3000);
            } else {
                convenientBanner.setCanLoop(false);
            }
        });
    }


    /**
     * Banner page view. createView makes one image view wired to bannerClick, and UpdateUI tags it
     * with its ad and loads the image only when the path is an image and the context can still
     * load images.
     */
    class ImageHolderView implements Holder<Advertisement> {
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
        public void UpdateUI(Context context, int position, Advertisement data) {
            imageView.setTag(R.id.tag_first, data);
            boolean canLoad = AndroidLifecycleUtils.canLoadImage(imageView.getContext());
            if (StringUtils.isImage(data.imageFullPath) && canLoad) {
                GlideApp.with(activity).load(data.imageFullPath).error(R.drawable.advert_occupying).into(imageView);
            }

        }
    }
}
