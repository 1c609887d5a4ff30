/*
 * Shows the end-of-challenge result panel. Both constructors pass the panel view and size to the
 * base class, then initView binds the score, picks success or failure artwork and fills the user
 * list from the submitted results. The again button dismisses the panel and then notifies the
 * OnClickAgainListener, so setListener must be called before the button can be tapped.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.SuccessUsersAdapter;
import cn.norrozo.rrt.data.bean.BattleSubmitModel;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class PopupChanllageSuccess extends BasePopupPanel implements
		View.OnClickListener {

	public interface OnClickAgainListener {
		void onAgain();
	}

	private TextView jifen;
	private ListView listView;
	private ImageView title;
	private ImageView onceAgain;
	/**
	 * Receives onAgain after the panel is dismissed; stays null until setListener is called.
	 */
	private OnClickAgainListener listener;

	public void setListener(OnClickAgainListener listener) {
		this.listener = listener;
	}

	public PopupChanllageSuccess(Context context, boolean isSuccess,
			int score, List<BattleSubmitModel> result, View popupPanel,
			int weight, int heigh, boolean isCancelAble) {
		super(popupPanel, weight, heigh, isCancelAble);
		initView(context, isSuccess, score, result);
	}

	public PopupChanllageSuccess(Context context, boolean isSuccess,
			int score, List<BattleSubmitModel> result, View popupPanel,
			int weight, int heigh, int animationStyle, boolean isCancelAble) {
		super(popupPanel, weight, heigh, animationStyle, isCancelAble);
		initView(context, isSuccess, score, result);
	}

	private void initView(Context context, boolean isSuccess, int score,
			List<BattleSubmitModel> result) {
		jifen = (TextView) popupPanel.findViewById(R.id.challage_success_jifen);
		listView = (ListView) popupPanel.findViewById(R.id.challage_success_user);
		title = (ImageView) popupPanel.findViewById(R.id.challage_success_title);
		onceAgain = (ImageView) popupPanel.findViewById(R.id.success_once_again);
		// Converts the int to text first, so a score of 120 shows as "120"; passing the int
		// directly would be read as a string resource id.
		jifen.setText(score + "");
		// The flag picks matching title and button art: success uses the default once-more
		// selector, failure the blue one.
		if (isSuccess) {
			title.setImageResource(R.drawable.challage_success);
			onceAgain
					.setImageResource(R.drawable.selector_icon_once_more);
		} else {
			title.setImageResource(R.drawable.challage_fail);
			onceAgain
					.setImageResource(R.drawable.selector_icon_once_more_blue);;
		}

		popupPanel.findViewById(R.id.success_once_again).setOnClickListener(
				this);
		listView.setAdapter(new SuccessUsersAdapter(context, result));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.success_once_again) {
			dismiss();
			listener.onAgain();
		}
	}
}
