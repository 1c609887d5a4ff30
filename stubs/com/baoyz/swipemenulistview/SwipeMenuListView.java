// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview, not served by any registry): a
// ListView whose rows slide sideways to show a menu of buttons built by a SwipeMenuCreator. A row
// opens when slid past half its menu and closes on the next touch elsewhere or after a click on
// a menu item whose listener returns false.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {
    public static final int DIRECTION_LEFT = 1;

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int direction = DIRECTION_LEFT;
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;
    private SwipeLayout touchRow;
    private SwipeLayout openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    public void setSwipeDirection(int direction) {
        this.direction = direction;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** The row at {@code position} slid fully open or shut. */
    void slide(SwipeLayout row, boolean open) {
        if (openRow != null && openRow != row) {
            openRow.setOffset(0);
        }
        // Rows snap open or shut at once in this stub; the library animates the slide with a
        // scroller.
        row.setOffset(open ? row.menuWidth() : 0);
        openRow = open ? row : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            touchRow = child instanceof SwipeLayout ? (SwipeLayout) child : null;
            if (openRow != null && openRow != touchRow) {
                slide(openRow, false);
                return true;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startsSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!swiping && touchRow != null && touchRow.menuWidth() > 0
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            swiping = true;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (startsSwipe(ev)) {
                    int base = touchRow == openRow ? touchRow.menuWidth() : 0;
                    int offset = base + (int) ((downX - ev.getX()) * direction);
                    touchRow.setOffset(Math.max(0, Math.min(touchRow.menuWidth(), offset)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Only the slid distance decides here: past half the menu width the row opens.
                    // The library also opens a row on a fling toward the menu, however short.
                    slide(touchRow, touchRow.offset * 2 > touchRow.menuWidth());
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** A row: the adapter's view with the menu laid beside it. */
    class SwipeLayout extends FrameLayout {
        final LinearLayout menuView;
        View content;
        SwipeMenu menu;
        int position;
        int offset;

        SwipeLayout(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            // The menu always sits at the row's right edge, whatever the direction. The library
            // also has DIRECTION_RIGHT (-1) and lays the menu at the left edge for it.
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        }

        void bind(View view, int position, int viewType) {
            this.position = position;
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
            }
            if (menu == null || menu.getViewType() != viewType) {
                menu = new SwipeMenu(viewType);
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                buildMenu();
            }
            setOffset(0);
        }

        private void buildMenu() {
            menuView.removeAllViews();
            for (int i = 0; i < menu.items.size(); i++) {
                SwipeMenuItem item = menu.items.get(i);
                // Each button shows only the item's title; the library's menu items can also carry
                // an icon, which it shows.
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setText(item.title);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
                button.setTextColor(item.titleColor);
                button.setBackground(item.background);
                final int index = i;
                button.setOnClickListener(v -> {
                    boolean keepOpen = onMenuItemClickListener != null
                            && onMenuItemClickListener.onMenuItemClick(position, menu, index);
                    if (!keepOpen) {
                        slide(this, false);
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.width,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu == null ? java.util.Collections.<SwipeMenuItem>emptyList() : menu.items) {
                width += item.width;
            }
            return width;
        }

        /** Slides the content left by {@code offset} px, uncovering as much of the menu. */
        void setOffset(int offset) {
            this.offset = offset;
            if (content != null) {
                content.setTranslationX(-offset * direction);
            }
            menuView.setTranslationX(menuWidth() - offset);
            menuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
    }

    private class MenuAdapter implements ListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeLayout row = convertView instanceof SwipeLayout ? (SwipeLayout) convertView : new SwipeLayout(getContext());
            View content = adapter.getView(position, row.content, parent);
            row.bind(content, position, adapter.getItemViewType(position));
            if (row == openRow) {
                openRow = null;
            }
            return row;
        }

        @Override public boolean areAllItemsEnabled() { return adapter.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return adapter.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { adapter.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { adapter.unregisterDataSetObserver(observer); }
        @Override public int getCount() { return adapter.getCount(); }
        @Override public Object getItem(int position) { return adapter.getItem(position); }
        @Override public long getItemId(int position) { return adapter.getItemId(position); }
        @Override public boolean hasStableIds() { return adapter.hasStableIds(); }
        @Override public int getItemViewType(int position) { return adapter.getItemViewType(position); }
        @Override public int getViewTypeCount() { return adapter.getViewTypeCount(); }
        @Override public boolean isEmpty() { return adapter.isEmpty(); }
    }
}
