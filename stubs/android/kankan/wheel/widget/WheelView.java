// Stand-in for the android-wheel view (android.kankan.wheel.widget, a local copy of the kankan
// wheel that no registry serves): a vertical wheel of adapter rows, the current one in the middle.
// Dragging or flinging turns it; on release it settles on the nearest row. Listeners hear each
// change of the current row and the start and end of every scroll.
package android.kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.wheel.wheel.adapter.AbstractWheelAdapter;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private AbstractWheelAdapter viewAdapter;
    private int currentItem;
    /** Pixels the wheel is turned past the current row (positive: towards later rows). */
    private int scrollingOffset;
    private boolean scrolling;
    private float lastY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private int lastScrollerY;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private final FrameLayout itemsHost;
    private final List<View> recycled = new ArrayList<>();
    private final Paint linePaint = new Paint();

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            recycled.clear();
            currentItem = Math.max(0, Math.min(itemsCount() - 1, currentItem));
            scrollingOffset = 0;
            requestLayout();
            invalidate();
        }
    };

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                doScroll(y - lastScrollerY);
                lastScrollerY = y;
                if (!scroller.isFinished()) {
                    post(this);
                    return;
                }
            }
            finishScrolling();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        itemsHost = new FrameLayout(context);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(AbstractWheelAdapter adapter) {
        if (viewAdapter != null) {
            viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        viewAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        recycled.clear();
        requestLayout();
        invalidate();
    }

    public AbstractWheelAdapter getViewAdapter() {
        return viewAdapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to {@code index} (kept within the rows) and tells the changing listeners. */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped to the first or last row in this stub, whereas the
        // kankan wheel, when not cyclic, ignores them and keeps the current item.
        index = Math.max(0, Math.min(count - 1, index));
        scrollingOffset = 0;
        int old = currentItem;
        currentItem = index;
        // Listeners are told even when the index is unchanged, unlike the kankan wheel, which
        // notifies only on a real change.
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private View itemView(int index, int slot) {
        View convert = slot < recycled.size() ? recycled.get(slot) : null;
        View view = viewAdapter.getItem(index, convert, itemsHost);
        if (slot < recycled.size()) {
            recycled.set(slot, view);
        } else {
            recycled.add(view);
        }
        return view;
    }

    private int itemHeight() {
        if (itemsCount() == 0) {
            return 0;
        }
        View view = itemView(currentItem, 0);
        measureItem(view, getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels);
        return Math.max(1, view.getMeasuredHeight());
    }

    private void measureItem(View view, int width) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int wanted = itemHeight() * VISIBLE_ITEMS;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                ? Math.min(wanted, MeasureSpec.getSize(heightMeasureSpec)) : wanted;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        int itemHeight = itemHeight();
        int center = getHeight() / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        int slot = 0;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            View view = itemView(i, slot++);
            measureItem(view, getWidth());
            view.layout(0, 0, getWidth(), view.getMeasuredHeight());
            int top = center - itemHeight / 2 + (i - currentItem) * itemHeight - scrollingOffset;
            canvas.save();
            canvas.translate(0, top);
            view.draw(canvas);
            canvas.restore();
        }
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(flingStep);
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startScrolling();
                doScroll((int) (lastY - event.getY()));
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) -velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (scrolling) {
                    lastScrollerY = 0;
                    scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
                    post(flingStep);
                }
                break;
        }
        return true;
    }

    private void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    /** Turns the wheel by {@code delta} px, changing the current row each whole row passed. */
    void doScroll(int delta) {
        int itemHeight = itemHeight();
        int count = itemsCount();
        if (itemHeight == 0) {
            return;
        }
        int offset = scrollingOffset + delta;
        int steps = offset / itemHeight;
        int target = Math.max(0, Math.min(count - 1, currentItem + steps));
        offset -= (target - currentItem) * itemHeight;
        if (target != currentItem) {
            setCurrentItem(target);
        }
        // The first and last rows cannot be pulled further than half a row.
        if ((target == 0 && offset < 0) || (target == count - 1 && offset > 0)) {
            offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
        }
        scrollingOffset = offset;
        invalidate();
    }

    /** Settles on the nearest row and tells the scrolling listeners the scroll has ended. */
    void finishScrolling() {
        int itemHeight = itemHeight();
        if (itemHeight > 0 && Math.abs(scrollingOffset) * 2 > itemHeight) {
            doScroll(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
        }
        scrollingOffset = 0;
        invalidate();
        if (scrolling) {
            scrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }
}
