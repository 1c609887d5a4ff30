/*
 * Shows three collection lists in a swipeable pager, with a row of three tabs above it and a
 * sliding marker view below the tabs. Tapping a tab moves the pager to that page. Every page
 * change, whether from a tap or a swipe, goes through the page-change listener, which slides the
 * marker and recolors the tab labels. The adapter builds each list fragment lazily and caches it
 * in an activity field, so later requests for the same position get the same instance.
 */
package cn.norrozo.rrt.ui.education;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.notice.NewsCollectionFragment;
import cn.norrozo.rrt.ui.notice.VideoCollectionFragment;
import cn.norrozo.rrt.ui.notice.WeiboCollectionFragment;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.v1.ui.R;

public class CollectionActivity extends BaseActivity {

    private ViewPager viewPager;
    private View boat;
    /**
     * X offset where the marker's last animation ended. It starts at 0, which matches page 0, and
     * is the start point of the next slide.
     */
    private float lastBoatLocation;

    /**
     * Cached page fragments, filled on first request in MyPageAdapter.getItem and null until then.
     */
    private VideoCollectionFragment videoCollectionFragment;
    private NewsCollectionFragment newsCollectionFragment;
    private WeiboCollectionFragment weiboCollectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_collection);
        setChildBody();
        setMyTitle("我的收藏");
        addScreenStat("我的收藏");
        boat = findViewById(R.id.boat);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        MyPageAdapter pageAdapter = new MyPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);

        findViewById(R.id.tab_news).setOnClickListener(tabClick);
        findViewById(R.id.tab_video).setOnClickListener(tabClick);
        findViewById(R.id.tab_topic).setOnClickListener(tabClick);

        // Registered after the adapter is set, so no selection callback is made for the starting
        // page here; the marker and tab colors start as the layout sets them.
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Tab ids map to pages as tab_news to 0, tab_video to 1 and tab_topic to 2. This order must
     * match getItem and onPageSelected, and any other id is ignored.
     */
    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.tab_news == v.getId()) {
                viewPager.setCurrentItem(0);
            } else if (R.id.tab_video == v.getId()) {
                viewPager.setCurrentItem(1);
            } else if (R.id.tab_topic == v.getId()) {
                viewPager.setCurrentItem(2);
            }
        }
    };

    class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns null for any position outside 0..2; getCount keeps the pager from asking for
         * those positions.
         */
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            if (position == 0) {
                if (newsCollectionFragment == null) {
                    newsCollectionFragment = NewsCollectionFragment.newInstance();
                }
                fragment = newsCollectionFragment;
            } else if (position == 1) {
                if (videoCollectionFragment == null) {
                    videoCollectionFragment = VideoCollectionFragment.newInstance();
                }
                fragment = videoCollectionFragment;
            } else if (position == 2) {
                if (weiboCollectionFragment == null) {
                    weiboCollectionFragment = WeiboCollectionFragment.newInstance();
                }
                fragment = weiboCollectionFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must equal the number of tabs and the number of branches in getItem.
            return 3;
        }
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            translate(position);
            // The selected tab gets the theme color and the other two get this fixed gray.
            int gray = Color.parseColor("#ff5a5959");
            int blue = getResources().getColor(R.color.app_theme);
            ((TextView) findViewById(R.id.tab_news)).setTextColor(position == 0 ? blue : gray);
            ((TextView) findViewById(R.id.tab_video)).setTextColor(position == 1 ? blue : gray);
            ((TextView) findViewById(R.id.tab_topic)).setTextColor(position == 2 ? blue : gray);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    void translate(int position) {
        // Each page owns a third of the screen width, so the marker's offset for page p is width /
        // 3 * p. For example, a width of 1080 gives 720 for page 2.
        float newBoatLocation = DensityUtil.screenWidth / 3 * position;
        TranslateAnimation translateAnimation = new TranslateAnimation(lastBoatLocation,
                newBoatLocation, 0, 0);
        translateAnimation.setDuration(200);
        // Fill-after keeps the marker drawn at the end offset without moving its layout position,
        // which is why the next animation must start from lastBoatLocation and not from 0.
        translateAnimation.setFillAfter(true);
        boat.startAnimation(translateAnimation);
        // Saved so the next slide starts where this one ended.
        lastBoatLocation = newBoatLocation;
    }
}
