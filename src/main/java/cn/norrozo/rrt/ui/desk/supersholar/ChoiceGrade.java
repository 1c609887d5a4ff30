/*
 * Lets the user pick a grade from a list before going on to the main super scholar screen. A
 * result stored locally under the grade URL fills the list at once, and the network reply for the
 * same URL then replaces the adapter when its status is 200. The title menu button acts as "next":
 * it plays a sound, opens SupersholarMain and closes this screen.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.SelectionAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.SuperSholarGradeModel;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.im.MediaPlayHelper;
import cn.norrozo.v1.ui.R;

public class ChoiceGrade extends BaseUMActivity {

	private ListView listview;
	private TextView title, next;

	@Override
	protected void onCreate() {
		setContentView(R.layout.supersholar_choice_grade);
		initView();
		initData();
	}

	private void initData() {
		HttpRequest request = new HttpRequest(ChoiceGrade.this);
		// The stored result is looked up with the same URL and result type as the request below,
		// so the list can show before the network answers.
		Object object = request.findFromDB(UrlConst.GET_Supersholar_Grade, SuperSholarGradeModel.SuperSholarGradeResult.class);
		if (object != null) {
			SuperSholarGradeModel.SuperSholarGradeResult result = (SuperSholarGradeModel.SuperSholarGradeResult) request.findFromDB(UrlConst.GET_Supersholar_Grade, SuperSholarGradeModel.SuperSholarGradeResult.class);
			SelectionAdapter adapter = new SelectionAdapter(this, result.list);
			listview.setAdapter(adapter);
		}
		request.get(UrlConst.GET_Supersholar_Grade, SuperSholarGradeModel.SuperSholarGradeResult.class, new RequestResultCallBack() {
			@Override
			public void onResult(int code, Object object) {
				// A null reply or a status other than 200 keeps whatever the stored result showed.
				if (object != null) {
					SuperSholarGradeModel.SuperSholarGradeResult result = (SuperSholarGradeModel.SuperSholarGradeResult) object;
					if (result.status == 200) {
						SelectionAdapter adapter = new SelectionAdapter(ChoiceGrade.this, result.list);
						listview.setAdapter(adapter);
					}
				}
			}
		});
	}

	private void initView() {
		listview = (ListView) findViewById(R.id.grade_step);
		listview.setDividerHeight(0);
		title = (TextView) findViewById(R.id.supersholar_title_name);
		title.setText(getResources().getString(R.string.supersholar_set_grade));
		// The back button is hidden, so the menu's next action is the button shown on the title
		// bar.
		findViewById(R.id.supersholar_title_back).setVisibility(View.GONE);
		next = (TextView) findViewById(R.id.supersholar_title_menu);
		next.setOnClickListener(this);
		next.setText(getResources().getString(R.string.next_step));
		next.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// The base activity's click handling runs before the cases here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.supersholar_title_back:
			finish();
			break;
		case R.id.supersholar_title_menu:
			new MediaPlayHelper(ChoiceGrade.this).playMedia(R.raw.next);
			startActivity(new Intent(ChoiceGrade.this, SupersholarMain.class));
			// Finishing here means pressing back from SupersholarMain does not come back to grade
			// selection.
			finish();
			break;
		}
	}
}
