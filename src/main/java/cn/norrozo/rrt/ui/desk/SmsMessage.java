/*
 * Shows a paged list of school messages for the current user, filtered by the message type in the
 * "data" extra. Each page comes from HttpRequest: page 1 replaces the list and records the first
 * message's PubTime, and later pages are appended. A failed load-more moves the page index back so
 * the same page is requested again. Leaving the screen returns result code 39 with the unReadNum
 * field under "number". Type 2 also shows a shortcut to the grade screen.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.SchoolMessageModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.tab.TabMain;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.PullToRefreshListView;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.DeskIconHandle;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SmsMessage extends BaseUMActivity implements PullToRefreshListView.OnRefreshListener,
        PullToRefreshListView.OnLoadListener {
    private PullToRefreshListView listView;
    private MessageAdapter adapter;
    private MyTitler myTitler;
    /**
     * A value of 0 means no type filter in the request.
     */
    private int messageType;//消息类型
    private int pageSize = 20;
    private int pageIndex = 1;
    private List<SchoolMessageModel> list = new ArrayList<SchoolMessageModel>();
    private int unReadNum = 0;
    private UserModel model = null;

    private View.OnClickListener onClickBack = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            setBack();
        }
    };

    @Override
    protected void onCreate() {
        setContentView(R.layout.message_sms);
        // Stores this activity in MyApplication's static context field.
        MyApplication.context = this;
        model = MyApplication.getInstance().getCurrentUser();
        messageType = getIntent().getIntExtra("data", 0);
        // Only type 2 gets the score shortcut, which calls DeskIconHandle.handleSystemForGrade.
        if(2==messageType){
            findViewById(R.id.title_menu_to_score).setVisibility(View.VISIBLE);
            findViewById(R.id.title_menu_to_score).setOnClickListener(onClick);
        }
        myTitler = (MyTitler) findViewById(R.id.mytitler_message_sms);
        myTitler.setOnclickListener(onClickBack);
        // A "title" extra takes priority over the name derived from the message type.
        if (getIntent().hasExtra("title")) {
            myTitler.setTextViewText(getIntent().getStringExtra("title"));
        } else {
            myTitler.setTextViewText(SchoolMessageModel.getTypeName(messageType));
        }

        listView = (PullToRefreshListView) findViewById(R.id.message_sms_lv);
        adapter = new MessageAdapter();
        listView.setPageSize(pageSize);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                pageIndex = 1;
                initData(false);
            }
        });
        listView.setOnLoadListener(new PullToRefreshListView.OnLoadListener() {

            @Override
            public void onLoad() {
                pageIndex++;
                initData(false);
            }
        });
        listView.setAdapter(adapter);
        listView.onLoadComplete();
        listView.setLoadEnable(true);

        // Only the first load shows the progress dialog; refresh and load-more pass false.
        initData(true);
    }

    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            DeskIconHandle.handleSystemForGrade(SmsMessage.this);
        }
    };

    private void setBack() {
        Intent intent = new Intent(this, TabMain.class);
        intent.putExtra("number", unReadNum);
        // The caller receives result code 39; the TabMain target on the intent only serves as a
        // carrier for the extras.
        setResult(39, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through setBack so the result is set; every key returns false without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setBack();
        }
        return false;
    }

    private void initData(final boolean isShow) {
        String type = null;
        // When type stays null, String.format writes it into the URL as the text "null".
        if (messageType != 0) {
            type = String.valueOf(messageType);
        }
        if (isShow) {
            RoundDialog.showRoundProcessDialog(this);
        }
        String url = String.format(UrlConst.getSMSMessage, String.valueOf(model.getId()), String.valueOf(model.getUserrole()), type, String.valueOf(pageSize), String.valueOf(pageIndex));

        HttpRequest request = new HttpRequest(this);
        request.get(url, SchoolMessageModel.SchoolMessageResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int resultCode, Object result) {
                if (isShow) {
                    RoundDialog.cancelRoundDialog();
                }
                if (pageIndex == 1) {
                    listView.onRefreshComplete();
                }
                listView.onLoadComplete();
                if (result == null) {
                    // Rolls back a failed load-more: if page 3 fails, pageIndex returns to 2 and
                    // the next load asks for page 3 again.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    // The empty view appears only when no rows have been loaded; earlier rows stay
                    // after a failure.
                    if (list == null || list.size() == 0) {
                        findViewById(R.id.message_sms_no_data).setVisibility(View.VISIBLE);
                    }
                } else {
                    findViewById(R.id.message_sms_no_data).setVisibility(View.GONE);
                    SchoolMessageModel.SchoolMessageResult res = (SchoolMessageModel.SchoolMessageResult) result;
                    showListViewData(res.msg);
                }

            }
        });
    }

    private void showListViewData(SchoolMessageModel.SchoolMessage schoolMessage) {
        // On page 1 the first message's PubTime is saved through SharedPreferences before the list
        // is replaced.
        if (pageIndex == 1) {
            if (schoolMessage.list != null && schoolMessage.list.size() > 0) {
                SharedPreferences.writeHomeSchoolStudentUnReadMsg(this, schoolMessage.list.get(0).PubTime);
            }
            list.clear();
        }

        if (schoolMessage.list != null) {
            list.addAll(schoolMessage.list);
        }
        if (adapter == null) {
            adapter = new MessageAdapter();
            listView.setAdapter(adapter);
        }
        // Unlike the per-page size used in SendNoticeRecord, the server's total count is passed
        // here.
        listView.setResultSize(schoolMessage.count);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onLoad() {
        pageIndex++;
        initData(false);

    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        initData(false);
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns the row count, or 0 for an empty list.
            return list != null && list.size() != 0 ? list.size() : 0;
        }

        @Override
        public Object getItem(int positon) {
            return list.get(positon);
        }

        @Override
        public long getItemId(int positon) {
            // The id equals the position.
            return positon;
        }

        @Override
        public View getView(int positon, View convertView, ViewGroup parent) {
            ViewHolder vHolder = null;
            // Recycled rows reuse the holder stored in the tag, so each row inflates its layout
            // only once.
            if (convertView == null) {
                vHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_school_message, null);
                vHolder.content = (TextView) convertView.findViewById(R.id.item_school_message_conent);
                vHolder.time = (TextView) convertView.findViewById(R.id.item_school_message_time);
                vHolder.from = (TextView) convertView.findViewById(R.id.item_school_message_from);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            vHolder.content.setText(list.get(positon).MsgContent);
            String time = list.get(positon).CreateTime;
            // A timestamp with a "T" between date and time is shown with a space instead.
            if (time.contains("T")) {
                time = time.replace("T", " ");
            }
            vHolder.time.setText(time);
            // The sender shown is the message's CreateBy field, with the "来自:" prefix.
            vHolder.from.setText("来自:" + list.get(positon).CreateBy);
            return convertView;
        }

        private class ViewHolder {
            private TextView content, time, from;
        }
    }

}
