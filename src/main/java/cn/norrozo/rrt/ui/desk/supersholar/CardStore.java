/*
 * Lists every card the store offers, loaded once by a GET request when the screen opens, and shows
 * a no-data label if the reply is null. Leaving by the title back button or the hardware back key
 * returns result code 1 to Card with the isRefresh field as an extra, and Card reloads only when
 * that value is positive.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.CardStoreAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.CardModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class CardStore extends BaseUMActivity implements android.view.View.OnClickListener {

	private ListView listView;
	private TextView noData;
	private List<CardModel> list = new ArrayList<CardModel>();
	private CardStoreAdapter adapter;
	/**
	 * Sent back to Card as the isRefresh extra; Card reloads only when it is greater than 0.
	 */
	public int isRefresh = 0;

	@Override
	protected void onCreate() {
		setContentView(R.layout.supersholar_card_store);
		((TextView) findViewById(R.id.supersholar_title_name)).setText(getResources().getString(R.string.super_card_store));
		listView = (ListView) findViewById(R.id.card_list);
		noData = (TextView) findViewById(R.id.card_store_no_data);

		findViewById(R.id.supersholar_title_back).setOnClickListener(this);
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.supersholar_title_back:
			setResult();

			break;
		}
	}

	private void initData() {
		RoundDialog.showRoundProcessDialog(this);
		HttpRequest request = new HttpRequest(CardStore.this);
		String url = UrlConst.GET_Card_List;
		request.get(url, CardModel.CardResult.class, new RequestResultCallBack() {

			@Override
			public void onResult(int code, Object object) {

				RoundDialog.cancelRoundDialog();

				// Only a null reply shows the no-data label; a non-null reply whose status is not
				// 200 shows the list view with no adapter set.
				if (object == null) {

					noData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);

				} else {

					noData.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					CardModel.CardResult result = (CardModel.CardResult) object;

					if (result.status == 200) {
						// The list is not cleared first, which is fine as long as initData runs
						// only once, from onCreate.
						list.addAll(result.list);
						adapter = new CardStoreAdapter(CardStore.this, list);
						listView.setAdapter(adapter);
						listView.setDividerHeight(0);
					}
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Result code 1 is the value Card.onActivityResult checks before it reads the extra.
	 */
	private void setResult() {
		Intent intent = new Intent(this, Card.class);
		intent.putExtra("isRefresh", isRefresh);
		setResult(1, intent);
		finish();
	}
}
