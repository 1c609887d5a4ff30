/*
 * Shows a paged list of class resources. onCreate builds a PullList over the content view and
 * binds a RecommendAdapter to its list view. loadData, the PullList.LoadListener callback,
 * requests one page for the user's class id. The request runs on the io scheduler and its result
 * is handled on the main thread. There the first page replaces the adapter's rows and caches its
 * first item, while later pages are appended, and tapping a row opens WebResourceActivity for that
 * resource.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ClassSource;
import cn.norrozo.rrt.data.bean.NewResource;
import cn.norrozo.rrt.data.transfer.WebItem;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.PullList;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ResourceRecommendActivity extends BaseActivity implements PullList.LoadListener {



    private PullList pullList;
    private RecommendAdapter adapter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_resouce_recommend);
        setMyTitle("资源推荐");
        addScreenStat("资源推荐");

        pullList = new PullList(findViewById(android.R.id.content), this, 15);
        onScroll(pullList.pullList);
        adapter = new RecommendAdapter();
        pullList.listView.setAdapter(adapter);
    }

    /**
     * pageIndex and pageSize are read when this runs, so the page PullList holds at that moment is
     * the one fetched; api_function only labels the Echo.api log lines.
     */
    private void newInitData() {
        String api_function = "class resource";

        Network.getNmApi()
                .resource(UserManager.getClassId(),pullList.pageIndex, pullList.pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<NewResource>>>() {
                    // No Disposable is kept, so this request is never cancelled from this class.
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<NewResource>> response) {
                        Echo.api(api_function + ":%s", response);
                        // Any response hides the loading indicator; only a succeeded one changes
                        // the adapter or PullList's size.
                        pullList.hideLoading();
                        if (response.succeed()) {
                            List<NewResource> data = response.data;
                            // Every succeeded page reports its size to PullList, an empty one
                            // included, before the adapter is touched.
                            pullList.setListSize(data.size());
                            if (pullList.isFirstPage()) {
                                if (!data.isEmpty()) {
                                    // Only a non-empty first page gets here: its first element
                                    // overwrites the cached one, and the list replaces the
                                    // adapter's rows. An empty first page leaves both the cache
                                    // and the shown rows unchanged.
                                    SharedPreferences.writeCache(cacheKeyForFirstResource(), data.get(0));
                                    adapter.setList(data);
                                }
                            } else {
                                // Later pages are appended even when empty, in which case nothing
                                // is added.
                                adapter.addData(data);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.api(api_function + ":%s", e);
                        pullList.hideLoading();
                    }
                });
    }

    private class RecommendAdapter extends AeduAdapter<NewResource> {

        public RecommendAdapter(){
            super(activity);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder ;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_notice_record, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.notice_record_icon);
                holder.content = (TextView) convertView.findViewById(R.id.notice_record_title);
                // The id named for content holds the name-and-time line, while the title id holds
                // the resource name.
                holder.time = (TextView) convertView.findViewById(R.id.notice_record_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final NewResource item = getItem(position);
            GlideTools.crop(glide, holder.icon, item.image);
            holder.content.setText(item.resourceName);
            // Joins uploader name and creation time with one space, e.g. "x" and "y" give "x y".
            String time = item.userName + " " + item.createTime;
            holder.time.setText(time);

            // A fresh listener is set on each bind so a recycled row opens the item now at this
            // position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(activity, WebResourceActivity.class).putExtra("data", new WebItem(new ClassSource(item))));
                }
            });
            return convertView;
        }
    }

    /**
     * The key is constant, so only one first-page item is cached at a time.
     */
    private String cacheKeyForFirstResource() {
        return "resource_first_item";
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView content, time;
    }

    @Override
    public void loadData() {
        newInitData();
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        // Delegates to Activity.runOnUiThread, so the runnable runs on the main thread.
        runOnUiThread(runnable);
    }
}
