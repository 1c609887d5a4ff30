/*
 * Shows an error message with an optional retry button that calls a listener given when the
 * fragment is built. The message and action text travel in the arguments bundle, while the
 * listener is kept in a field.
 */
package cn.norrozo.rrt.ui.tab;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.v1.ui.R;

public class ErrorFragment extends BaseFragment {

    private OnRetryClickListener onRetryClickListener;

    /**
     * Passes an empty action, so the retry button is shown whenever a listener is given.
     */
    public static ErrorFragment newInstance(String description, OnRetryClickListener onRetryClickListener) {
        return newInstance(description, "", onRetryClickListener);
    }


    /**
     * @param description         错误描述
     * @param action              错误操作
     * @param onRetryClickListener 错误操作事件
     */
    public static ErrorFragment newInstance(String description, String action, OnRetryClickListener onRetryClickListener) {
        ErrorFragment errorFragment = new ErrorFragment();
        if (null != onRetryClickListener) {
            errorFragment.onRetryClickListener = onRetryClickListener;
        }
        Bundle bundle = new Bundle();
        bundle.putString("message", description);
        bundle.putString("action", action);
        errorFragment.setArguments(bundle);
        return errorFragment;
    }

    @Override
    protected void init() {
        resLayout = R.layout.fragment_error;
    }

    @Override
    protected void initView(View view) {
        TextView errorDescription = (TextView) $(R.id.error_label_info);
        String description = getArguments().getString("message");
        String action = getArguments().getString("action");
        errorDescription.setText(description);
        View actionView = $(R.id.action_retry);
        // The retry button appears only when there is a listener and the action text is empty; a
        // non-empty action hides it. INVISIBLE keeps the button's space in the layout.
        if (null != onRetryClickListener && TextUtils.isEmpty(action)) {
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.INVISIBLE);
        }
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check makes a tap do nothing when the fragment was built without a
                // listener.
                if (null != onRetryClickListener) {
                    onRetryClickListener.onRetry();
                }
            }
        });
    }

    public interface OnRetryClickListener {
        void onRetry();
    }

}
