/*
 * Shows a paged, pull-to-refresh list of news items for the NewsTag passed in its arguments. A
 * pull-down or refresh() resets the page to 1 and replaces the list, and a pull-up requests the
 * next page and appends it. loadData builds each request from the shared state in pageIndex and
 * subTag and updates hasMore from the result. The "热点" tag fetches hotspots; any other tag fetches
 * that category's news, optionally narrowed by the selected sub-tag. DataAdapter picks one of four
 * row layouts from each item's displayType, and tapping an item opens NewsDetailActivity with the
 * item's newsId.
 */
package cn.norrozo.rrt.ui.education;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ViewHolder;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ListResponse;
import cn.norrozo.rrt.data.bean.NewsItem;
import cn.norrozo.rrt.data.bean.NewsTag;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 某一类教育头条新闻列表
 */
public class NewsListFragment extends BaseFragment {

    private DataAdapter dataAdapter;

    /**
     * Pages are 1-based. A refresh resets this to 1, and each successful load-more adds one.
     */
    private int pageIndex;
    /**
     * Set after each successful load and true only when the page came back full; while it is
     * false, pull-up shows a toast and sends no request.
     */
    private boolean hasMore = true;
    /**
     * Also the fullness test for hasMore: a page of 20 means more may follow, and 13 means the
     * end.
     */
    private int pageSize = 20;
    /**
     * Holds every in-flight list request so onDestroyView can dispose of them before the views
     * they update are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private PullToRefreshListView pullList;
    private TextView labelNotice;
    private NewsTag newsTag;
    private LinearLayout containerSubtags;
    //子标签
    NewsTag subTag;

    /**
     * The tag goes into the arguments bundle as a Serializable, and initView reads it back under
     * the same "tag" key.
     */
    public static NewsListFragment newInstance(NewsTag tag) {
        NewsListFragment fragment = new NewsListFragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView(View rootView) {
        newsTag = (NewsTag) getArguments().getSerializable("tag");
        pullList = $(R.id.listview);
        labelNotice = $(R.id.label_notice);
        dataAdapter = new DataAdapter();

        ListView lv = pullList.getRefreshableView();
        lv.setVerticalScrollBarEnabled(false);
        lv.setSelector(R.drawable.white);
        lv.setAdapter(dataAdapter);
        pullList.setScrollLoadEnabled(true);
        pullList.setPullRefreshEnabled(true);
        pullList.getRefreshableView().setDivider(null);
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh load uses page 1 and replaces the adapter's contents.
                pageIndex = 1;
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Both pull states are completed so the indicator stops even though no request is
                // made.
                if (!hasMore) {
                    pullList.onPullUpRefreshComplete();
                    pullList.onPullDownRefreshComplete();
                    toast("已加载最后一条");
                    return;
                }
                // The page is advanced before the request; loadData steps it back if the page
                // fails, so a retry asks for the same page again.
                pageIndex++;
                loadData(false);
            }
        });

        lv.setOnItemClickListener((parent, view, position, id) -> {
            NewsItem item = dataAdapter.getItem(position);
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("data", item.newsId);
            startActivityForResult(intent, RequestCode.Item_Detail);
        });
        containerSubtags = rootView.findViewById(R.id.container_subtags);
        // Starts the first load as soon as the view is built.
        refresh();
    }

    void showNotice(boolean show) {
        // INVISIBLE rather than GONE keeps the notice's space in the layout.
        labelNotice.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        labelNotice.setText("当前数据为空");
    }

    private void refresh() {
        // The page is reset before the pull-down starts, so a refresh asks for page 1 even when
        // the sub-tag click starts it.
        pageIndex = 1;
        pullList.doPullRefreshing(true, 100);
    }

    @Override
    protected void init() {
        resLayout = R.layout.fragment_news_list;
    }

    @Override
    public void onDestroyView() {
        // Disposing here keeps late callbacks from touching pullList and the adapter after the
        // view is destroyed.
        disposables.clear();
        super.onDestroyView();
    }

    private void loadData(boolean refresh) {
        Single<AeduResponse<ListResponse<NewsItem>>> call;
        if (newsTag.isHot()) {
            call = Network.getNewsApi().hotspots(pageIndex, pageSize);
        } else {
            // Sends null, meaning no filter, when no sub-tag or the "全部" sub-tag is chosen;
            // otherwise sends the sub-tag's categoryId.
            Long subTagId = subTag == null || subTag.isAll() ? null : subTag.categoryId;
            call = Network.getNewsApi().newsList(newsTag.categoryId, subTagId, pageIndex, pageSize, "");
        }
        call.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse<ListResponse<NewsItem>>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onSuccess(AeduResponse<ListResponse<NewsItem>> response) {
                pullList.onPullUpRefreshComplete();
                pullList.onPullDownRefreshComplete();

                Echo.INSTANCE.api("educationList:%s", response);
                List<NewsItem> list = new ArrayList<>();
                if (response.succeed()) {
                    list.addAll(response.data.list);
                    // With pageSize 20, 20 items set hasMore to true, while 7 items set it to
                    // false, so the next pull-up stops without a request.
                    hasMore = list.size() == pageSize;
                    if (refresh) {
                        dataAdapter.setList(list);
                    } else {
                        dataAdapter.addData(list);
                    }
                } else if (!refresh) {
                    // A failed load-more undoes the pageIndex++ from onPullUpToRefresh; for
                    // example, if page 3 fails the index goes back to 2.
                    pageIndex--;
                }
                // The empty notice appears only when a refresh yields no items, which includes a
                // non-success response; any load-more hides it.
                if (refresh && list.isEmpty()) {
                    showNotice(true);
                } else {
                    showNotice(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                pullList.onPullUpRefreshComplete();
                pullList.onPullDownRefreshComplete();
                Echo.INSTANCE.api("educationList:%s", e);
                if (!refresh) {
                    pageIndex--;
                }
                // The error goes to the hosting activity after the refresh indicators have
                // stopped.
                activity.onNetError(e);
            }
        });

    }

    private class DataAdapter extends AeduAdapter<NewsItem> {

        private LinearLayout.LayoutParams params;
        private LinearLayout.LayoutParams bigParams;

        DataAdapter() {
            super(activity);
            // Thumbnail width splits the screen into three after subtracting 30dp; on a screen
            // 1080 px wide at density 3 this gives (1080-90)/3 = 330 wide and 330*9/16 = 185 high.
            int w = (DensityUtil.screenWidth - DensityUtil.dip2px(activity, 10 * 3)) / 3;
            int h = w * 9 / 16;
            params = new LinearLayout.LayoutParams(w, h);

            // The big image width subtracts 20 raw pixels rather than dp; a width of 1080 gives a
            // 1060 by 596 box, a 16:9 shape.
            int w2 = DensityUtil.screenWidth - 10 * 2;
            int h2 = w2 * 9 / 16;
            bigParams = new LinearLayout.LayoutParams(w2, h2);
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes straight from the item's displayType, and getViewTypeCount
            // declares four types, so values 0 to 3 are expected.
            return getItem(position).displayType;
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            NewsItem item = getItem(position);
            int type = getItemViewType(position);
            // Footer text holds the source, comment count, publish time from
            // TimeUtils.formatNotShowToday and view count, separated by two spaces.
            String from = StringUtils.format("%s  %d评论  %s  %d浏览", item.source, item.commentCount, TimeUtils.formatNotShowToday(item.publishedAtAndroid), item.fakedViewCount);
            List<String> images = item.images;
            if (type == 0) { // 纯文字
                ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news0, position);
                holder.setText(R.id.title, item.title);
                holder.setText(R.id.footer, from);
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
                return holder.getConvertView();
            } else if (type == 1) { // 大图
                ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news1, position);
                holder.setText(R.id.title, item.title);
                // Clearing the drawable when there is no image keeps a recycled row from showing a
                // previous item's picture.
                if (images.size() > 0) {
                    ImageView big = holder.getView(R.id.image);
                    big.setLayoutParams(bigParams);
                    String s = images.get(0);
                    s = StringUtils.publicFilePath(s);
                    GlideTools.crop(glide, big, s);
                } else {
                    ((ImageView) holder.getView(R.id.image)).setImageDrawable(null);
                }
                holder.setText(R.id.footer, from);
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
                return holder.getConvertView();
            } else if (type == 2) { // 三张图片
                ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news2, position);
                holder.setText(R.id.title, item.title);
                ImageView new_commont_item_photo1 = holder.getView(R.id.image1);
                ImageView new_commont_item_photo2 = holder.getView(R.id.image2);
                ImageView new_commont_item_photo3 = holder.getView(R.id.image3);
                showImage(0, images, new_commont_item_photo1);
                showImage(1, images, new_commont_item_photo2);
                showImage(2, images, new_commont_item_photo3);
                holder.setText(R.id.footer, from);
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
                return holder.getConvertView();
            } else {// 一张图片
                // Any displayType other than 0, 1 or 2 falls here and uses the single-image
                // layout.
                ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news3, position);
                holder.setText(R.id.title, item.title);
                ImageView image = holder.getView(R.id.image);
                showImage(0, images, image);
                holder.setText(R.id.footer, from);
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
                return holder.getConvertView();
            }
        }

        private void showImage(int index, List<String> images, ImageView imageView) {
            // Missing images are made INVISIBLE so the slots keep their positions; with two URLs
            // the third slot stays blank but still takes its space.
            if (images.size() > index) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setLayoutParams(params);
                String s = images.get(index);
                s = StringUtils.publicFilePath(s);
                GlideTools.crop(glide, imageView, s);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }
    }

    View.OnClickListener subTagClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked view and each label both carry their NewsTag under the R.id.tag_first
            // key; the matching label gets the theme color and all others reset to black.
            NewsTag tag = (NewsTag) v.getTag(R.id.tag_first);
            subTag = tag;
            for (int i = 0; i < containerSubtags.getChildCount(); i++) {
                TextView label = containerSubtags.getChildAt(i).findViewById(R.id.label_sub_tag);
                NewsTag t = (NewsTag) label.getTag(R.id.tag_first);
                int color = getResources().getColor(R.color.black);
                if (tag.equals(t)) {
                    color = getResources().getColor(R.color.app_theme);
                }
                label.setTextColor(color);
            }
            // Reloads from page 1 with the new sub-tag filter.
            refresh();
        }
    };
}
