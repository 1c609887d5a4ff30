/*
 * Shows the read status of each recipient of a sent notice. onCreate sets up the title bar and the
 * list's MyAdapter, then readStatusList requests the statuses for the batch id carried by the
 * intent. Every HTTP callback closes the loading dialog, and a success passes the JSON to
 * handleStatus, which parses it and gives a non-empty list to the adapter on the UI thread. In
 * debug builds a network failure parses a bundled asset instead, so the screen can still be
 * filled. updateStatus is a second way to render statuses, as colored HTML labels in a
 * LinearLayout.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.framework.http.ApiResult;
import cn.norrozo.framework.http.CallBack;
import cn.norrozo.framework.http.HttpProvider;
import cn.norrozo.rrt.Config;
import cn.norrozo.rrt.adapter.BaseAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.NoticeRecordModel;
import cn.norrozo.rrt.data.bean.SendMessageReadStatus;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.CircleTransform;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.v1.ui.R;

import com.squareup.picasso.Picasso;

import java.util.List;

public class ReadStatusListActivity extends BaseActivity {
    /**
     * Created in onCreate before any request starts, so handleStatus always has an adapter to
     * fill.
     */
    MyAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read_status_list);

        MyTitle myTitle = (MyTitle) findViewById(R.id.title);
        myTitle.setTextViewText("回执状态");
        myTitle.setOnBackListener(activity);

        ListView listView = (ListView) findViewById(R.id.listView);
        adapter = new MyAdapter(activity);
        listView.setAdapter(adapter);

        // Runs after the adapter is attached, because the response handler writes straight into
        // it.
        readStatusList();
    }

    private void readStatusList() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showDialog();

        String token = MyApplication.getInstance().getCurrentUser().getToken();


        // The caller must put a Serializable NoticeRecordModel under the "data" extra, and its
        // BatchId selects which send batch is queried.
        NoticeRecordModel model = (NoticeRecordModel) getIntent().getSerializableExtra("data");

        String bachId = model.BatchId;

        // Placeholders are filled in order: batch id first, then the user's token.
        String url = String.format(UrlConst.message_reader_status, bachId, token);

        HttpProvider.instance
                .url(url)
                .get()
                .execute(new CallBack() {
                    @Override
                    public void onSuccess(ApiResult apiResult) {
                        final String result = apiResult.Result;
                        // The dialog is dismissed on all three callback paths, so it cannot stay
                        // on screen whatever the outcome.
                        dialog.dismissDialog();
                        handleStatus(result);
                    }

                    @Override
                    public void onError(int errorNo, String msg) {
                        // A server-side error only closes the dialog, and the list keeps whatever
                        // it showed before, which is empty on first load.
                        dialog.dismissDialog();
                    }

                    @Override
                    public void onFailure(int errorNo, String msg) {
                        dialog.dismissDialog();

                        // Only when Config reports debug mode, "pay_off.json" from the assets is
                        // parsed as if the server had returned it.
                        if(Config.isDebug()){
                            String pay_off = JasonParsons.parseAsset(activity,"pay_off.json");
                            handleStatus(pay_off);
                        }
                    }
                });

    }

    private void handleStatus(String result) {
        final SendMessageReadStatus.Root root = JasonParsons.parseToObject(result, SendMessageReadStatus.Root.class);

        // Only a result value of 1 counts as success, and any other value leaves the adapter
        // untouched.
        boolean ok = root.result == 1;

        if (ok) {
            // A null or empty list does not clear the adapter, so earlier rows stay visible.
            if (root.list != null && root.list.size() > 0) {
                // The adapter change is posted to the UI thread, whichever thread delivers the
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setList(root.list);
                    }
                });
            }
        }
    }

    /**
     * Appends one label per status to container_status without removing old ones, so a second call
     * duplicates the labels.
     */
    void updateStatus(List<SendMessageReadStatus> list) {

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.container_status);

        for (SendMessageReadStatus status : list) {

            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.item_message_read_label, null);

            String space = "　";
            String name = status.UserName + space;
            String role = UserType.getName(status.UserRole) + space;

            // Name in red, role in green, read state in blue. IsRead 0 shows the unread text and
            // any other value shows the read text.
            String isRead = String.format(
                    "<font color=#ff0000>%s</font>" +
                            "<font color=#00ff00>%s</font>" +
                            "<font color=#0000ff>%s</font>",
                    name, role, status.IsRead == 0 ? "未读" : "已读");

            textView.setText(Html.fromHtml(isRead));

            linearLayout.addView(textView);
        }
    }

    /**
     * Builds rows from item_read_status, reusing recycled views through a ViewHolder so the
     * findViewById lookups run only when a row is first inflated.
     */
    class MyAdapter extends BaseAdapter<SendMessageReadStatus> {

        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_read_status, null);
                viewHolder = new ViewHolder();
                viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.role = (TextView) convertView.findViewById(R.id.role);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            SendMessageReadStatus item = getItem(position);

            // Fills the avatar_url string resource with the configured host and the user's id.
            // Picasso shows the default avatar until the image loads and crops it to a circle.
            String avatar = context.getString(R.string.avatar_url, Config.getHost(), item.UserId);
            Picasso.with(activity)
                    .load(avatar)
                    .placeholder(R.drawable.avatar_default)
                    .transform(new CircleTransform())
                    .into(viewHolder.avatar);

            viewHolder.name.setText(item.UserName);
            viewHolder.role.setText("(" + UserType.getName(item.UserRole) + ")");
            // Selected state marks read rows so the layout's styling can differ. Any nonzero
            // IsRead is read, the same rule updateStatus uses.
            viewHolder.status.setSelected(item.IsRead != 0);
            viewHolder.status.setText(item.IsRead != 0 ? "已读" : "未读");
            return convertView;
        }

        class ViewHolder {
            ImageView avatar;
            TextView name;
            TextView role;
            TextView status;
        }
    }
}
