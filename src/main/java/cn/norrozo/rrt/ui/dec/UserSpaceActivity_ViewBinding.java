package cn.norrozo.rrt.ui.dec;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.norrozo.v1.ui.R;

public class UserSpaceActivity_ViewBinding implements Unbinder {
	private UserSpaceActivity target;

	@UiThread
	public UserSpaceActivity_ViewBinding(UserSpaceActivity target) {
		// Views are looked up from the window's decor view, so the content layout must already be
		// set.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public UserSpaceActivity_ViewBinding(UserSpaceActivity target, View source) {
		this.target = target;

		// Each lookup throws if the id is missing or the view has another type.
		target.avatarView = Utils.findRequiredViewAsType(source, R.id.rrt_avatar, "field 'avatarView'", ImageView.class);
		target.userNameLabel = Utils.findRequiredViewAsType(source, R.id.label_user_name, "field 'userNameLabel'", TextView.class);
		target.headerUser = Utils.findRequiredView(source, R.id.header_user, "field 'headerUser'");
	}

	@Override
	@CallSuper
	public void unbind() {
		UserSpaceActivity target = this.target;
		// A second unbind throws, because the first one clears target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.avatarView = null;
		target.userNameLabel = null;
		target.headerUser = null;
	}
}
