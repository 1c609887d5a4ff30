/*
 * Shows a sign-in reward panel from a SignBackModel. initView finds the views and writes a message
 * with the points earned; when props were granted, it also shows up to two prop cards with their
 * names, and their images are loaded through ImageLoadUtil. Both buttons only dismiss the panel.
 * The context must be stored before initView runs, since the image loader is built from it.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.SignBackModel;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.v1.ui.R;

import java.util.List;

/**
 * 签到成功的弹出框
 */
public class SignSuccessPopup extends BasePopupPanel implements View.OnClickListener {

    private Context context;
    private TextView desc;
    private LinearLayout cardLayout;
    private LinearLayout cardTwoLayout;
    private TextView cardOneName;
    private TextView cardTwoName;
    private ImageView cardOne;
    private ImageView cardTwo;
    private ImageLoadUtil utils;

    public SignSuccessPopup(Context context, View popupPanel, SignBackModel model, int weight, int heigh,
                            boolean isCancelAble) {
        super(popupPanel, weight, heigh, isCancelAble);
        this.context = context;
        initView(model);
    }

    public SignSuccessPopup(Context context, View popupPanel, SignBackModel model, int weight, int heigh,
                            int animationStyle, boolean isCancelAble) {
        super(popupPanel, weight, heigh, animationStyle, isCancelAble);
        this.context = context;
        initView(model);
    }

    private void initView(SignBackModel model) {
        utils = new ImageLoadUtil(context, R.drawable.card_default);
        desc = (TextView) popupPanel.findViewById(R.id.sign_success_desc);
        cardOneName = (TextView) popupPanel.findViewById(R.id.sign_success_text_one);
        cardTwoName = (TextView) popupPanel.findViewById(R.id.sign_success_text_two);
        cardOne = (ImageView) popupPanel.findViewById(R.id.sign_success_image_one);
        cardTwo = (ImageView) popupPanel.findViewById(R.id.sign_success_image_two);
        cardLayout = (LinearLayout) popupPanel.findViewById(R.id.sign_success_card);
        cardTwoLayout = (LinearLayout) popupPanel.findViewById(R.id.sign_success_two);
        popupPanel.findViewById(R.id.sign_success_ensure).setOnClickListener(this);
        popupPanel.findViewById(R.id.sign_success_cancel).setOnClickListener(this);
        // For integral 20 this gives "恭喜你获得20积分"; the local name shadows the field, so the field
        // is written through this.desc below.
        String desc = "恭喜你获得" + model.integral + "积分";
        // A null or empty prop list leaves the card area as the layout defines it and the message
        // without a card count.
        if (model.prop != null && model.prop.size() > 0) {
            // Only the first prop's Count enters the message, even when a second card is shown;
            // with Count 2 the text ends in "，以及道具卡2张".
            desc += "，以及道具卡" + model.prop.get(0).Count + "张";
            cardLayout.setVisibility(View.VISIBLE);
            List<SignBackModel.PropModel> prop = model.prop;
            cardOneName.setText(prop.get(0).Name);
            utils.display(cardOne, prop.get(0).ImageUrl);
            // The second card is hidden first and shown again only when the list has more than one
            // entry; props past the second are not displayed.
            cardTwoLayout.setVisibility(View.GONE);
            if (prop.size() > 1) {
                cardTwoLayout.setVisibility(View.VISIBLE);
                cardTwoName.setText(prop.get(1).Name);
                utils.display(cardTwo, prop.get(1).ImageUrl);
            }
        }
        this.desc.setText(desc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sign_success_cancel:
            case R.id.sign_success_ensure:
                dismiss();
                break;
        }
    }
}
