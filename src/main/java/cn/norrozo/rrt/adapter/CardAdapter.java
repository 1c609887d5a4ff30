/*
 * Lists the user's own cards (OwnCardModel) with an icon, a name, an "X"-prefixed quantity and an
 * add control on each row. The host must be the Card activity. The add handler reads the host's
 * index to cap the selection and passes the row's model to its addCard.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.OwnCardModel;
import cn.norrozo.rrt.ui.desk.supersholar.Card;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class CardAdapter extends BaseAdapter<OwnCardModel> {
    private ImageLoadUtil bitmapUtils;

    public CardAdapter(Context context, List<OwnCardModel> list) {
        super(context, list);
        bitmapUtils = new ImageLoadUtil(context, R.drawable.card_default);
    }

    @Override
    public View getViews(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_card, null);
            vHolder.icon = (ImageView) convertView.findViewById(R.id.card_icon);
            vHolder.name = (TextView) convertView
                    .findViewById(R.id.card_name);
            vHolder.count = (TextView) convertView
                    .findViewById(R.id.card_count);
            vHolder.addCard = (TextView) convertView
                    .findViewById(R.id.card_add);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        bitmapUtils.display(vHolder.icon, list.get(position)
                .ImageUrl);
        vHolder.name.setText(list.get(position).PropName);
        vHolder.count.setText("X"+ list.get(position).Total);
        // The model is stored as the control's tag, so the click handler takes the card from the
        // tapped view rather than from a captured position.
        vHolder.addCard.setTag(list.get(position));
        vHolder.addCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Index values 0 to 3 let a card through, so four cards can be added before the
                // toast refuses more. The index itself is kept and advanced by Card.
                if(((Card)context).index>3){
                    Toast.showShortToast(context,"最多只能选择四张卡牌！");
                }else{
                    ((Card)context).addCard((OwnCardModel)v.getTag());
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView count;
        private TextView addCard;
    }

}
