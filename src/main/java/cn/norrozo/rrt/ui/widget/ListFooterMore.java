/*
 * A list footer that starts a "load more" request when tapped. The first tap sets isLoading, shows
 * the progress bar, changes the label to its loading text and calls the LoadMoreData callback.
 * Further taps are ignored until the owner calls onLoadMoreComplete, which clears the flag, hides
 * the progress bar and restores the tap-to-load label. Both constructors inflate the same layout
 * and install the same click handler.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.interfaces.LoadMoreData;
import cn.norrozo.v1.ui.R;

public class ListFooterMore extends RelativeLayout {

    private TextView text;
    private ProgressBar progress;
    private boolean isLoading = false;
    private LoadMoreData callback;


    public ListFooterMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.listfootermore, this, true);
        progress = (ProgressBar) findViewById(R.id.footermore_progressBar);
        text = (TextView) findViewById(R.id.footermore_tv);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreData();
            }
        });
    }

    public ListFooterMore(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.listfootermore, this, true);
        progress = (ProgressBar) findViewById(R.id.footermore_progressBar);
        text = (TextView) findViewById(R.id.footermore_tv);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMoreData();
            }
        });
    }

    public void loadMoreData() {
        // The flag lets only one request run at a time. If no callback is set, the footer still
        // enters the loading state and stays in it until onLoadMoreComplete is called.
        if (!isLoading) {
            isLoading = true;
            progress.setVisibility(VISIBLE);
            text.setText("正在加载");
            if (callback != null) {
                callback.loadMore();
            }
        }
    }

    public void setCallback(LoadMoreData callback) {
        this.callback = callback;
    }

    /**
     * The owner must call this once the load finishes, success or failure; otherwise every later
     * tap is ignored.
     */
    public void onLoadMoreComplete() {
        isLoading = false;
        progress.setVisibility(GONE);
        text.setText("点击加载更多");
    }
}
