/*
 * Lets the user search news by keyword and shows paged results, with four row layouts picked by
 * each item's display type. A search button, the keyboard's search or Enter key, and a clear
 * button each call search(), which asks the pull list to refresh; the pull list takes this
 * activity as its load listener, and loadData() reads the keyword and requests the page the list
 * tracks. Results go back into the pull list on the main thread. The keyboard is hidden only when
 * a page returns items. Tapping a row opens its detail screen.
 */
package cn.norrozo.rrt.ui.education;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.adapter.ViewHolder;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ListResponse;
import cn.norrozo.rrt.data.bean.NewsItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.ListUtils;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.TimeUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class NewsSearchActivity extends BaseActivity implements NewPullList.LoadListener {
    private DataAdapter adapter;
    private EditText inputKeyword;
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.action_title_back == v.getId()) {
                finish();
            } else if (R.id.search == v.getId()) {
                search();
            } else if (R.id.right_img == v.getId()) {
                // Clearing the text and then searching sends an empty keyword, so the list reloads
                // with no keyword filter.
                inputKeyword.setText("");
                search();
            }
        }
    };
    private NewPullList<NewsItem> pullList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        adapter = new DataAdapter();
        // The 10 sets the page size that loadData() reads back from pullList.pageSize.
        pullList = new NewPullList<>(findViewById(android.R.id.content), this, 10);
        pullList.setAdapter(adapter);
        pullList.setEmptyMessage("没有找到相关内容\n" + "请重新输入");
        findViewById(R.id.action_title_back).setOnClickListener(onClickListener);
        inputKeyword = (EditText) findViewById(R.id.input_keyword);
        findViewById(R.id.search).setOnClickListener(onClickListener);
        findViewById(R.id.right_img).setOnClickListener(onClickListener);
        // Only the item's newsId is passed, under the "data" extra. The Item_Detail request code
        // lets a returned result be told apart from other started activities.
        pullList.listView.setOnItemClickListener((parent, view, position, id) -> {
            NewsItem item = adapter.getItem(position);
            Intent intent = new Intent(activity, NewsDetailActivity.class);
            intent.putExtra("data", item.newsId);
            startActivityForResult(intent, RequestCode.Item_Detail);
        });

        inputKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                // The keyboard's search key (no key event) starts a search, and so does only the
                // key-down of a hardware Enter (down then up), so it searches once. Other editor
                // actions with no key event return false and get default handling.
                if (action == EditorInfo.IME_ACTION_SEARCH
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Searches always restart the pull list through refresh() rather than calling loadData()
     * directly, so paging restarts from the list's own state.
     */
    private void search() {
        pullList.refresh();
    }

    @Override
    public void loadData() {
        String keyword = inputKeyword.getText().toString();
        // The first two arguments are left null, so only the keyword and the page from the pull
        // list narrow the request. The call runs on the io scheduler and its result is delivered
        // on the main thread, because the callbacks touch views.
        Network.getNewsApi().newsList(null, null, pullList.pageIndex, pullList.pageSize, keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ListResponse<NewsItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ListResponse<NewsItem>> response) {
                        Echo.INSTANCE.api("search news: %s", response);
                        // Loading is hidden before the success check, so a response that fails
                        // succeed() still stops the spinner but leaves the current list data
                        // untouched.
                        pullList.hideLoading();
                        if (response.succeed()) {
                            List<NewsItem> newsItems = response.data.list;
                            pullList.setData(newsItems);
                            // The keyboard stays up when a page comes back empty, so the user can
                            // retype at once.
                            if (ListUtils.isNotEmpty(newsItems)) {
                                hideKeyboard();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parse error the spinner is stopped and nothing else
                        // changes; no message is shown here.
                        pullList.hideLoading();
                    }
                });
    }

    /**
     * Picks a row layout from each item's displayType and lays images out with sizes computed once
     * from the screen width.
     */
    private class DataAdapter extends AeduAdapter<NewsItem> {
        private LinearLayout.LayoutParams params;
        private LinearLayout.LayoutParams bigParams;

        DataAdapter() {
            super(activity);
            int screenWidth = DensityUtil.screenWidth;
            // Small thumbnails share the screen width minus 30 dp in thirds, at a 16:9 ratio. For
            // example, at 1080 px wide with 30 dp equal to 90 px: (1080 - 90) / 3 = 330 wide, and
            // 330 * 9 / 16 = 185 high after integer division.
            int imgW = (screenWidth - DensityUtil.dip2px(activity, 30)) / 3;
            int imgH = imgW * 9 / 16;
            params = new LinearLayout.LayoutParams(imgW, imgH);

            // The large image takes the full width less 20 raw pixels (not dp). At 1080 px this
            // gives 1060 wide and 1060 * 9 / 16 = 596 high.
            imgW = screenWidth - 20;
            imgH = imgW * 9 / 16;
            bigParams = new LinearLayout.LayoutParams(imgW, imgH);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            NewsItem item = getItem(position);
            // The type comes straight from the item, and the list view expects it to be from 0 to
            // getViewTypeCount() - 1. Views are recycled only between rows of the same type.
            return item.displayType;
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            NewsItem item = getItem(position);
            int type = getItemViewType(position);
            // One footer string is shared by every layout: source, comment count, publish time
            // through formatNotShowToday, and fakedViewCount, separated by double spaces.
            String footer = StringUtils.format("%s  %d评论  %s  %d浏览",
                    item.source, item.commentCount, TimeUtils.formatNotShowToday(item.publishedAtAndroid), item.fakedViewCount);
            List<String> images = item.images;
            if (type == 0) {
                ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news0, position);
                holder.setText(R.id.title, item.title);
                holder.setText(R.id.footer, footer);
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
                return holder.getConvertView();
            } else if (type == 1) {
                ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news1, position);
                holder.setText(R.id.title, item.title);
                // With no image, the drawable is cleared so that a recycled row doesn't keep
                // showing another item's picture.
                if (images.size() > 0) {
                    ImageView imageView = (ImageView) holder.getView(R.id.image);
                    imageView.setLayoutParams(bigParams);
                    String url = StringUtils.publicFilePath(images.get(0));
                    GlideTools.crop(glide, imageView, url);
                } else {
                    ((ImageView) holder.getView(R.id.image)).setImageDrawable(null);
                }
                holder.setText(R.id.footer, footer);
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
                return holder.getConvertView();
            } else if (type == 2) {
                ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news2, position);
                holder.setText(R.id.title, item.title);
                ImageView imageView1 = (ImageView) holder.getView(R.id.image1);
                ImageView imageView2 = (ImageView) holder.getView(R.id.image2);
                ImageView imageView3 = (ImageView) holder.getView(R.id.image3);
                showImage(0, images, imageView1);
                showImage(1, images, imageView2);
                showImage(2, images, imageView3);
                holder.setText(R.id.footer, footer);
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
                return holder.getConvertView();
            } else {
                ViewHolder holder = ViewHolder.get(activity, convertView, parent, R.layout.item_news3, position);
                holder.setText(R.id.title, item.title);
                ImageView imageView1 = (ImageView) holder.getView(R.id.image);
                showImage(0, images, imageView1);
                holder.setText(R.id.footer, footer);
                holder.getView(R.id.divider).setVisibility(View.VISIBLE);
                return holder.getConvertView();
            }
        }

        /**
         * A missing image slot becomes INVISIBLE rather than GONE, so it keeps its space. A row
         * with one image still leaves slots two and three in place.
         */
        private void showImage(int i, List<String> images, ImageView imageView) {
            if (images.size() > i) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setLayoutParams(params);
                String url = StringUtils.publicFilePath(images.get(i));
                GlideTools.crop(glide, imageView, url);
            } else {
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public int getViewTypeCount() {
            // Four types, matching the three explicit branches in getViews plus the fallback
            // layout.
            return 4;
        }
    }

}
