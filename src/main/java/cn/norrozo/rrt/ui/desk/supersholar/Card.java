/*
 * Shows the user's owned cards in a grid and up to four equipped cards in fixed image slots, all
 * loaded from one GET request keyed by the current user's id. Tapping a filled slot posts a
 * removal, and addCard posts an addition; after a 200 status either one reloads the screen without
 * a spinner. The title menu opens CardStore for a result, and a positive isRefresh extra on return
 * triggers another reload. initView must run before any load, because initGroup loops over the
 * cards array it builds.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.CardAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.CardGroupModel;
import cn.norrozo.rrt.data.bean.OwnCardModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.TextUtils;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Card extends BaseUMActivity {

	private TextView menu;
	private GridView gridView;
	/**
	 * Holds the four slot views in display order; it stays null until initView fills it.
	 */
	private ImageView[] cards = null;
	private ImageView cardOne, cardTwo, cardThree, cardFour;
	/**
	 * Set to the last filled slot position: 1 when two equipped cards are shown, or -1 when group
	 * is a non-null empty list... only the non-empty branch of initGroup assigns it.
	 */
	public int index = 0;
	private ImageLoadUtil bitmapUtils;
	private CardAdapter cardAdapter;
	/**
	 * The list passed to each new CardAdapter; it is cleared and refilled on every successful
	 * load.
	 */
	private List<OwnCardModel> list = new ArrayList<OwnCardModel>();

	@Override
	protected void onCreate() {
		setContentView(R.layout.supersholar_card);

		initView();
		initData(true);
	}

	/**
	 * isShow is true only for the first load from onCreate; refreshes after add, remove or a store
	 * return pass false so no spinner appears. If the reply is null or its status is not 200, the
	 * grid and slots keep what they showed before.
	 */
	private void initData(final boolean isShow) {

		if (isShow) {
			RoundDialog.showRoundProcessDialog(this);
		}

		HttpRequest request = new HttpRequest(Card.this);
		String url = UrlConst.GET_Own_Card + MyApplication.getInstance().getSuperSholarUser().UserId;
		request.get(url, OwnCardModel.OwnCardResult.class, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				if (isShow) {
					RoundDialog.cancelRoundDialog();
				}

				if (object != null) {
					OwnCardModel.OwnCardResult result = (OwnCardModel.OwnCardResult) object;
					if (result.status == 200) {
						// Clearing first makes a reload replace the owned cards instead of
						// appending duplicates.
						list.clear();
						list.addAll(result.list);
						cardAdapter = new CardAdapter(Card.this, list);
						gridView.setAdapter(cardAdapter);
						initGroup(result.group);
					}
				}
			}
		});
	}

	/**
	 * Each slot's tag holds its CardGroupModel, and an empty slot has a null tag and the default
	 * image; a click handler reads the tag. Example: two groups give len 2 and index 1, with slots
	 * 0 and 1 showing images and slots 2 and 3 reset; six groups give len 4 and the extra two are
	 * not shown.
	 */
	protected void initGroup(List<CardGroupModel> group) {

		int len = 0;
		if (group == null || group.size() == 0) {
			for (int i = 0; i < cards.length; i++) {
				cards[i].setTag(null);
				cards[i].setImageResource(R.drawable.card_default);
			}
		} else {

			len = Math.min(group.size(), cards.length);

			index = len - 1;
			for (int i = 0; i < len; i++) {
				bitmapUtils.display(cards[i], group.get(i).ImageUrl);
				cards[i].setTag(group.get(i));
			}

			// Slots past len are reset so a card removed since the last load does not stay on
			// screen.
			if (len < cards.length) {
				for (int i = len; i < cards.length; i++) {
					cards[i].setTag(null);
					cards[i].setImageResource(R.drawable.card_default);
				}
			}
		}
	}

	private void initView() {
		bitmapUtils = new ImageLoadUtil(this);
		gridView = (GridView) findViewById(R.id.card_grid);
		cardOne = (ImageView) findViewById(R.id.card_one);
		cardTwo = (ImageView) findViewById(R.id.card_two);
		cardThree = (ImageView) findViewById(R.id.card_three);
		cardFour = (ImageView) findViewById(R.id.card_four);

		this.menu = (TextView) findViewById(R.id.supersholar_title_menu);
		this.menu.setText(getResources().getString(R.string.card_store));
		this.menu.setVisibility(View.VISIBLE);
		this.menu.setOnClickListener(this);
		this.menu.setTextColor(android.graphics.Color.BLACK);
		((TextView) findViewById(R.id.supersholar_title_name)).setText(getResources().getString(R.string.card));
		findViewById(R.id.supersholar_title_back).setOnClickListener(this);

		cardOne.setOnClickListener(this);
		cardTwo.setOnClickListener(this);
		cardThree.setOnClickListener(this);
		cardFour.setOnClickListener(this);

		// The array order matches slot positions 0 to 3 used by initGroup.
		this.cards = new ImageView[] { cardOne, cardTwo, cardThree, cardFour };
	}

	// 加入卡片
	public void addCard(OwnCardModel model) {
		// A null model fails at once, without a dialog or a request.
		if (model == null) {
			Toast.showShortToast(this, "移入失败！");
			return;
		} else {
			final LoadingDialog dialog = new LoadingDialog(this);
			dialog.setLoadingTip("正在加入...");
			dialog.showDialog();
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", MyApplication.getInstance().getSuperSholarUser().UserId + "");
			params.addBodyParameter("propIds", model.PropId + "");
			HttpRequest request = new HttpRequest(this);
			String url = UrlConst.POST_Add_Prop;
			request.post(url, params, new RequestResultCallBack() {
				@Override
				public void onResult(int code, Object object) {

					// The dialog is dismissed before the reply is checked, so it closes on every
					// outcome.
					dialog.dismissDialog();

					if (TextUtils.isEmptyString(object + "")) {
						Toast.showShortToast(Card.this, "移入失败！");
					} else {
						try {
							JSONObject result = new JSONObject(object + "");
							// A reply without "msg" throws JSONException, which is logged and
							// then reported with the failure toast.
							if (result.has("status") && result.getInt("status") == 200) {
								initData(false);
							} else {
								Toast.showShortToast(Card.this, result.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.showShortToast(Card.this, "移入失败！");
						}
					}
				}
			});
		}
	}

	// 移除卡片
	public void removeCard(CardGroupModel model) {
		final LoadingDialog dialog = new LoadingDialog(this);
		dialog.setLoadingTip("正在移除...");
		dialog.showDialog();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", MyApplication.getInstance().getSuperSholarUser().UserId + "");
		params.addBodyParameter("activateIds", model.ActivateId + "");
		HttpRequest request = new HttpRequest(this);
		String url = UrlConst.POST_Remove_Prop;
		request.post(url, params, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {

				dialog.dismissDialog();

				if (TextUtils.isEmptyString(object + "")) {
					Toast.showShortToast(Card.this, "移出失败！");
				} else {
					try {
						JSONObject result = new JSONObject(object + "");
						// Same handling as addCard: a 200 status reloads silently, any other
						// status shows the server's msg, and a parse failure shows the removal
						// failure toast.
						if (result.has("status") && result.getInt("status") == 200) {
							initData(false);
						} else {
							Toast.showShortToast(Card.this, result.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.showShortToast(Card.this, "移出失败！");
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.supersholar_title_back:
			finish();
			break;
		case R.id.supersholar_title_menu:
			// Request code 1 is sent, but onActivityResult checks only resultCode, which CardStore
			// sets to 1.
			startActivityForResult(new Intent(this, CardStore.class), 1);
			break;
		// All four slot ids go to the same tag-based removal.
		case R.id.card_one:
			removeCard(v);
			break;
		case R.id.card_two:
			removeCard(v);
			break;
		case R.id.card_three:
			removeCard(v);
			break;
		case R.id.card_four:
			removeCard(v);
			break;
		}
	}

	private void removeCard(View v) {
		CardGroupModel model = (CardGroupModel) v.getTag();
		// A null tag marks an empty slot, so tapping it does nothing.
		if (model != null) {
			removeCard(model);
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CardStore always returns result code 1 with an isRefresh extra; the reload happens only
		// when that value is above 0, so a returned 0 leaves the screen as it was.
		if (resultCode == 1 && data != null && data.hasExtra("isRefresh")) {
			int isRefresh = data.getIntExtra("isRefresh", -1);
			if (isRefresh > 0) {
				initData(false);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
