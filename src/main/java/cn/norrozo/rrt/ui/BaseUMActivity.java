/*
 * Turns the base activity's init hook into a parameterless onCreate for subclasses.
 */
package cn.norrozo.rrt.ui;

import android.os.Bundle;

public abstract class BaseUMActivity extends BaseActivity {

	@Override
	protected void init(Bundle savedInstanceState) {
		onCreate();
	}

	protected abstract void onCreate();

}
