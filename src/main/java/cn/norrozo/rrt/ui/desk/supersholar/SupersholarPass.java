/*
 * Builds the first pager page with three mode buttons and a menu opener. The adaptive and limit
 * buttons each play a sound and start AdaptiveTraining or UltimateRadio. The endless button only
 * shows a short custom toast. show_sliding casts the host activity to SupersholarMain to open its
 * sliding menu, so this fragment works only inside that activity.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.norrozo.rrt.ui.im.MediaPlayHelper;
import cn.norrozo.v1.ui.R;

/**
 * 挑战
 */
public class SupersholarPass extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.supersholar_pass, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		view.findViewById(R.id.btn_pass_adaptive).setOnClickListener(this);
		view.findViewById(R.id.btn_pass_limit).setOnClickListener(this);
		view.findViewById(R.id.btn_pass_endless).setOnClickListener(this);
		view.findViewById(R.id.show_sliding).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_pass_adaptive) {
			new MediaPlayHelper(getActivity()).playMedia(R.raw.menu);
			startActivity(new Intent(getActivity(), AdaptiveTraining.class));

		} else if (id == R.id.btn_pass_limit) {
			new MediaPlayHelper(getActivity()).playMedia(R.raw.comeon);
			startActivity(new Intent(getActivity(), UltimateRadio.class));

		} else if (id == R.id.btn_pass_endless) {
			showDialog();

		} else if (id == R.id.show_sliding) {
			((SupersholarMain)getActivity()).getSlidingMenu().showMenu();

		}
	}

	private void showDialog() {
		// The toast body is inflated from toast_cant_click with no parent and shown for the short
		// duration.
		View layout = getLayoutInflater(null).inflate(R.layout.toast_cant_click,
				null);
		Toast toast = new Toast(getActivity());
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();

	}

}
