/*
 * Lets the user pick receivers from a list and returns the picks to the caller. onCreate parses
 * the "json" extra into Receiver objects, and fillData checks those already in the chooseReceivers
 * of the "data" extra. Row taps flip one receiver's checked flag, and the select-all button sets
 * every flag at once. The MyAdapter notifyDataSetChanged override keeps the bottom bar and the
 * select-all indicator in step with those flags. Confirm packs the checked receivers into a new
 * Receiver under "data" and finishes with RESULT_OK.
 */
package cn.norrozo.rrt.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class ClassChooseActivity extends BaseActivity {

    /**
     * The row's Receiver comes from the tag that getViews sets on each bind, so a recycled row
     * always flips the receiver it currently shows.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.container_item == v.getId()) {
                Receiver c = (Receiver) v.getTag();
                c.checked = !c.checked;
                adapter.update(c);
            }
        }
    };


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.action_choice_all == v.getId()) {
                // The button toggles from the current state: with 3 receivers of which 2 are
                // checked, isAllSelected is false, so all 3 become checked; pressing again with 3
                // of 3 checked unchecks them all.
                boolean allSelected = !adapter.isAllSelected();
                List<Receiver> all = adapter.allData();
                for (Receiver c1 : all) {
                    c1.checked = allSelected;
                }
                adapter.setList(all);
            } else if (R.id.action_confirm == v.getId()) {
                List<Receiver> selected = adapter.getChoices();
                // Confirming with nothing checked only shows a toast and keeps the screen open; no
                // result is set.
                if(selected.isEmpty()){
                    toast("请选择班级");
                    return;
                }
                Receiver receiver = new Receiver();
                // The result has the same shape that fillData reads from the incoming "data"
                // extra: a Receiver whose chooseReceivers holds the picks.
                receiver.chooseReceivers = (selected);
                setResult(RESULT_OK, new Intent().putExtra("data", receiver));
                finish();
            }
        }
    };

    private PullToRefreshListView pullList;
    private MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_choose);
        setMyTitle("发给家长");
        findViewById(R.id.action_choice_all).setOnClickListener(onClickListener);
        findViewById(R.id.action_confirm).setOnClickListener(onClickListener);

        pullList = (PullToRefreshListView) findViewById(R.id.listView);
        pullList.setScrollLoadEnabled(false);
        ListView listView = pullList.getRefreshableView();
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        String json = getIntent().getStringExtra("json");
        // Without a "json" extra fillData never runs, so the list stays empty and action_all keeps
        // its layout visibility.
        if (!TextUtils.isEmpty(json)) {
            fillData(JasonParsons.parseToList(json, Receiver[].class));
        }
    }

    private String cacheKey() {
        return NoticeReceiverTab.classes.cacheKey;
    }

    private void fillData(List<Receiver> receivers) {
        findViewById(R.id.action_all).setVisibility(View.VISIBLE);
        // Requires a "data" extra holding a Receiver with a non-null chooseReceivers list;
        // preselection uses contains, so it follows Receiver's own equality.
        List<Receiver> chooseReceivers = ((Receiver)getIntent().getSerializableExtra("data")).chooseReceivers;
        for (Receiver receiver : receivers) {
            receiver.checked = chooseReceivers.contains(receiver);
        }
        adapter.setList(receivers);
    }

    private void hideListViewLoading() {
        pullList.onPullDownRefreshComplete();
        pullList.onPullUpRefreshComplete();
    }

    private class MyAdapter extends AeduAdapter<Receiver> {

        public MyAdapter() {
            super(activity);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder hold;
            if (convertView == null) {
                hold = new ViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.item_notice_receiver, null);
                hold.containerItem = convertView.findViewById(R.id.container_item);
                hold.actionChoice = convertView.findViewById(R.id.action_choice);
                hold.checkView = convertView.findViewById(R.id.action_check);
                hold.labelName = (TextView) convertView.findViewById(R.id.label_name);
                hold.labelChoice = (TextView) convertView.findViewById(R.id.label_choice);
                hold.actionMember = convertView.findViewById(R.id.action_member);
                // The member action is hidden on every row of this screen.
                hold.actionMember.setVisibility(View.GONE);

                hold.arrow = convertView.findViewById(R.id.arrow);
                // The listener is attached only when the row is inflated; reused rows keep it, and
                // only their tag changes below.
                hold.containerItem.setOnClickListener(itemClick);

                convertView.setTag(hold);
            } else {
                hold = (ViewHolder) convertView.getTag();
            }

            Receiver c = getItem(position);
            hold.containerItem.setTag(c);
            hold.checkView.setSelected(c.checked);
            hold.labelName.setText(c.name);

            return convertView;
        }

        public List<Receiver> getChoices() {
            List<Receiver> receivers = new ArrayList<>();
            for (Receiver receiver : getList()) {
                if (receiver.checked) {
                    receivers.add(receiver);
                }
            }
            return receivers;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            findViewById(R.id.container_bottom).setVisibility(getList().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            findViewById(R.id.action_all).setSelected(isAllSelected());
        }

        boolean isAllSelected() {
            // The count check keeps an empty list from counting as all selected, since 0 rows
            // would equal 0 choices; with 4 rows and 4 checked it returns true.
            return getCount() > 0 && getCount() == getChoices().size();
        }
    }

    private class ViewHolder {
        View containerItem;
        View actionChoice;
        TextView labelName;
        TextView labelChoice;
        View actionMember;
        View checkView;
        View arrow;
    }

}
