/*
 * Shows two collection lists, news and video, as pages of a ViewPager with a tab above each.
 * Tapping a tab switches the page. Every page selection, whether from a tap or a swipe, goes
 * through onPageSelected, which slides the indicator view and recolors both tab labels. The
 * indicator's last position is kept in a field so each slide starts where the previous one ended.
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
import cn.norrozo.v1.ui.R;

public class NonParentCollectionActivity extends BaseActivity {
    private View boat;
    private ViewPager viewPager;
    /**
     * The indicator's current x offset. It starts at 0 for page 0 and is updated after each
     * animation.
     */
    private float lastBoatLocation;
    private NewsCollectionFragment newsCollectionFragment;
    private VideoCollectionFragment videoCollectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_collection);
        setMyTitle("我的收藏");
        addScreenStat("我的收藏");
        boat = findViewById(R.id.boat);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        MyPageAdapter pageAdapter = new MyPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pageAdapter);
        findViewById(R.id.tab1).setOnClickListener(tabClick);
        findViewById(R.id.tab2).setOnClickListener(tabClick);
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Each page gets half the screen width. For example, at 1080 px, moving to page 1 animates
     * from lastBoatLocation (0) to 540. setFillAfter keeps the view drawn at 540, because a
     * TranslateAnimation does not move its layout position.
     */
    void translate(int num) {
        float step = screenWidth / 2;
        float boatTo = num * step;
        TranslateAnimation translateAnimation = new TranslateAnimation(lastBoatLocation, boatTo, 0, 0);
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);
        boat.startAnimation(translateAnimation);
        lastBoatLocation = boatTo;
    }

    class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each fragment is created once and kept in a field, so repeated calls return the same
         * instance. Positions other than 0 and 1 return null, which getCount() of 2 rules out.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (0 == position) {
                if (newsCollectionFragment == null) {
                    newsCollectionFragment = NewsCollectionFragment.newInstance();
                }
                fragment = newsCollectionFragment;
            } else if (1 == position) {
                if (videoCollectionFragment == null) {
                    videoCollectionFragment = VideoCollectionFragment.newInstance();
                }
                fragment = videoCollectionFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.tab1 == v.getId()) {
                viewPager.setCurrentItem(0);
            } else if (R.id.tab2 == v.getId()) {
                viewPager.setCurrentItem(1);
            }
        }
    };

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // The theme color marks the selected tab and gray marks the other. Both labels are set
            // on every change so that only one stays highlighted.
            translate(position);
            int colorGray = Color.parseColor("#ff5a5959");
            int colorTheme = getResources().getColor(R.color.app_theme);
            TextView selection1 = (TextView) findViewById(R.id.tab1);
            selection1.setTextColor(position == 0 ? colorTheme : colorGray);
            TextView selection2 = (TextView) findViewById(R.id.tab2);
            selection2.setTextColor(position == 1 ? colorTheme : colorGray);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
}
