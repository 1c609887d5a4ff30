/*
 * Shows four fragment pages in a ViewPager and switches between them through one of two tab
 * strips. When isChild and useSpecialBg are both set, a strip of text views placed from design
 * coordinates scaled to the screen width is used, and selecting a page only changes the title;
 * otherwise four tab views from the layout are used, with a sliding indicator view and a colour
 * for the selected tab. Two of the pages call back through postMySpace or postClassSpace, which
 * store a DynamicMode and show a full-screen dialog that is built once. Its buttons start the
 * article or image activity with that mode.
 */
package cn.norrozo.rrt.ui.dec;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.norrozo.rrt.data.bean.DynamicMode;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.social.DynamicArticleActivity;
import cn.norrozo.rrt.ui.social.DynamicImageActivity;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.ViewUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SpaceMixedActivity extends BaseActivity implements
        MySpaceFragment.MySpaceReport, ClassSpaceFragment.ClassSpaceReport {

    /**
     * Indicator view that translate slides under the selected adult tab.
     */
    View boat;
    ViewPager viewPager;
    MyPageAdapter adapter;
    List<TextView> tabs;
    /**
     * X offset where the last indicator animation ended, used as the start of the next one so the
     * indicator slides from the previous tab.
     */
    float lastBoatLocation;

    /**
     * The four page fragments are created lazily by MyPageAdapter.getItem and then kept here, so
     * later calls return the same instance.
     */
    CommunityFragment communityFragment;

    MySpaceFragment mySpaceFragment;

    ClassSpaceFragment classFragment;

    SchoolFragment schoolFragment;

    /**
     * List position equals page index: clicks use indexOf(tab) and onPageSelected uses
     * get(position).
     */
    List<Tab> childTabs = new ArrayList<>();

    // Tab views use consecutive ids starting at tab_space_a, so the id offset is the page index
    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = v.getId() - R.id.tab_space_a;
            viewPager.setCurrentItem(index);
        }
    };
    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, while needLogin is assigned only after it.
        useSpecialBg = true;
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_space_mixed);
        if(isChild && useSpecialBg){
            RelativeLayout tabs = (RelativeLayout)findViewById(R.id.tabs_child);
            tabs.setVisibility(View.VISIBLE);
            // Tab geometry is given in a 750 x 218 design layout and scaled to the screen width
            int originX = 750;
            int originY = 218;
            // Multiplying before the integer division keeps precision; for a 1080 px wide screen
            // this gives 1080 * 218 / 750 = 313 px.
            int tabViewHeight = DensityUtil.screenWidth * originY / originX;
            LinearLayout.LayoutParams linearLayoutParams
                    = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,tabViewHeight);
            // For 1080 px this is 1.44; the second tab at (286, 124) with size 142 x 77 becomes
            // margins 411 and 178 and size 204 x 110, as the int casts truncate.
            double proportion = DensityUtil.screenWidth / Double.valueOf(originX);

            tabs.setLayoutParams(linearLayoutParams);
            // Coordinates and sizes are in the 750-wide design units, and the order must match the
            // adapter's page order.
            childTabs.add(new Tab("社区动态", 6, 24, 193, 128));
            childTabs.add(new Tab("我的空间", 286, 124, 142, 77));
            childTabs.add(new Tab("班级空间", 445, 65, 82, 118));
            childTabs.add(new Tab("学校社区", 562, 39, 117, 131));

            // Page 0 is shown first, so the title starts with the first tab's name.
            setMyTitle(childTabs.get(0).name);
            for(Tab tab:childTabs){
                // No text is set on these views; they serve only as sized and positioned click
                // targets.
                TextView textView = new TextView(activity);
                RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams((int)(tab.sizeX*proportion),(int)(tab.sizeY*proportion));
                textView.setLayoutParams(lParams);
                textView.setGravity(Gravity.CENTER);
                lParams.leftMargin = (int)(tab.locationX*proportion);
                lParams.topMargin = (int) (tab.locationY * proportion);
                // Tab does not override equals, so indexOf finds this exact instance.
                textView.setOnClickListener((view)->{viewPager.setCurrentItem(childTabs.indexOf(tab));});
                tabs.addView(textView);
            }
        } else {
            findViewById(R.id.tabs_adult).setVisibility(View.VISIBLE);
            setMyTitle("社区空间");
        }

        addScreenStat("社区空间");
        boat = findViewById(R.id.boat);
        viewPager = (ViewPager) findViewById(R.id.content);
        // With four pages, a limit of 4 keeps every page that has been created attached instead of
        // destroying it when off screen.
        viewPager.setOffscreenPageLimit(4);
        adapter = new MyPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabs = new ArrayList<>();
        // These four lookups and their click listeners run in both modes.
        int[] ids = new int[]{R.id.tab_space_a, R.id.tab_space_b, R.id.tab_space_c, R.id.tab_space_d};
        for(int id : ids){
            tabs.add((TextView)findViewById(id));
        }
        for(View v : tabs){
            v.setOnClickListener(tabClick);
        }
        viewPager.addOnPageChangeListener(onPageChangeListener);

    }
    /**
     * Stores the mode before showing the dialog, so popClick passes it to the activity it starts.
     */
    @Override
    public void postMySpace() {
        dynamicMode = new DynamicMode().setUserMode();
        pop();
    }

    @Override
    public void postClassSpace() {
        dynamicMode = new DynamicMode().setClassMode();
        pop();
    }


    /**
     * getItem is only asked for a position when the FragmentManager does not already hold that
     * page's fragment; any position above 2 gets the fourth fragment.
     */
    class MyPageAdapter extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            if (position == 0) {
                if (communityFragment == null)
                    communityFragment = CommunityFragment.newInstance(isChild && useSpecialBg);
                fragment = communityFragment;
            } else if (position == 1) {
                if (mySpaceFragment == null)
                    mySpaceFragment = MySpaceFragment.newInstance(isChild && useSpecialBg);
                fragment = mySpaceFragment;
            } else if (position == 2) {
                if (classFragment == null)
                    classFragment = ClassSpaceFragment.newInstance(isChild && useSpecialBg);
                fragment = classFragment;
            } else {
                if (schoolFragment == null)
                    schoolFragment = SchoolFragment.newInstance(isChild && useSpecialBg);
                fragment = schoolFragment;
            }
            return fragment;
        }


        @Override
        public int getCount() {
            return 4;
        }
    }

    void translate(int position) {
        // screenWidth / 4 is integer division done first; with 1080 px each tab is 270 px wide, so
        // position 2 gives 540.
        float location = position * (DensityUtil.screenWidth / 4);
        TranslateAnimation animation = new TranslateAnimation(lastBoatLocation, location, 0, 0);
        animation.setDuration(200);
        // The animation does not move the view's layout position, so fill-after keeps it drawn at
        // the end point until the next animation starts from lastBoatLocation.
        animation.setFillAfter(true);
        boat.startAnimation(animation);
        lastBoatLocation = location;
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // In child mode there is no indicator or tab colouring; only the title follows the
            // page.
            if(isChild && useSpecialBg){
                setMyTitle(childTabs.get(position).name);
            } else {
                translate(position);
                int defaultColor = Color.parseColor("#ff5a5959");
                int themeColor = getResources().getColor(R.color.app_theme);
                for(TextView view : tabs){
                    // Relies on the same consecutive-id offset as tabClick to match each tab to
                    // its page.
                    int index = view.getId() - R.id.tab_space_a;
                    view.setTextColor(position == index ? themeColor : defaultColor);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    class ViewHolder {
        View container;
        TextView label;
        View divider;
    }

    /**
     * newItemDialog is non-null here because popClick is attached only to views inside the dialog
     * that pop creates.
     */
    private void dismissPop(){
        newItemDialog.dismiss();
    }
    private DynamicMode dynamicMode;

    private Dialog newItemDialog;
    /**
     * Only the two add buttons build an intent; the notice, homework and more_container clicks
     * just close the dialog, which is dismissed on every click.
     */
    private View.OnClickListener popClick = v->{
        Intent intent = null;
        switch (v.getId()){
            case R.id.add_new_log:
                intent = new Intent(activity, DynamicArticleActivity.class);
                break;
            case R.id.add_new_image:
                intent = new Intent(activity, DynamicImageActivity.class);
                break;
            case R.id.action_notice:
                break;
            case R.id.action_homework:
                break;
            default:
                break;
        }
        if(intent != null){
            intent.putExtra("fromHome", false);
            // Carries the mode set by whichever of postMySpace or postClassSpace ran most
            // recently.
            intent.putExtra("mode", dynamicMode);
            startActivity(intent);
        }
        dismissPop();
    };
    /**
     * The dialog is built only on the first call and reused afterwards, so the isChild styling is
     * decided then.
     */
    private void pop() {
        if (newItemDialog == null) {
            newItemDialog = new Dialog(activity, R.style.MyDialog);
            View content = getLayoutInflater().inflate(R.layout.dialog_dynamic_new, null);
            if(isChild){
                int iconTextColorChild = getColorr(R.color.theme_child);
                ViewUtils.roundColor(content.findViewById(R.id.more_container), iconTextColorChild, 4);
            }
            // The notice row is always hidden, although its button still gets the click listener
            // below.
            content.findViewById(R.id.container_notice).setVisibility(View.GONE);
            content.findViewById(R.id.more_container).setOnClickListener(popClick);
            content.findViewById(R.id.add_new_log).setOnClickListener(popClick);
            content.findViewById(R.id.add_new_image).setOnClickListener(popClick);
            content.findViewById(R.id.action_notice).setOnClickListener(popClick);
            content.findViewById(R.id.action_homework).setOnClickListener(popClick);
            newItemDialog.setContentView(content);
            WindowManager.LayoutParams params = newItemDialog.getWindow()
                    .getAttributes();
            // Sizes the dialog to the full screen width and to the screen height minus the status
            // bar.
            if (params != null) {
                params.width = DensityUtil.screenWidth;
                int statusBarHeight = ViewUtils.statusBarHeight(activity);
                params.height = DensityUtil.screenHeight
                        - statusBarHeight;
                newItemDialog.getWindow().setAttributes(params);
            }
        }
        newItemDialog.show();
    }

    /**
     * Position and size of one child-mode tab in 750 x 218 design units, scaled by onCreate.
     */
    private class Tab {
        public int locationX;
        public int locationY;
        public int sizeX;
        public int sizeY;
        String name;

        public Tab(String name, int locationX, int locationY, int sizeX, int sizeY){
            this.name = name;
            this.locationX = locationX;
            this.locationY = locationY;
            this.sizeX = sizeX;
            this.sizeY = sizeY;
        }
    }
}
