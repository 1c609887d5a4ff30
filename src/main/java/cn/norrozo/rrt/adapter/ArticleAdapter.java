/*
 * Binds ClassArticleModel items to article rows showing the author photo, title, publish time,
 * author name and a view count, with an optional checkbox for picking articles. The host must be a
 * ClassArticle, because the checkbox handler casts the context to it to update its articles list
 * and its checkedNum counter text. The activity shows or hides the checkbox column through
 * setCheckVisiable. Tapping the body of a row opens ArticleDetail with the row's model passed as
 * the "article" extra.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ClassArticleModel;
import cn.norrozo.rrt.ui.discover.ArticleDetail;
import cn.norrozo.rrt.ui.discover.ClassArticle;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class ArticleAdapter extends BaseAdapter<ClassArticleModel> {
    /**
     * When true, each bound row shows its checkbox and restores the checked state from the model.
     * When false, the checkbox is removed from the layout. The flag is only read while binding, so
     * the list has to be redrawn after it changes.
     */
    private boolean isShowDelete;
    private ImageLoadUtil imageLoader;

    public ArticleAdapter(Context context, List<ClassArticleModel> list) {
        super(context, list);
        imageLoader = new ImageLoadUtil(context, R.drawable.default_head);
    }


    public void setCheckVisiable(boolean isShowDelete) {
        this.isShowDelete = isShowDelete;
    }

    @Override
    public View getViews(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        // Rows are reused. A fresh row is inflated and its child views are cached in a ViewHolder
        // tag, while a recycled row just reads the holder back.
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_article, null);
            vHolder.head = (CircleImageView) convertView
                    .findViewById(R.id.article_author_head);
            vHolder.content = (TextView) convertView.findViewById(R.id.article_title);
            vHolder.time = (TextView) convertView.findViewById(R.id.article_time);
            vHolder.authorName = (TextView) convertView
                    .findViewById(R.id.article_author_name);
            vHolder.scanNum = (TextView) convertView.findViewById(R.id.article_scan);
            vHolder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.article_check);
            vHolder.layout= (LinearLayout) convertView.findViewById(R.id.layout_item_article_click);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        // GONE keeps the hidden checkbox from taking space. The checked state is set on every bind
        // because a recycled checkbox would otherwise keep the previous row's state.
        if (isShowDelete) {
            vHolder.checkBox.setVisibility(View.VISIBLE);
            vHolder.checkBox.setChecked(list.get(position).isSelected);
        } else {
            vHolder.checkBox.setVisibility(View.GONE);
        }

        imageLoader.display(vHolder.head, list.get(position).UserPhoto);

        vHolder.content.setText(list.get(position).ArchiveTitle);
        vHolder.time.setText(list.get(position).PubTime);
        vHolder.authorName.setText(list.get(position).UserName);
        vHolder.scanNum.setText("浏览 " + list.get(position).HitCount);
        vHolder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The count is parsed back from the label written below, which has the form
                // "已选(n)". The digits start three characters in and are followed by one closing
                // bracket, so for "已选(12)" substring(3, 6) gives "12". A label in any other form
                // makes parseInt throw.
                String txt_num = "" + ((ClassArticle) context).checkedNum.getText();
                int num = Integer.parseInt(txt_num.substring(3, txt_num.length() - 1));
                // The selection state is read from this adapter's list but written to the host's
                // articles list at the same position. The count is clamped between 0 and the
                // number of rows.
                if (list.get(position).isSelected) {
                    num = --num <= 0 ? 0 : num;
                    v.setSelected(false);
                    ((ClassArticle) context).articles.get(position).isSelected = false;
                } else {
                    num = ++num > list.size() ? list.size() : num;
                    v.setSelected(true);
                    ((ClassArticle) context).articles.get(position).isSelected = true;
                }
                ((ClassArticle) context).checkedNum.setText("已选(" + num + ")");

            }
        });
        vHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleDetail.class);
                // Putting a model object into an Intent requires it to be Serializable or
                // Parcelable.
                intent.putExtra("article", list.get(position));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private CircleImageView head;
        private TextView authorName;
        private TextView content;
        private TextView time;
        private TextView scanNum;
        private CheckBox checkBox;
        private LinearLayout layout;

    }

}
