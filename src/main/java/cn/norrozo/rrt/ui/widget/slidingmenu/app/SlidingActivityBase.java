/*
 * Declares what an activity hosting a SlidingMenu exposes: setting the view behind the content
 * from a layout id or view, reaching the menu, and showing or toggling the content and the menus.
 */
package cn.norrozo.rrt.ui.widget.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import cn.norrozo.rrt.ui.widget.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {
	
	public void setBehindContentView(int id);
	public void setBehindContentView(View v);
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);
	public SlidingMenu getSlidingMenu();
	public void showContent();
	public void showMenu();
	public void showSecondaryMenu();
	public void toggle();
	public void setSlidingActionBarEnabled(boolean b);
	
}
