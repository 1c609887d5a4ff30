/*
 * Binds each BattleSubmitModel to a list row that shows the user's avatar, name and a two-line
 * rank cell. The first line of the rank cell is the new rank (To), enlarged and colored. The
 * second line is either "无变化" or the old rank (From), and an arrow icon is chosen by comparing the
 * two ranks. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.BattleSubmitModel;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class SuccessUsersAdapter extends BaseAdapter<BattleSubmitModel> {
    private ImageLoadUtil utiles;
    public SuccessUsersAdapter(Context context,  List<BattleSubmitModel> list) {
        super(context,  list);
        // The loader is built once per adapter with default_head as its placeholder, so every
        // avatar bind reuses the same instance.
        utiles=new ImageLoadUtil(context,R.drawable.default_head);
    }

    @Override
    public View getViews(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder=null;
        if(convertView==null){
            vHolder=new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_challage_success_user, null);
            vHolder.head= (CircleImageView) convertView.findViewById(R.id.chanllage_success_user_head);
            vHolder.name= (TextView) convertView.findViewById(R.id.chanllage_success_user_name);
            vHolder.number= (TextView) convertView.findViewById(R.id.chanllage_success_user_num);
            convertView.setTag(vHolder);
        }else{
            vHolder= (ViewHolder) convertView.getTag();
        }
        BattleSubmitModel model=list.get(position);
        utiles.display(vHolder.head,model.UserFace);
        vHolder.name.setText(model.UserName);
        String firstStr = model.To+"名";
        String spannableStr = firstStr;
        if(model.To==model.From){
            spannableStr+="\n无变化";
            vHolder.number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_normal,0,0,0);
        }else{
            spannableStr += "\n"+model.From+"名";
            // In this branch To differs from From, so the condition means a strictly larger rank
            // number, which shows the down arrow; a From of 0 always falls to the up arrow. For
            // example, To 5 and From 3 gives down, while To 2 and From 5, or To 4 and From 0,
            // gives up.
            if(model.To>=model.From&&model.From!=0){
                vHolder.number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_down,0,0,0);
            }else{
                vHolder.number.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rank_up,0,0,0);
            }
        }
        SpannableString spannable = new SpannableString(spannableStr);
        // Only the first line, the new rank, gets the 20dip size (true selects dip units) and the
        // bage_text color. For To 3 and From 7, the text "3名\n7名" is styled over characters 0 to
        // 2.
        spannable.setSpan(new AbsoluteSizeSpan(20, true), 0, firstStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.bage_text)), 0, firstStr.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        vHolder.number.setText(spannable);
        return convertView;
    }
    private class ViewHolder{
        private CircleImageView head;
        private TextView name;
        private TextView number;
    }
}
