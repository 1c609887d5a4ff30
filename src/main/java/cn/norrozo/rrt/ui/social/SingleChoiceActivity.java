/*
 * Shows a list of items passed in as JSON and returns the one the user picks to the caller as the
 * "item" extra with RESULT_OK. Each row has a label that selects it and, for editable items, an
 * edit control that opens a column editor. When the title is the article-column title, a title
 * action also opens a new-column screen. An edited or newly created column is sent back as the
 * chosen item, flagged as changed. A column reported as removed is dropped from the list and the
 * screen stays open. The list field data is shared by the activity and its adapter, and the
 * adapter's constructor sets it first.
 */
package cn.norrozo.rrt.ui.social;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ArticleColumn;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.dec.ArticleColumnEditActivity;
import cn.norrozo.rrt.ui.dec.ArticleColumnNewActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceActivity extends BaseActivity {

    MyAdapter adapter;
    /**
     * Backing list for the adapter; it starts as the empty list made in MyAdapter's constructor
     * and is replaced by the list parsed from the data extra when that extra is non-empty.
     */
    List<SingleChoiceItem> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_single_choice);

        myTitle = (MyTitle) findViewById(R.id.title);
        String titleText = getIntent().getStringExtra("title");
        myTitle.setTitle(titleText);
        // The new-column action exists only for the article-column title; any other title gets no
        // right action.
        if ("文章栏目".equals(titleText)) {
            myTitle.setRightAction("新建栏目", () -> {
                createNewTag();
            });
        }
        myTitle.setOnBackListener(activity);

        ListView listView = findViewById(R.id.listView);
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // With an empty or missing extra the list stays the empty one the adapter created, so the
        // screen shows no rows.
        String dataJson = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(dataJson)) {
            data = JasonParsons.parseToList(dataJson, SingleChoiceItem[].class);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the new-column screen with the optional classId parsed to a long, plus a JSON list of
     * the existing labels with duplicates dropped; for example, labels A, B, A are sent as [A, B].
     * The result comes back in onActivityResult under Item_New.
     */
    private void createNewTag() {
        Intent intent = new Intent(activity, ArticleColumnNewActivity.class);
        String classId = getIntent().getStringExtra("classId");
        if (!TextUtils.isEmpty(classId)) {
            intent.putExtra("classId", StringUtils.parseLong(classId));

        }
        List<String> list = new ArrayList<>();
        for (SingleChoiceItem item : data) {
            if (!list.contains(item.getLabel())) {
                list.add(item.getLabel());
            }
        }
        intent.putExtra("list", JasonParsons.parseToString(list));
        startActivityForResult(intent, RequestCode.Item_New);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For an edit result, a removed column leaves this screen open and only drops its row,
        // while any other edit ends the screen by returning the edited column as the chosen item.
        if (requestCode == RequestCode.Item_Edit && resultCode == RESULT_OK) {
            ArticleColumn column = (ArticleColumn) data.getSerializableExtra("data");
            SingleChoiceItem item = new SingleChoiceItem(column);
            if (column.removed) {
                // The item is a new object built from the returned column, so whether a row is
                // removed depends on how SingleChoiceItem defines equality.
                adapter.remove(item);
            } else {
                Intent intent = new Intent();
                intent.putExtra("item", item);
                item.setChanged(true);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == RequestCode.Item_New && resultCode == RESULT_OK) {
            ArticleColumn column = (ArticleColumn) data.getSerializableExtra("data");
            SingleChoiceItem item = new SingleChoiceItem(column);
            Intent intent = new Intent();
            intent.putExtra("item", item);
            item.setChanged(true);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private View.OnClickListener onClickListener = view -> {
        // A label tap returns that row's item unchanged and closes the screen.
        if (R.id.label == view.getId()) {
            SingleChoiceItem item = (SingleChoiceItem) view.getTag();
            Intent intent = new Intent();
            intent.putExtra("item", item);
            setResult(RESULT_OK, intent);
            finish();
        } else if (R.id.edit == view.getId()) {
            SingleChoiceItem item = (SingleChoiceItem) view.getTag();
            ArticleColumn column = new ArticleColumn(item);
            // A column with categoryId 0 cannot be edited; the user gets a toast naming it and no
            // editor opens.
            if (column.categoryId == 0) {
                toast(StringUtils.format("%s不可编辑", column.categoryName));
            } else {
                Intent intent = new Intent(activity, ArticleColumnEditActivity.class);
                intent.putExtra("data", column);
                String classId = getIntent().getStringExtra("classId");
                if (!TextUtils.isEmpty(classId)) {
                    intent.putExtra("classId", StringUtils.parseLong(classId));
                }
                startActivityForResult(intent, RequestCode.Item_Edit);
            }
        }
    };

    class ViewHolder {
        TextView labelView;
        View editView;
    }

    class MyAdapter extends BaseAdapter {
        public MyAdapter() {
            // Sets the activity's shared list, so the adapter has to be created before data is
            // read or replaced.
            data = new ArrayList<>();
        }

        public void remove(SingleChoiceItem item) {
            data.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public SingleChoiceItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder kept in the view tag. Listeners are
            // attached once at inflation, but the item tags are reset on every bind so a recycled
            // row reports the item it now shows.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_single_choice, null);
                holder = new ViewHolder();
                holder.labelView = convertView.findViewById(R.id.label);
                holder.editView = convertView.findViewById(R.id.edit);
                holder.editView.setOnClickListener(onClickListener);
                holder.labelView.setOnClickListener(onClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SingleChoiceItem item = getItem(position);
            holder.labelView.setText(item.getLabel());
            // INVISIBLE rather than GONE keeps the edit control's space, so labels line up whether
            // or not a row is editable.
            holder.editView.setVisibility(item.isEditable() ? View.VISIBLE : View.INVISIBLE);
            holder.editView.setTag(item);
            holder.labelView.setTag(item);
            return convertView;
        }

    }
}
