/*
 * Lets the user pick one person to reply to from a list passed in by the caller. The "data" extra
 * holds a JSON array of User, which is parsed into the adapter, and each row shows that user's
 * avatar (loaded by user id) and name. Tapping a row finishes with RESULT_OK and that user's
 * userName under "username".
 */
package cn.norrozo.rrt.ui.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.transfer.User;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;

public class ChatAtActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_at);
        setMyTitle("请选择回复的人");

        // The adapter's constructor gives it an empty list, so the list view can be bound before
        // any data is parsed.
        final MyAdapter adapter = new MyAdapter(activity);

        final ListView lv = (ListView) findViewById(R.id.contact_list);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes the adapter's current list, which holds whatever was parsed
                // from the extra.
                User item = adapter.getItem(position);
                setResult(Activity.RESULT_OK, new Intent().putExtra("username", item.userName));
                finish();
            }
        });

        String data = getIntent().getStringExtra("data");

        // With a missing or empty extra the list stays empty, nothing can be picked, and no result
        // is set.
        if (!TextUtils.isEmpty(data)) {
            adapter.setList(JasonParsons.parseToList(data, User[].class));
        }
    }

    /**
     * Rows are recycled through a ViewHolder kept in the row's tag under R.id.tag_first, so
     * findViewById runs only when a row is first inflated.
     */
    class MyAdapter extends AeduAdapter<User> {

        public MyAdapter(Context mContext) {
            super(mContext);

            setList(new ArrayList<User>());
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_replay_picker, null);

                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                holder.labelUserName = (TextView) convertView.findViewById(R.id.username);

                convertView.setTag(R.id.tag_first, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.id.tag_first);
            }

            User item = getItem(position);
            // The avatar is looked up by userId, not by an image URL.
            GlideTools.avatar(glide, holder.avatarView, item.userId);

            holder.labelUserName.setText(item.userName);

            return convertView;
        }
    }

    class ViewHolder {
        ImageView avatarView ;
        TextView labelUserName ;
    }

}
