/*
 * Shows the user's collected news articles in a paged list with keyword search, per-item delete
 * and share, and four row layouts chosen by each item's `displayType`. `NewPullList` drives
 * paging: a refresh or page load calls `loadData`, and `loadCollections` then requests the list's
 * `pageIndex` and `pageSize` with the current keyword and hands the result to `setData`. Typing in
 * the search box sets the keyword only after the text has stayed unchanged for 2 seconds, then
 * refreshes. Items leave the list when the server confirms an un-collect, or when the detail
 * screen returns an article marked removed.
 */
package cn.norrozo.rrt.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ViewHolder;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ForWardLogVM;
import cn.norrozo.rrt.data.bean.ListResponse;
import cn.norrozo.rrt.data.bean.NewsItem;
import cn.norrozo.rrt.data.transfer.ShareItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.education.NewsDetailActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.social.Resend;
import cn.norrozo.rrt.ui.widget.ShareDialog;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class NewsCollectionFragment extends BaseFragment implements NewPullList.LoadListener {

    private NewPullList<NewsItem> pullList;
    private DataAdapter adapter;
    /**
     * 文章搜索
     */
    private EditText searchInput;
    private Handler handler;
    /**
     * Most recent trimmed search text; a delayed check compares against it to tell whether typing
     * has stopped.
     */
    private String lastInput;

    public static NewsCollectionFragment newInstance() {
        NewsCollectionFragment fragment = new NewsCollectionFragment();
        return fragment;
    }

    @Override
    protected void init() {
        resLayout = R.layout.fragment_news_collection;
    }

    @Override
    protected void initView(View view) {
        pullList = new NewPullList<>(view, this, true, 10);
        pullList.disableRefresh();
        pullList.setShowEmpty(true);
        adapter = new DataAdapter(activity);
        pullList.setAdapter(adapter);
        onScroll(pullList.pullList);
        // An item tap opens the article detail screen with the tapped item's `newsId`.
        pullList.listView.setOnItemClickListener((parent, view1, position, id) -> {
            NewsItem entity = adapter.getItem(position);
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("data", entity.newsId);
            // The request code is matched in onActivityResult to catch articles removed on the
            // detail screen.
            startActivityForResult(intent, RequestCode.Item_Detail);
        });

        handler = new Handler();
        $(R.id.action_search).setOnClickListener(onClickListener);
        searchInput = (EditText) $(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit records the text and posts a check 2 s later, which applies the text
                // only if it is still the latest. Example: typing "a" then "ab" quickly posts two
                // checks. The first sees "ab" ≠ "a" and does nothing; the second sets the keyword
                // to "ab" and refreshes.
                String input = s.toString().trim();
                if (!TextUtils.equals(input, lastInput)) {
                    lastInput = input;
                }
                handler.postDelayed(() -> {
                    if (TextUtils.equals(input, lastInput)) {
                        keyword = input;
                        pullList.refresh();
                    }
                }, 2000);
            }
        });

        // The first page is loaded with `keyword` still null, i.e. without a search term.
        pullList.refresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the detail screen is handled. It expects the returned `NewsItem`
        // under the "data" extra.
        if (RequestCode.Item_Detail == requestCode) {//文章详情返回
            if (Activity.RESULT_OK == resultCode) {
                NewsItem entity = (NewsItem) data.getSerializableExtra("data");
                if (entity.removed) {
                    //被移除了，通知adapter刷新
                    adapter.remove(entity);
                }
            }
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.action_search == v.getId()) {
                $(R.id.search_hint).setVisibility(View.INVISIBLE);
                searchInput.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
                // The input starts hidden behind a hint; the search action swaps them and opens
                // the soft keyboard on the focused input.
                InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    /**
     * 取消收藏
     */
    private void collectOff(final NewsItem entity) {
        // The item is removed locally only when the server reports success. Transport errors go to
        // the activity's `onNetError`, and the list is left unchanged.
        Network.getNewsApi().postCollection(entity.newsId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AeduResponse response) {
                Echo.INSTANCE.api("postCollection:%s", response);
                if (response.succeed()) {
                    adapter.remove(entity);
                }
            }

            @Override
            public void onError(Throwable e) {
                Echo.INSTANCE.api("postCollection:%s", e);
                activity.onNetError(e);
            }
        });
    }

    /**
     * The share dialog receives a `Resend` carrying the article title and its image URLs converted
     * by `publicFilePath`. An article without images gets an empty list. The news id is used for
     * both `ForWardLogVM` arguments.
     */
    private void share(NewsItem item) {
        ShareItem shareItem = new ShareItem(item, null);
        Resend resend = new Resend();
        resend.title = "转发教育头条";
        resend.content = item.title;
        List<String> list = new ArrayList<>();
        if (item.images != null) {
            for (String url : item.images) {
                list.add(StringUtils.publicFilePath(url));
            }
        }
        resend.images = list;

        resend.fromEducation = true;
        String id = String.valueOf(item.newsId);
        ForWardLogVM forWardLogVM = new ForWardLogVM(id, id);
        forWardLogVM.fromEducationNews();
        resend.forWardLogVM = forWardLogVM;
        shareItem.resend = resend;
        new ShareDialog(activity, shareItem).show();
    }

    @Override
    public void loadData() {
        loadCollections();
    }

    /**
     * Null until the first debounced search sets it, and sent with every page request after that.
     */
    private String keyword;

    private void loadCollections() {
        Network.getNewsApi().collections(pullList.pageIndex, pullList.pageSize, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ListResponse<NewsItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ListResponse<NewsItem>> response) {
                        Echo.INSTANCE.api("news collections: %s", response);
                        // The loading state is cleared on success, on failure and on error alike,
                        // so the list never stays in loading.
                        pullList.hideLoading();
                        if (response.succeed()) {
                            List<NewsItem> data = response.data.list;
                            pullList.setData(data);
                        } else {
                            // A non-success response is passed to `tokenExpired`, and the current
                            // list is left as is.
                            activity.tokenExpired(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        pullList.hideLoading();
                        Echo.INSTANCE.api("news collections: %s", e);
                        toast("加载失败，请稍后重试");
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Pending search checks are dropped so none of them refreshes the list after its views are
        // gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    private class DataAdapter extends AeduAdapter<NewsItem> {

        private LinearLayout.LayoutParams params;
        private LinearLayout.LayoutParams bigParams;

        DataAdapter(Context context) {
            super(context);

            int width = DensityUtil.screenWidth;
            // Small images fit three across after 30 dp of gaps, at 16:9. Example: width 1080 and
            // 90 px for 30 dp give (1080 − 90) / 3 = 330 wide and 330 × 9 / 16 = 185 high. The
            // large image is 1060 × 596.
            int itemWidth = (width - DensityUtil.dip2px(activity, 30)) / 3;
            int itemHeight = itemWidth * 9 / 16;
            params = new LinearLayout.LayoutParams(itemWidth, itemHeight);

            itemWidth = width - 20;
            itemHeight = itemWidth * 9 / 16;
            bigParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        }

        @Override
        public int getItemViewType(int position) {
            // `ListView` needs every type to be in 0..3 because `getViewTypeCount` returns 4.
            // `getViews` sends any type other than 0, 1 or 2 to the fourth layout.
            return getItem(position).displayType;
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            final NewsItem entity = getItem(position);
            int type = getItemViewType(position);

            // A null image list is treated as empty, so the image slots below are hidden or
            // cleared instead of failing.
            final List<String> values = entity.images != null ? entity.images : new ArrayList<>();
            View itemView;
            ViewHolder holder;

            if (type == 0) {//无图
                holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news0, position);
                holder.setText(R.id.title, entity.title);

                actions(holder, entity);
                itemView = holder.getConvertView();
            } else if (type == 1) {//一张
                holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news1, position);
                holder.setText(R.id.title, entity.title);

                if (values.size() > 0) {
                    ImageView imageView = (ImageView) holder.getView(R.id.image);
                    imageView.setLayoutParams(bigParams);
                    String uri = StringUtils.publicFilePath(values.get(0));
                    GlideTools.crop(glide, imageView, uri);
                } else {
                    ((ImageView) holder.getView(R.id.image)).setImageDrawable(null);
                }

                actions(holder, entity);
                itemView = holder.getConvertView();
            } else if (type == 2) {//三张
                holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news2, position);
                holder.setText(R.id.title, entity.title);

                ImageView image1, image2, image3;
                image1 = (ImageView) holder.getView(R.id.image1);
                image2 = (ImageView) holder.getView(R.id.image2);
                image3 = (ImageView) holder.getView(R.id.image3);
                showImage(0, values, image1);
                showImage(1, values, image2);
                showImage(2, values, image3);

                actions(holder, entity);
                itemView = holder.getConvertView();
            } else {
                holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news3, position);
                holder.setText(R.id.title, entity.title);

                ImageView imageView = (ImageView) holder.getView(R.id.image);
                showImage(0, values, imageView);

                actions(holder, entity);
                itemView = holder.getConvertView();
            }
            return itemView;
        }

        private void showImage(int index, List<String> values, ImageView image) {
            // Example: with 2 URLs in a three-image row, index 2 fails the check and image3 is
            // hidden.
            if (values.size() > index) {
                image.setVisibility(View.VISIBLE);
                image.setLayoutParams(params);
                String uri = StringUtils.publicFilePath(values.get(index));
                GlideTools.crop(glide, image, uri);
            } else {
                // INVISIBLE, not GONE, keeps the empty slot's space so the remaining images keep
                // their positions.
                image.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getViewTypeCount() {
            return 4;
        }

        /**
         * Rows are recycled, so the item tag on the delete and share buttons is reset on every
         * bind. A click then acts on the article currently shown.
         */
        private void actions(ViewHolder holder, NewsItem item) {
            View groupTime = holder.getView(R.id.group_time);
            groupTime.setVisibility(View.VISIBLE);
            TextView time = groupTime.findViewById(R.id.label_header_time);
            time.setText(item.publishedAt);

            View actions = holder.getView(R.id.container_actions);
            actions.setVisibility(View.VISIBLE);

            View delete = actions.findViewById(R.id.action_del);
            delete.setOnClickListener(itemClick);
            delete.setTag(R.id.tag_first, item);

            View share = actions.findViewById(R.id.action_share);
            share.setOnClickListener(itemClick);
            share.setTag(R.id.tag_first, item);

        }

        View.OnClickListener itemClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag(R.id.tag_first);
                if (tag instanceof NewsItem) {
                    NewsItem entity = (NewsItem) tag;
                    if (R.id.action_del == v.getId()) {//删除收藏
                        // Deleting asks for confirmation first; only confirming calls
                        // `collectOff`, which removes the row after the server agrees.
                        activity.noticeWithCancel("确定删除收藏？", () -> collectOff(entity));
                    } else if (R.id.action_share == v.getId()) {//分享
                        share(entity);
                    }
                }
            }
        };
    }
}
