/*
 * Gives each screen fragment a fixed setup order and routes toasts, loading dialogs, the keyboard
 * and UI-thread work through its host. Most helpers act only while isActive holds, so late calls
 * after detach do nothing. Data errors set dataError and may place a child ErrorFragment in
 * error_container, and removeError takes it out again. List scrolling pauses and resumes Glide
 * requests.
 */
package cn.norrozo.rrt.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;


import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.rrt.utils.GlideRequests;
import cn.norrozo.v1.ui.R;

/**
 * Base of the app's fragments: init() names the layout in resLayout, onCreateView inflates it and
 * hands the root to initView. A BaseActivity host is kept for its dialogs and http helpers.
 */
public abstract class BaseFragment extends Fragment {

    protected int resLayout;
    public BaseActivity activity;
    public GlideRequests glide;
    protected View uiContainer;
    protected boolean dataError, cacheUsed;
    private ErrorFragment errorFragment;

    @Override
    public void onAttach(@NonNull Context context) {
        // activity and glide stay null for any other host, which is why every helper below checks
        // activity first.
        super.onAttach(context);
        // v1 hosts (BaseChatMain) are plain FragmentActivities
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
            glide = activity.glide;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run first, since it sets resLayout; if resLayout is left at 0, inflate throws
        // Resources.NotFoundException.
        init();
        uiContainer = inflater.inflate(resLayout, container, false);
        initView(uiContainer);
        return uiContainer;
    }

    protected void init() {

    }

    protected void initView(View rootView) {

    }

    public <T extends View> T findViewById(int id) {
        // uiContainer is null until onCreateView, so a call before then throws
        // NullPointerException.
        return uiContainer.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * True while the fragment is attached to a living host.
     */
    public boolean isActive() {
        // The isFinishing check keeps toasts and dialogs off a host that is closing.
        return isAdded() && activity != null && !activity.isFinishing();
    }

    public void toast(String msg) {
        if (isActive()) activity.toast(msg);
    }

    public void loading() {
        if (isActive()) activity.startLoading();
    }

    public void startLoading() {
        loading();
    }

    public void cancelLoading() {
        // Needs only a host, not isActive, so a loading dialog is still dismissed while the host
        // is finishing.
        if (activity != null) activity.cancelLoading();
    }

    public void hideKeyboard() {
        if (activity != null) activity.hideKeyboard();
    }

    public void runOnUIThread(Runnable runnable) {
        if (activity != null) activity.runOnUiThread(runnable);
    }

    /**
     * The error view shown in this fragment's error_container (when its layout has one) after a
     * retryable error; the default returns null, so nothing is added.
     */
    protected ErrorFragment getErrorFragment(String error) {
        return null;
    }

    protected void onDataError(String err, boolean retryable) {
        // The toast is shown for every error; the error view is added only for a retryable error,
        // with no cached data on screen and an error_container in the layout.
        dataError = true;
        toast(err);
        if (isActive() && retryable && !cacheUsed && findViewById(R.id.error_container) != null) {
            removeError();
            // removeError has just reset dataError to false, so it is raised again here.
            dataError = true;
            errorFragment = getErrorFragment(err);
            if (errorFragment != null)
                getChildFragmentManager().beginTransaction().add(R.id.error_container, errorFragment).commit();
        }
    }

    protected void removeError() {
        // Cleared even when there is no error view to remove, for example when the fragment is no
        // longer active.
        dataError = false;
        if (isActive() && errorFragment != null) {
            getChildFragmentManager().beginTransaction().remove(errorFragment).commit();
            errorFragment = null;
        }
    }

    /**
     * Image loading pauses while the list flings and resumes when it stops.
     */
    public void scrolling(boolean scroll) {
        if (glide == null) return;
        if (scroll) glide.pauseRequests();
        else glide.resumeRequests();
    }

    protected void onScroll(ListView listView) {
        // Replaces any scroll listener already set on the list.
        listView.setOnScrollListener(scrollListener());
    }

    protected void onScroll(PullToRefreshListView pullToRefreshListView) {
        pullToRefreshListView.setOnScrollListener(scrollListener());
    }

    private AbsListView.OnScrollListener scrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling pauses image loading; touch scrolling and idle both resume it.
                scrolling(scrollState == SCROLL_STATE_FLING);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        };
    }
}
