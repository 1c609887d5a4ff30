/*
 * Binds class announcements to list rows showing the title, the HTML-rendered body, the read count
 * and the publish time, plus a checkbox when delete mode is on. Checkbox taps keep the hosting
 * ClassAnnouncement screen in sync. The count in its checkedNum label is parsed, adjusted and
 * written back as 已选(n). The tap also flips isSelected on the screen's announcements entry at the
 * same position, so the adapter's context must be a ClassAnnouncement.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AnnouncementModel;
import cn.norrozo.rrt.ui.discover.ClassAnnouncement;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class AnnouncementAdapter extends BaseAdapter<AnnouncementModel> {
    public AnnouncementAdapter(Context context, List<AnnouncementModel> list) {
        super(context, list);
    }
    private boolean isShowDelete;// 是否显示删除 false 不显示

    /**
     * Takes effect for rows bound afterwards. In delete mode each checkbox mirrors the
     * announcement's isSelected flag.
     */
    public void setCheckVisiable(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    @Override
    public View getViews(final int position, View convertView, ViewGroup parent) {
        ViewHolder vholder;
        if (convertView == null) {
            vholder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_announcement, null);
            vholder.title = (TextView) convertView.findViewById(R.id.announcement_title);
            vholder.content = (TextView) convertView.findViewById(R.id.announcement_content);
            vholder.readNum = (TextView) convertView.findViewById(R.id.announcement_read);
            vholder.time = (TextView) convertView.findViewById(R.id.announcement_time);
            vholder.checkBox = (CheckBox) convertView.findViewById(R.id.announcement_check);
            convertView.setTag(vholder);
        } else {
            vholder = (ViewHolder) convertView.getTag();
        }
        if (isShowDelete) {
            vholder.checkBox.setVisibility(View.VISIBLE);
            vholder.checkBox.setChecked(list.get(position).isSelected ? true : false);
        } else {
            vholder.checkBox.setVisibility(View.GONE);
        }

        vholder.title.setText(list.get(position).ArchiveTitle);
        // ArchiveText is treated as HTML, so its tags render as styling rather than appearing as
        // text.
        vholder.content.setText(Html.fromHtml(list.get(position).ArchiveText));
        vholder.readNum.setText("阅读(" + list.get(position).HitCount + ")");
        vholder.time.setText(list.get(position).PubTime);
        vholder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String num = ((ClassAnnouncement) context).checkedNum.getText()
                        + "";
                // With a label of 已选(3), substring(3, length - 1) strips the three leading
                // characters and the closing parenthesis, leaving 3.
                int number = Integer.parseInt(num.substring(3,
                        ((num.length()) - 1)));
                // Whether to decrement or increment is decided from this adapter's own list entry,
                // while the flag is written to the screen's announcements list.
                if (list.get(position).isSelected) {
                    // The count is clamped between zero and the list size, so repeated taps cannot
                    // push the label past either bound.
                    if (--number <= 0) {
                        number = 0;
                    }
                    view.setSelected(false);
                    ((ClassAnnouncement) context).announcements.get(position).isSelected = false;
                } else {
                    number++;
                    if (number > list.size()) {
                        number = list.size();
                    }
                    view.setSelected(true);
                    ((ClassAnnouncement) context).announcements.get(position).isSelected = true;
                }
                ((ClassAnnouncement) context).checkedNum.setText("已选("
                        + number + ")");
            }

        });
        return convertView;
    }

    private class ViewHolder {
        private TextView title, content, readNum, time;
        private CheckBox checkBox;
    }

}
