/*
 * Binds ChatHistory conversations to message-list rows showing a name, a formatted time, the last
 * message as spannable text, an unread badge and a head image. The list is sorted with
 * DateComparator when the adapter is built and again whenever setList replaces it, so rows follow
 * that comparator's order. Group conversations (messageType 1) use the group name and a fixed icon
 * chosen by groupType. All other conversations use the contact's name and a photo loaded from
 * objectHead.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ChatHistory;
import cn.norrozo.rrt.ui.widget.BadgeView;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.DateComparator;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.MessageUtils;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.v1.ui.R;

import java.util.Collections;
import java.util.List;

public class ChatHistoryAdapter extends BaseAdapter<ChatHistory> {
    private class ViewHolder {
        private CircleImageView imgHead;
        private TextView name;
        private TextView time;
        private TextView msg;
        private BadgeView unReadNum;
    }

    public ChatHistoryAdapter(Context context, List<ChatHistory> list) {
        super(context, list);
        sortChat();
        imageLoader = new ImageLoadUtil(context,
                R.drawable.default_head);

    }

    @Override
    public void setList(List<? extends ChatHistory> list) {
        super.setList(list);
        sortChat();
    }

    private ImageLoadUtil imageLoader;

    /**
     * Sorts the adapter's list in place. A null list is skipped, so construction with null does
     * not throw here.
     */
    private void sortChat() {
        if (list != null) {
            DateComparator dateComparator = new DateComparator();
            Collections.sort(list, dateComparator);
        }
    }

    @Override
    public View getViews(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView != null) {
            vHolder = (ViewHolder) convertView.getTag();
        } else {
            // Without a context no row can be inflated, so null is returned instead.
            if (context == null) {
                return null;
            }
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_main_info, null);
            vHolder = new ViewHolder();
            vHolder.name = (TextView) convertView
                    .findViewById(R.id.main_info_title);
            vHolder.imgHead = (CircleImageView) convertView
                    .findViewById(R.id.main_info_image);
            vHolder.time = (TextView) convertView
                    .findViewById(R.id.main_info_time);
            vHolder.msg = (TextView) convertView
                    .findViewById(R.id.main_info_content);
            vHolder.unReadNum = (BadgeView)convertView.findViewById(R.id.main_info_badgeview) ;
            convertView.setTag(vHolder);
        }
        if (list.get(position).messageType == 1) {  //Group
            vHolder.name.setText(list.get(position).groupName);
        } else { //Single
            vHolder.name.setText(list.get(position).objectName);
        }
        vHolder.time.setText(TextUtils.getDateTimeText(list
                .get(position).time));
        vHolder.msg.setText(MessageUtils.convertNormalStringToSpannableString(
                context, list.get(position).content, true));
        // The badge is hidden for zero or negative counts. It is set on every bind so a recycled
        // row cannot keep another conversation's count.
        if(list.get(position).unReadNum>0){
            vHolder.unReadNum.setText(String.valueOf(list.get(position).unReadNum));
            vHolder.unReadNum.setVisibility(View.VISIBLE);
        }else{
            vHolder.unReadNum.setVisibility(View.GONE);
        }

        if(list.get(position).messageType == 1){
            // Types 1 to 3 map to the student, parent and teacher icons.
            int type = list.get(position).groupType;
            if(type == 1){  //student group
                vHolder.imgHead.setImageResource(R.drawable.group_student);
            }else if(type == 2){ //parent group
                vHolder.imgHead.setImageResource(R.drawable.group_parent);
            }else if(type == 3){
                vHolder.imgHead.setImageResource(R.drawable.group_teacher);
            }
        } else {
            imageLoader.display(vHolder.imgHead, list.get(position).objectHead);
        }

        return convertView;
    }
}
