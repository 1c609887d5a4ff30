/*
 * Renders each ShakeItem as one row of the shake history list, reusing inflated rows through the
 * ListView convertView pattern. The activity precomputes dateLabel and lastInBlock, so each row
 * only has to decide whether to show its date heading and its divider.
 */
package cn.norrozo.rrt.ui.meta;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.ShakeItem;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.GlideRequests;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.v1.ui.R;

public class ShakeHistoryAdapter extends AeduAdapter<ShakeItem> {
  public ShakeHistoryAdapter(BaseActivity activity) {
    super(activity);
  }

  @Override
  public View getViews(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_shake_history, parent, false);
      holder = new ViewHolder(convertView, ((BaseActivity) getContext()).glide);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    holder.show(getItem(position));
    return convertView;
  }

  static class ViewHolder {
    @BindView(R.id.label_date)
    TextView labelDate;
    @BindView(R.id.label_time)
    TextView labelTime;
    @BindView(R.id.label_class)
    TextView labelClass;
    @BindView(R.id.label_name)
    TextView labelName;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.avatar)
    ImageView avatar;
    GlideRequests glide;

    public ViewHolder(View convertView, GlideRequests glide) {
      ButterKnife.bind(this, convertView);
      this.glide = glide;
    }

    /**
     * Visibility is set on both branches because recycled rows keep their previous item's state.
     * Without the else branch, a row that showed a date would keep showing it for an item with no
     * dateLabel.
     */
    public void show(ShakeItem shakeItem) {
      if (!TextUtils.isEmpty(shakeItem.dateLabel)) {
        labelDate.setVisibility(View.VISIBLE);
        labelDate.setText(shakeItem.dateLabel);
      } else {
        labelDate.setVisibility(View.GONE);
      }
      // INVISIBLE rather than GONE keeps the row height unchanged for the last item of a day.
      divider.setVisibility(shakeItem.lastInBlock ? View.INVISIBLE : View.VISIBLE);
      labelTime.setText(shakeItem.time);
      labelName.setText(shakeItem.studentName);
      // The class alias is shown after the fixed prefix "抽取".
      labelClass.setText("抽取"+shakeItem.classAlias);
      // The avatar is loaded by studentId through GlideTools with the activity's glide requests.
      GlideTools.avatar(glide, avatar, shakeItem.studentId);
    }
  }
}
