/*
 * List adapter that shows Weibo entries as rows for ArticleListActivity. Each row's holder is
 * created once and kept in the view tag, and each bind stores the current entry on the row
 * container's tag. A tap reads that entry back and passes it to the activity's detail method.
 */
package cn.norrozo.rrt.ui.dec;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.Weibo;
import cn.norrozo.rrt.utils.GlideRequests;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

class LogAdapter extends AeduAdapter<Weibo> {
    private ArticleListActivity activity;

    public LogAdapter(ArticleListActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public View getViews(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // A new row is inflated only when there is no recycled view. Otherwise the holder
            // comes back from the tag set here.
            view = activity.getLayoutInflater().inflate(R.layout.item_person_log, null);
            viewHolder = new ViewHolder(view, activity.glide, activity);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Hides the divider under the last row only, and uses INVISIBLE so the row keeps its
        // height.
        viewHolder.divider.setVisibility((position == getCount() - 1) ? View.INVISIBLE : View.VISIBLE);
        viewHolder.display(getItem(position));

        return view;
    }

    class ViewHolder {
        @BindView(R.id.label_content)
        TextView labelContent;
        @BindView(R.id.label_time)
        TextView labelTime;
        @BindView(R.id.container_list_item)
        View containerListItem;
        @BindView(R.id.divider_log)
        View divider;

        ArticleListActivity activity;
        GlideRequests glide;

        @OnClick({R.id.container_list_item})
        void onContainerListItem(View v) {
            // Reads the entry from the tag that display sets, so a recycled row opens the item it
            // currently shows.
            Weibo weibo = (Weibo) v.getTag(R.id.tag_first);
            activity.detail(weibo);
        }

        ViewHolder(View rootView, GlideRequests glide, ArticleListActivity activity) {
            // Binding must run before any bound field is read in display or in the click handler.
            ButterKnife.bind(this, rootView);
            this.activity = activity;
            this.glide = glide;
        }

        /**
         * Sets the title and picks the time line. User entries show dateTime alone. Class entries,
         * and any other entry with a non-empty dateTime, show the uploader name and time. Anything
         * else shows the begin to end date range.
         */
        void display(Weibo weibo) {
            containerListItem.setTag(R.id.tag_first, weibo);
            labelContent.setText(weibo.title);
            String time;
            if (weibo.fromUser()) {
                time = weibo.dateTime;
            } else if (weibo.fromClass()) {
                time = StringUtils.format("%s %s 上传", weibo.userName, weibo.dateTime);
            } else if (!TextUtils.isEmpty(weibo.dateTime)){
                time = StringUtils.format("%s %s 上传", weibo.userName, weibo.dateTime);
            } else {
                time = StringUtils.format("活动时间：%s〜%s", weibo.beginDate, weibo.endDate);
            }
            labelTime.setText(time);
        }
    }
}
