/*
 * Keeps a UserSpaceActivity reference until unbind releases it; no views are bound from the
 * source.
 */
package cn.norrozo.rrt.ui.dec;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

public class UserSpaceActivity_ViewBinding implements Unbinder {
	private UserSpaceActivity target;

	@UiThread
	public UserSpaceActivity_ViewBinding(UserSpaceActivity target) {
		// Passes the decor view, which the other constructor ignores.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public UserSpaceActivity_ViewBinding(UserSpaceActivity target, View source) {
		this.target = target;
	}

	@Override
	@CallSuper
	public void unbind() {
		UserSpaceActivity target = this.target;
		// A second unbind throws here because the first one nulled the target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
	}
}
