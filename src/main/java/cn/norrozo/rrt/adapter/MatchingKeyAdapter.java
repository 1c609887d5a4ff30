/*
 * Binds keyboard models to fixed-width image cells. Items with a positive keyId show that drawable
 * and carry their model as the image tag; all other items render as blank cells with no tag.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norrozo.rrt.data.bean.KeybordModel;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class MatchingKeyAdapter extends BaseAdapter<KeybordModel> {
    /**
     * Field initialisers run after the super constructor, so this reads whatever context that
     * constructor has set; 60dp is converted to pixels once per adapter.
     */
    private int width = DipAndPx.dip2px(context,60f);
    public MatchingKeyAdapter(Context c, List<KeybordModel> list){
        super(c,list);
    }

    @Override
    public View getViews(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        if(convertView == null){
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_maching_key, null);
            vHolder.imageView = (ImageView) convertView.findViewById(R.id.item_input);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vHolder.imageView.getLayoutParams();
            // The width is forced only when the inflated image already has layout params.
            if(params != null) {
                params.width = width;
            }
            vHolder.imageView.setLayoutParams(params);
            convertView.setTag(vHolder);
        }else {
            vHolder = (ViewHolder)convertView.getTag();
        }
        if (list.get(position).keyId > 0){
            vHolder.imageView.setImageResource(list.get(position).keyId);
            vHolder.imageView.setTag(list.get(position));
        }else{
            // Clearing both the image and the tag keeps a recycled cell from showing or carrying a
            // previous key.
            vHolder.imageView.setImageResource(0);
            vHolder.imageView.setTag(null);
        }


        return convertView;
    }

    private class ViewHolder{
        private ImageView imageView;
    }
}
