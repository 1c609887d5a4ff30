/*
 * Shows a paged list of text-message replies: onCreate wraps the content view in a NewPullList
 * that calls back into loadData, and loadData fetches the page named by the list's own pageSize
 * and pageIndex and hands the result back to the list. Rows come from the inner adapter, which
 * keeps one holder per inflated row so the six child views are looked up only once per row.
 */
package cn.norrozo.rrt.ui.tab;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.TextResponse;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.NewPullList;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.v1.ui.R;

/*
文件描述：短信回复
 */
public class TextResponseActivity extends BaseActivity implements NewPullList.LoadListener {
    private NewPullList<TextResponse> pullList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_response);
        setMyTitle("短信回复");
        addScreenStat("短信回复");
        // The list is bound to the whole content view and reports to this activity as its
        // NewPullList.LoadListener, so each data request from the list lands in loadData.
        pullList = new NewPullList<>(findViewById(android.R.id.content), this, 10);
        pullList.setShowEmpty(true);
        TextAdapter adapter = new TextAdapter();
        pullList.setAdapter(adapter);
    }

    @Override
    public void loadData() {
        // pageSize and pageIndex are read from the list at call time, so the list's own paging
        // state decides which page is requested.
        http(Network.getNewApi().msgReplyList(pullList.pageSize, pullList.pageIndex), data -> {
            pullList.hideLoading();
            pullList.setData(data);
        }, false, false, pullList);
    }

    private class TextAdapter extends AeduAdapter<TextResponse> {
        TextAdapter() {
            super(activity);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            TextViewHolder holder;
            // A row is inflated only when there is no view to recycle, and its holder is stored
            // under R.id.tag_first so a recycled row gets it back without new findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_text_response, null);
                holder = new TextViewHolder(convertView);
                convertView.setTag(R.id.tag_first, holder);
            }else{
                holder = (TextViewHolder) convertView.getTag(R.id.tag_first);
            }
            // Every label is rewritten and the avatar requested again for each position, so a
            // recycled row does not keep text from the item it showed before.
            holder.display(getItem(position));
            return convertView;
        }
    }

    private class TextViewHolder {
        ImageView avatarView;
        TextView labelUserName;
        TextView labelUserRole;
        TextView labelClassName;
        TextView labelTime;
        TextView labelBody;

        TextViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
            labelUserName = (TextView) view.findViewById(R.id.label_username);
            labelUserRole = (TextView) view.findViewById(R.id.label_role);
            labelClassName = (TextView) view.findViewById(R.id.label_class_name);
            labelTime = (TextView) view.findViewById(R.id.tv_time);
            labelBody = (TextView) view.findViewById(R.id.label_body);
        }

        void display(TextResponse message) {
            GlideTools.avatar(glide, avatarView, message.userId);
            labelUserName.setText(message.userName);
            labelUserRole.setText(message.roleName());
            labelClassName.setText(message.className);
            labelTime.setText(message.recevieTime);
            labelBody.setText(message.replyContent);
        }
    }
}
