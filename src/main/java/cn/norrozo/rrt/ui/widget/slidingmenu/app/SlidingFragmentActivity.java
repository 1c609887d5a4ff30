package cn.norrozo.rrt.ui.widget.slidingmenu.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import cn.norrozo.rrt.ui.widget.slidingmenu.SlidingMenu;

/**
 * FragmentActivity whose content lies over a sliding menu: the layout given to setContentView is
 * the content, the one given to setBehindContentView the menu.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSlidingMenu();
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        if (slidingMenu == null) {
            slidingMenu = new SlidingMenu(this);
            super.setContentView(slidingMenu);
        }
        return slidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getSlidingMenu().setContent(view);
    }

    @Override
    public void setBehindContentView(int id) {
        setBehindContentView(getLayoutInflater().inflate(id, getSlidingMenu(), false));
    }

    @Override
    public void setBehindContentView(View v) {
        getSlidingMenu().setMenu(v);
    }

    @Override
    public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
        getSlidingMenu().setMenu(v);
    }

    @Override
    public void showContent() {
        getSlidingMenu().showContent();
    }

    @Override
    public void showMenu() {
        getSlidingMenu().showMenu();
    }

    /** There is no secondary menu: the content is shown. */
    @Override
    public void showSecondaryMenu() {
        getSlidingMenu().showContent();
    }

    @Override
    public void toggle() {
        getSlidingMenu().toggle();
    }

    /** The menu always slides under the whole window here; there is no action bar to keep. */
    @Override
    public void setSlidingActionBarEnabled(boolean b) {
    }
}
