/*
 * Shows purchasable cards (CardModel) with an icon, name, price, description and a buy control.
 * Tapping buy opens a full-screen CardBuyPopup for that card. The popup reports a confirmed
 * purchase to the shared listener, which posts a request to buy one card for the current
 * super-scholar user. On a successful reply, the host CardStore's isRefresh counter is raised and
 * the price is deducted from the cached user's Integral. Otherwise a failure toast or the server's
 * message is shown.
 */
package cn.norrozo.rrt.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.CardModel;
import cn.norrozo.rrt.data.bean.SuperSholarUserModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.desk.supersholar.CardStore;
import cn.norrozo.rrt.ui.widget.CardBuyPopup;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class CardStoreAdapter extends BaseAdapter<CardModel> {
    private ImageLoadUtil bitmapUtils;

    public CardStoreAdapter(Context context, List<CardModel> list) {
        super(context, list);
        bitmapUtils = new ImageLoadUtil(context, R.drawable.card_default);
    }

    @Override
    public View getViews(final int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_card_store, null);
            vHolder.icon = (ImageView) convertView
                    .findViewById(R.id.card_store_icon);
            vHolder.name = (TextView) convertView
                    .findViewById(R.id.card_store_name);
            vHolder.price = (TextView) convertView
                    .findViewById(R.id.card_store_price);
            vHolder.description = (TextView) convertView
                    .findViewById(R.id.card_store_description);
            vHolder.buy = (TextView) convertView
                    .findViewById(R.id.card_store_buy);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }

        bitmapUtils.display(vHolder.icon, list.get(position)
                .ImageUrl);

        vHolder.name.setText(list.get(position).Name);
        // Price is joined with an empty string to get text, because setText with a plain int would
        // treat it as a string resource id.
        vHolder.price.setText(list.get(position).Price + "");
        vHolder.description.setText(list.get(position).Description);
        vHolder.buy.setTag(list.get(position));
        vHolder.buy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CardModel model=(CardModel)v.getTag();
                // A new popup is inflated on every tap and shown centred in the window, anchored
                // through the tapped view.
                View menuView = LayoutInflater.from(context).inflate(
                        R.layout.popup_card_buy, null);
                CardBuyPopup buyPopup = new CardBuyPopup(menuView, model,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                        false);
                buyPopup.setOnCardBuyClickListener(listener);
                if (buyPopup.isShowing()) {
                    buyPopup.dismiss();
                } else {
                    buyPopup.showAtLocation(v, Gravity.CENTER, 0, 0);
                }

            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView price;
        private TextView description;
        private TextView buy;
    }
    /**
     * One listener instance serves every popup this adapter creates. It needs the context to be a
     * CardStore so it can raise the refresh counter.
     */
    private CardBuyPopup.onCardBuyClickListener listener = new CardBuyPopup.onCardBuyClickListener() {

        @Override
        public void OnClickBuy(final CardModel cardModel) {
            final LoadingDialog dialog = new LoadingDialog(context);
            final HttpRequest request = new HttpRequest(context);
            RequestParams params = new RequestParams();
            // The user id comes from the application-wide super-scholar user, and the count is
            // fixed at one card per purchase.
            params.addBodyParameter("UserId",
                    MyApplication.getInstance().getSuperSholarUser().UserId + "");
            params.addBodyParameter("PropId", cardModel.PropId + "");
            params.addBodyParameter("Count", "1");
            request.post(UrlConst.POST_Buy_Card, params,
                    new RequestResultCallBack() {
                        @Override
                        public void onResult(int resultCode, Object data) {
                            dialog.dismissDialog();
                            // A reply that TextUtils.isEmptyString treats as empty counts as a
                            // failed purchase without any parsing.
                            if (TextUtils.isEmptyString(data + "")) {
                                Toast.showShortToast(context, "购买失败！");
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(data
                                            + "");
                                    // Success requires a status field equal to 200. Any other
                                    // status shows the server's msg field. A missing msg throws
                                    // into the catch below, which shows the generic failure toast.
                                    if (jsonObject.has("status")
                                            && jsonObject.getInt("status") == 200) {
                                        Toast.showShortToast(context, "购买成功！");
                                        ((CardStore)context).isRefresh++;
                                    SuperSholarUserModel  sholarUserModel= MyApplication.getInstance().getSuperSholarUser();
                                    // The local balance is updated without refetching. For
                                    // example, an Integral of 500 and a price of 120 leave 380,
                                    // which is stored back in MyApplication.
                                    sholarUserModel.Integral=sholarUserModel.Integral-cardModel.Price;
                                    MyApplication.getInstance().setSuperSholarUser(sholarUserModel);
                                    } else {
                                        Toast.showShortToast(context,
                                                jsonObject.getString("msg"));
                                    }
                                } catch (Exception e) {
                                    // Malformed JSON or missing fields land here and end with the
                                    // same failure toast as an empty reply.
                                    e.printStackTrace();
                                    Toast.showShortToast(context, "购买失败！");
                                }
                            }
                        }
                    });
        }
    };
}
