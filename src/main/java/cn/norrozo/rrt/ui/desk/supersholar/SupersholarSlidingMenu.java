/*
 * Sliding-menu fragment that shows the current user's avatar, name and a progress bar taken from
 * the super-scholar user's Disparity value. Its menu items all send clicks to onClick, which
 * either opens an activity or shows a fixed toast layout. init sets the layout and creates the
 * image loader that initView later uses, so init has to run before initView.
 */
package cn.norrozo.rrt.ui.desk.supersholar;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.CircleImageView;
import cn.norrozo.rrt.utils.ImageLoadUtil;
import cn.norrozo.rrt.utils.Toast;
import cn.norrozo.v1.ui.R;

public class SupersholarSlidingMenu extends BaseFragment implements View.OnClickListener{
	
	private CircleImageView headImage;
	private TextView userName;
	private ProgressBar progressBar;
	private ImageLoadUtil bitmapUtils;
	
	/**
	 * Creates the image loader with the default head placeholder only if none exists yet.
	 */
	public void setUserhead(String userHead){
		if (bitmapUtils==null) {
			bitmapUtils = new ImageLoadUtil(getActivity(), R.drawable.default_head);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the head is registered but does nothing.
		case R.id.sliding_head:

			break;
		case R.id.sliding_friend:
			// Friend and message share the same toast, inflated fresh on each click with no parent
			// view.
			Toast.showToast(LayoutInflater.from(MyApplication.context).inflate(R.layout.toast_cant_click, null));
			break;
		case R.id.sliding_message:
			Toast.showToast(LayoutInflater.from(MyApplication.context).inflate(R.layout.toast_cant_click, null));
			break;
		case R.id.sliding_set:
			Intent intent = new Intent();
			intent.setClass(getActivity(), SetIntelligent.class);
			startActivity(intent);
			break;
		case R.id.sliding_card:
			startActivity(new Intent(getActivity(),Card.class));
			break;
		case R.id.sliding_sign:
			startActivity(new Intent(getActivity(),SignIn.class));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void init() {
		resLayout = R.layout.popup_supersholar_slidingmenu;
		bitmapUtils = new ImageLoadUtil(getActivity(), R.drawable.default_head);
	}
	@Override
	protected void initView(View rootview) {
		headImage = (CircleImageView) rootview.findViewById(R.id.sliding_head);
		userName = (TextView) rootview.findViewById(R.id.sliding_user_name);
		progressBar = (ProgressBar) rootview.findViewById(R.id.sliding_progress);
		UserModel model = MyApplication.getInstance().getCurrentUser();
		bitmapUtils.display(headImage, model.getUserface());
		userName.setText(model.getUsername());
		// Casting to int drops any fractional part, so 42.7 shows as 42. This throws if
		// getSuperSholarUser returns null.
		progressBar.setProgress((int) MyApplication.getInstance().getSuperSholarUser().Disparity);
		rootview.findViewById(R.id.sliding_head).setOnClickListener(this);
		rootview.findViewById(R.id.sliding_friend).setOnClickListener(this);
		rootview.findViewById(R.id.sliding_message).setOnClickListener(this);
		rootview.findViewById(R.id.sliding_set).setOnClickListener(this);
		rootview.findViewById(R.id.sliding_card).setOnClickListener(this);
		rootview.findViewById(R.id.sliding_sign).setOnClickListener(this);
	}
}
