/*
 * Builds a tabbed news screen: on creation it wires a ViewPager to a TabLayout through an
 * initially empty TabAdapter, sends a one-off tracking request, then fetches the category list.
 * When the categories arrive, processTags splits them into top-level and second-level tags and
 * nests each child under its parent. It also puts a "全部" child first under every parent that has
 * children, and a "热点" tab first in the list, before handing the result to the adapter. The
 * adapter then creates one NewsListFragment per top-level tag and takes each tab title from the
 * tag's name.
 */
package cn.norrozo.rrt.ui.education;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.NewsTag;
import cn.norrozo.rrt.data.post.NewsTracking;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.v1.ui.R;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 教育头条
 */
public class NewsListActivity extends BaseActivity {

    ViewPager mViewPager;
    TabLayout mTabLayout;
    TabAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list_);
        addScreenStat("教育头条");
        setMyTitle("教育头条");
        mViewPager = findViewById(R.id.viewPager);

        // The adapter starts with no pages; tabs appear only after loadTags succeeds and
        // processTags calls setData.
        adapter = new TabAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);


        mTabLayout = findViewById(R.id.container_tabs);
        // Binding after setAdapter lets the TabLayout take its tab titles from the adapter's
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
        track();
        loadTags();
    }

    /**
     * Sends an entry-tracking event; its outcome only goes to the log and does not affect the
     * screen.
     */
    private void track() {
        NewsTracking tracking = new NewsTracking();
        tracking.bizType = "Info_News_EduHeadline_AppHome_More_Entry";
        Network.getNewsApi().tracking(tracking).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AeduResponse response) {
                Echo.INSTANCE.api("news tracking: %s", response);
            }

            @Override
            public void onError(Throwable e) {
                Echo.INSTANCE.api("news tracking: %s", e);
            }
        });
    }

    private void loadTags() {
        // The loading indicator is cancelled in both onSuccess and onError. If the response does
        // not report success, no tabs are built and the pager stays empty.
        startLoading();
        Network.getNewsApi().newsCategories(true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse<List<NewsTag>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AeduResponse<List<NewsTag>> response) {
                cancelLoading();
                Echo.INSTANCE.api("news tags: %s", response);
                if (response.succeed()) {
                    processTags(response.data);
                }
            }

            @Override
            public void onError(Throwable e) {
                cancelLoading();
                Echo.INSTANCE.api("news tags: %s", e);
            }
        });
    }

    private void processTags(List<NewsTag> data) {
        List<NewsTag> tagsFirst = new ArrayList<>();// 一级tag
        List<NewsTag> tagsSecond = new ArrayList<>();// 二级tag
        
        // Any tag whose level is not 1 is treated as second-level; for example, levels 2 and 3
        // both land in tagsSecond.
        for (NewsTag tag : data) {
            if (tag.level == 1) {
                tagsFirst.add(tag);
            } else {
                tagsSecond.add(tag);
            }
        }

        // 将二级tag插入到各一级tag中
        for (NewsTag tagSecond : tagsSecond) {
            // Probe tag that carries only the parent id; indexOf finds the parent only if NewsTag
            // equality compares categoryId. A child whose parent is not in the list is dropped.
            NewsTag tag = new NewsTag();
            tag.categoryId = tagSecond.parentId;
            int index = tagsFirst.indexOf(tag);
            if (index > -1) {
                NewsTag newsTag = tagsFirst.get(index);
                if (newsTag.children == null) {
                    newsTag.children = new ArrayList<NewsTag>();
                }
                newsTag.children.add(tagSecond);
            }
        }

        // 每个一级tag下的二级tag列表首位添加“全部”这个tag，代表一级tag下所有数据
        NewsTag tagFirstAll = new NewsTag();
        tagFirstAll.categoryId = -1L;
        tagFirstAll.categoryName = "全部";
        for (NewsTag tagFirst : tagsFirst) {
            if (tagFirst.children != null) {
                tagFirst.children.add(0, tagFirstAll);
            }
        }

        // 一级tag列表首位添加“热点”这个tag，这个页面的列表可以显示所有热点信息
        NewsTag newsTag = new NewsTag();
        newsTag.categoryId = -2L;
        newsTag.categoryName = "热点";
        // Inserting at index 0 makes "热点" (id -2) the first tab, so the pager opens on it.
        tagsFirst.add(0, newsTag);

        adapter.setData(tagsFirst);
    }

    private class TabAdapter extends FragmentPagerAdapter {

        List<NewsTag> data = new ArrayList<>();

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Copies the tags into the adapter's own list, so later changes to the caller's list do
         * not alter the pages until setData is called again.
         */
        public void setData(List<NewsTag> tags) {
            data.clear();
            data.addAll(tags);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this when a page's fragment is needed; the tag reaches
            // the fragment through its arguments.
            return NewsListFragment.newInstance(data.get(position));
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return data.get(position).categoryName;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }
}
