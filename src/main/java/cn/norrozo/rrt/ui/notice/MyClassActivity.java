/*
 * Loads the current user's classes from the network, then shows either an empty panel with join
 * and create actions or a two-page pager of members and class details. `loadClasses` runs from
 * `onCreate`, and again from `onResume` after the create-class page was opened; its result picks
 * `onClassEmpty` or `onClassExsit`. The selected class is kept in the inherited `classInfo` field.
 * It starts as the first class, can be replaced from the choice dialog, and is pushed into the
 * fragment of the visible page on each choice or page switch. The pager adapter creates the two
 * fragments lazily and caches them in fields so those pushes can reach them.
 */
package cn.norrozo.rrt.ui.notice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.norrozo.v1.ui.R;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.contact.ClassBaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.utils.DensityUtil;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyClassActivity extends ClassBaseActivity implements ClassInfoFragment.Report {
    ViewPager viewPager;
    MyPageAdapter adapter;

    Dialog choiceDialog;
    /**
     * Attached to the title only when there is more than one class, so a single class gives no
     * chooser.
     */
    private View.OnClickListener titleClick = view -> chooseClass();

    /**
     * Each chooser row's container carries its `ClassInfo` as a tag, set in `getViews`. Only the
     * fragment of the visible page is updated here; the other page receives the class in
     * `onPageSelected` when the user switches to it.
     */
    private View.OnClickListener choiceClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            choiceDialog.dismiss();
            classInfo = (ClassInfo) view.getTag();
            MyTitle title = findViewById(R.id.title);
            title.setTitle(classInfo.classAlias);

            int position = viewPager.getCurrentItem();
            if (position == 0 && classMemberFragment != null) {//学生
                classMemberFragment.setClassInfo(classInfo);
            }
            if (position == 1 && classInfoFragment != null) {//班级
                classInfoFragment.setClassInfo(classInfo);
            }
        }
    };
    /**
     * Creating a class sets `startCreateClass`, so the list is reloaded when this screen resumes.
     * Joining a class triggers no reload.
     */
    View.OnClickListener classClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action_join_class) {//加入班级
                openUrlWithToken("https://newapi.classroom.example/apph5/html/jionClass/index.html");
            } else if (v.getId() == R.id.action_add_class) {//创建班级
                startCreateClass = true;
                openUrlWithToken("https://newapi.classroom.example/apph5/html/class/index.html?token=%s");
            }
        }
    };

    List<ClassInfo> classInfoList;
    ClassMemberFragment classMemberFragment;
    ClassInfoFragment classInfoFragment;
    /**
     * Stays true from the create tap until a non-empty reload, so every resume in between calls
     * `loadClasses` again.
     */
    boolean startCreateClass;//标记，是否刚创建班级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_class);
        setMyTitle("我的班级");
        addScreenStat("我的班级");
        loadClasses();
    }

    /**
     * Runs on each non-empty load, including the reload after a class is created. It therefore
     * builds a new adapter and resets the selection to the first class each time.
     */
    private void onClassExsit() {
        classInfo = classInfoList.get(0);

        findViewById(R.id.container_class_null).setVisibility(View.GONE);
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        MyTitle title = findViewById(R.id.title);
        title.setRightAction("邀请", () -> showPop(false));
        boat = findViewById(R.id.boat);
        viewPager = findViewById(R.id.view_pager);
        adapter = new MyPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        findViewById(R.id.tab_members).setOnClickListener(tabClick);
        findViewById(R.id.tab_class).setOnClickListener(tabClick);

        viewPager.addOnPageChangeListener(onPageChangeListener);
        // Example: with 2 classes, the title shows the first class's alias, the right label
        // appears, and tapping the title opens the chooser. With 1 class, the title keeps "我的班级".
        if (classInfoList.size() > 1) {
            title.setTitle(classInfo.classAlias);
            title.findViewById(R.id.label_title_right).setVisibility(View.VISIBLE);
            title.setOnClickListener(titleClick);
        }
    }

    /**
     * 选择班级
     */
    void chooseClass() {
        // The dialog window's current attributes are copied first, so that only the width changes
        // to the full screen width when they are set back.
        choiceDialog = new Dialog(activity, R.style.MyDialog);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_class_choice, null);
        TextView title = view.findViewById(R.id.title);
        title.setText("选择班级");
        ListView listView = view.findViewById(R.id.listView);
        listView.setAdapter(new ChoiceAdapter(activity, classInfoList));
        choiceDialog.setContentView(view);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(choiceDialog.getWindow().getAttributes());
        lp.width = DensityUtil.screenWidth;
        choiceDialog.getWindow().setAttributes(lp);
        showDialog(choiceDialog);
    }

    class ChoiceAdapter extends AeduAdapter<ClassInfo> {

        public ChoiceAdapter(Context context, List<ClassInfo> data) {
            super(context, data);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its holder and click listener once; recycled rows reuse both, and
            // only the tag and texts are rebound below.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_class_choice, null);
                holder = new ViewHolder();
                holder.container = convertView.findViewById(R.id.container_choice_item);
                holder.label = convertView.findViewById(R.id.label_class_alias);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.container.setOnClickListener(choiceClick);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ClassInfo entity = getItem(position);
            holder.container.setTag(entity);
            holder.label.setText(entity.classAlias);
            // The divider is hidden only under the last row; with 3 classes, position 2 gets
            // INVISIBLE.
            holder.divider.setVisibility(position == getCount() - 1 ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }
    }

    class ViewHolder {
        View container;
        TextView label;
        View divider;
    }

    @Override
    public void onClassAliasChanged(ClassInfo classInfo) {
        // `indexOf` finds the entry through `ClassInfo.equals`. The stored alias is updated so
        // that the chooser shows the new name.
        int index = classInfoList.indexOf(classInfo);
        if (index > -1) {
            classInfoList.get(index).classAlias = classInfo.classAlias;
            MyTitle title = findViewById(R.id.title);
            title.setTitle(classInfo.classAlias);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `onResume` also runs right after `onCreate`; the flag is false then, so the first load
        // is not repeated.
        if (startCreateClass) {//从创建班级回来，执行刷新
            loadClasses();
        }
    }

    private void loadClasses() {
        startLoading();
        // The request runs on the io scheduler, and all callbacks run on the main thread, where
        // the views are touched.
        Network.getNewApi().memberClasses(false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse<List<ClassInfo>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AeduResponse<List<ClassInfo>> response) {
                cancelLoading();
                // A fresh list is built on every load. A failed response and empty data both lead
                // to the empty panel.
                classInfoList = new ArrayList<>();
                if (response.succeed() && !response.data.isEmpty()) {
                    classInfoList.addAll(response.data);
                }

                if (classInfoList.isEmpty()) {
                    onClassEmpty();
                } else {
                    // The flag is cleared before `showPop(true)` so later resumes do not reload
                    // again.
                    if (startCreateClass) {//从创建班级回来，弹出创建班级
                        startCreateClass = false;
                        showPop(true);
                    }
                    onClassExsit();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On error the loading indicator is removed and a message is shown; neither the
                // class view nor the empty view is shown.
                cancelLoading();
                toast("加载失败，请稍后重试");
            }
        });
    }

    void onClassEmpty() {
        findViewById(R.id.container_class_null).setVisibility(View.VISIBLE);
        // Only teachers or leaders see the create action; the join action is wired for every user.
        if (UserManager.INSTANCE.isTeacherOrLeader()) {
            View actionAdd = findViewById(R.id.action_add_class);
            actionAdd.setVisibility(View.VISIBLE);
            actionAdd.setOnClickListener(classClick);
        }
        findViewById(R.id.action_join_class).setOnClickListener(classClick);
    }

    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.tab_members == v.getId()) {
                viewPager.setCurrentItem(0);
            } else if (R.id.tab_class == v.getId()) {
                viewPager.setCurrentItem(1);
            }
        }
    };
    View boat;
    /**
     * Horizontal pixel offset where the tab indicator was last left, used as the start of the next
     * animation.
     */
    float lastBoatLocation;

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            translate(position);

            // The selected tab takes the theme color and the other one a fixed grey.
            int normal = Color.parseColor("#ff5a5959");
            int select = getResources().getColor(R.color.app_theme);
            TextView tabMembers = findViewById(R.id.tab_members);
            TextView tabClass = findViewById(R.id.tab_class);
            if (position == 0) {
                tabMembers.setTextColor(select);
                tabClass.setTextColor(normal);
            } else {
                tabMembers.setTextColor(normal);
                tabClass.setTextColor(select);
            }

            if (position == 0 && classMemberFragment != null) {//学生
                classMemberFragment.setClassInfo(classInfo);
            }
            if (position == 1 && classInfoFragment != null) {//班级
                classInfoFragment.setClassInfo(classInfo);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Example: with screenWidth 1080, position 1 gives current = 1 × 540 = 540, so the indicator
     * slides from `lastBoatLocation` to 540 in 200 ms. `setFillAfter` keeps it drawn there,
     * because the animation does not move the view's layout position.
     */
    void translate(int position) {
        float current = position * (DensityUtil.screenWidth / 2);
        TranslateAnimation translate = new TranslateAnimation(lastBoatLocation, current,
                0, 0);
        translate.setDuration(200);
        translate.setFillAfter(true);
        boat.startAnimation(translate);
        lastBoatLocation = current;
    }

    class MyPageAdapter extends FragmentPagerAdapter {

        public MyPageAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * `FragmentPagerAdapter` calls this only when it has no fragment for the position yet. The
         * fields cache the instances so the activity can call `setClassInfo` on them later.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {//学生
                if (classMemberFragment == null) {
                    classMemberFragment = ClassMemberFragment.newInstance(classInfo);
                }

                fragment = classMemberFragment;
            } else if (position == 1) {//班级
                if (classInfoFragment == null) {
                    classInfoFragment = ClassInfoFragment.newInstance(classInfo);
                }
                fragment = classInfoFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages: members (0) and class details (1), matching the two tabs.
            return 2;
        }
    }
}
