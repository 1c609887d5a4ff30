/*
 * Confirmation popup for buying a card with points, or a general confirm with caller-supplied text
 * and button label. Ensure passes the stored card model to the listener and then dismisses; cancel
 * only dismisses. A listener must be set with setOnCardBuyClickListener before ensure is tapped,
 * and the text-only constructor leaves the model null.
 */
package cn.norrozo.rrt.ui.widget;

import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.CardModel;
import cn.norrozo.v1.ui.R;

public class CardBuyPopup extends BasePopupPanel implements View.OnClickListener{
	
	private CardModel model;
	private onCardBuyClickListener listener;
	
	public  CardBuyPopup(View popupPanel,CardModel model,int weight, int heigh, boolean isCancelAble) {
		super(popupPanel, weight, heigh, isCancelAble);
		this.model = model;
		initView(model);
	}
	
	public CardBuyPopup(View popupPanel,String content,String menu, int weight, int heigh, boolean isCancelAble){
		super(popupPanel, weight, heigh, isCancelAble);
		initView(content,menu);
	}

	public CardBuyPopup(View popupPanel,CardModel model, int weight, int heigh, int animationStyle,boolean isCancelAble) {
		super(popupPanel, weight, heigh, animationStyle, isCancelAble);
		this.model = model;
		initView(model);
	}
	private void initView(CardModel model) {
		((TextView)popupPanel.findViewById(R.id.card_buy_price)).setText("使用"+model.Price + "积分购买一张" + model.Name);
		popupPanel.findViewById(R.id.card_buy_ensure).setOnClickListener(this);
		popupPanel.findViewById(R.id.card_buy_cancel).setOnClickListener(this);
	}
	
	private void initView(String content,String menu) {
		((TextView)popupPanel.findViewById(R.id.card_buy_price)).setText(content);
		((TextView)popupPanel.findViewById(R.id.card_buy_ensure)).setText(menu);
		popupPanel.findViewById(R.id.card_buy_ensure).setOnClickListener(this);
		popupPanel.findViewById(R.id.card_buy_cancel).setOnClickListener(this);
	}
	
	public void setOnCardBuyClickListener(onCardBuyClickListener listener){
		this.listener = listener;
	}
	
	
	@Override
	public void onClick(View v) {
		int id= v.getId();
		if(id == R.id.card_buy_ensure){
			listener.OnClickBuy(model);
			dismiss();
		}else if(id == R.id.card_buy_cancel){
			dismiss();
		}
	}
	
	public interface onCardBuyClickListener{
		public void OnClickBuy(CardModel model);
	}
	
}
