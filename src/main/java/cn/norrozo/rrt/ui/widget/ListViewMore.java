/*
 * A ListView that registers itself as its own scroll listener and records the first visible index,
 * the visible count and the last visible index on each scroll. The fields are public so other code
 * can read them. Calling setOnScrollListener again replaces this listener, and the fields then
 * stop updating.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class ListViewMore extends ListView implements AbsListView.OnScrollListener
{
	public int firstVisiableItem = 0;
	public int visibleItemCount;
	public int visibleLastIndex = 0;

	public ListViewMore(Context context) {
		super(context);
		this.setOnScrollListener(this);
	}

	public ListViewMore(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnScrollListener(this);
	}

	public ListViewMore(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		this.firstVisiableItem = firstVisibleItem;
		this.visibleItemCount = visibleItemCount;
		// The last visible index is first plus count minus one. First 5 with 4 visible gives 8.
		// With no visible rows it ends up one below first.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
