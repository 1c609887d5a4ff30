/*
 * Builds the third pager page with three text entries, each of which plays a sound and opens its
 * own activity: GuessWrite, ListenRead or CoffeTime. onCreateView fills the view fields first and
 * then attaches this fragment as their click listener.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrozo.rrt.ui.im.MediaPlayHelper;
import cn.norrozo.v1.ui.R;

/**
 * 突击
 */
public class SupersholarReady extends Fragment implements View.OnClickListener {
	private TextView guessWrite;
	private TextView listenWrrite;
	private TextView coffeTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.supersholar_ready, container,
				false);
		initView(view);
		// Must follow initView, because the listeners are set on the fields that initView fills.
		initDate();
		return view;
	}

	private void initDate() {
		guessWrite.setOnClickListener(this);
		listenWrrite.setOnClickListener(this);
		coffeTime.setOnClickListener(this);
	}

	private void initView(View v) {
		guessWrite = (TextView) v.findViewById(R.id.read_guess_write);
		listenWrrite = (TextView) v.findViewById(R.id.read_listen_write);
		coffeTime = (TextView) v.findViewById(R.id.read_coffe_time);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.read_guess_write) {
			new MediaPlayHelper(getActivity()).playMedia(R.raw.menu);
			startActivity(
					new Intent(getActivity(), GuessWrite.class));

		} else if (id == R.id.read_listen_write) {
			new MediaPlayHelper(getActivity()).playMedia(R.raw.menu);
			startActivity(
					new Intent(getActivity(), ListenRead.class));

		} else if (id == R.id.read_coffe_time) {
			new MediaPlayHelper(getActivity()).playMedia(R.raw.coffeetime);
			startActivity(
					new Intent(getActivity(), CoffeTime.class));
		}

	}
}
