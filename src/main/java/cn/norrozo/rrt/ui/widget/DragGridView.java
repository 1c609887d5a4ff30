/*
 * Adds drag-and-drop to a GridView. A long press on a non-placeholder item copies the item's
 * drawing cache into an enlarged floating ImageView added through the WindowManager; onTouchEvent
 * then moves that copy with the finger and, on release, removes it and reports either a drop above
 * the grid to the DragItemMoveChangeListener or the grid position it landed on to the other
 * listener type. The ImageView's tag records whether it is currently in the window, and
 * isViewOnDrag gates the move, cancel and up handling.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.norrozo.rrt.data.bean.WebApp;
import cn.norrozo.rrt.ui.dec.AppAdapter;

public class DragGridView extends GridView {

    public boolean isViewOnDrag = false;

    private static final int DRAG_IMG_NOT_SHOW = 0;
    private static final int DRAG_IMG_SHOW = 1;
    /**
     * Scale for the dragged copy: a 100 by 80 pixel item gives a 110 by 88 floating image after
     * the int cast.
     */
    private static final float AMP_FACTOR = 1.1f;

    private DragItemMoveChangeListener listener;
    private cn.norrozo.rrt.interfaces.DragItemMoveChangeListener itemMovedListener;
    private ImageView dragImageView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragImageViewParams;

    int startPosition;
    int currDraggedPosition;
    int endPosition;

    /**
     * Raw screen coordinates of the last ACTION_DOWN; the long-press handler centres the floating
     * image on them, so onTouchEvent must see the down before the long press fires.
     */
    private int downRawX;
    private int downRawY;

    private boolean passPosition = false;

    public interface DragItemMoveChangeListener {
        public void onItemMoveChanged(WebApp item, int x, int y);

        public void onItemLongClicked(int position);

        public void showHideView();

        public void swapView(int endposition, int startposition);
    }

    public void setItemMoveChangeListener(DragItemMoveChangeListener l) {
        listener = l;
    }

    /** The old desk page's listener: told of the item that a drag dropped on a new position. */
    public void setItemMoveChangeListener(cn.norrozo.rrt.interfaces.DragItemMoveChangeListener l) {
        itemMovedListener = l;
    }

    public DragGridView(Context context) {
        super(context);
        initView();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView() {
        setOnItemLongClickListener(onLongClickListener);
        dragImageView = new ImageView(getContext());
        // Each addView and removeView is paired with a tag change, so removeView is only called on
        // a view that is in the window.
        dragImageView.setTag(DRAG_IMG_NOT_SHOW);
        dragImageViewParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
    }

    private OnItemLongClickListener onLongClickListener = new OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long l) {
            // The adapter must be an AppAdapter; a placeholder cell returns false, so no drag
            // starts and the long press is not consumed.
            boolean isPlaceHolder = ((AppAdapter) getAdapter()).getItem(position).isPlaceHolder();
            if (isPlaceHolder) {
                return false;
            }
            // Destroying the old cache before enabling it makes getDrawingCache build a new
            // capture of the item as it looks now.
            view.destroyDrawingCache();
            view.setDrawingCacheEnabled(true);
            Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
            dragImageViewParams.gravity = Gravity.TOP | Gravity.LEFT;
            dragImageViewParams.width = (int) (AMP_FACTOR * cache.getWidth());
            dragImageViewParams.height = (int) (AMP_FACTOR * cache.getHeight());
            // Centres the enlarged copy on the press point: with a 110 by 88 image and a press at
            // (500, 900), x = 500 - 55 = 445 and y = 900 - 44 = 856.
            dragImageViewParams.x = downRawX - dragImageViewParams.width / 2;
            dragImageViewParams.y = downRawY - dragImageViewParams.height / 2;
            // NOT_TOUCHABLE lets touches pass through the floating image, so move and up events
            // keep reaching this grid; NOT_FOCUSABLE leaves focus where it is.
            dragImageViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            dragImageViewParams.format = PixelFormat.TRANSLUCENT;
            dragImageViewParams.windowAnimations = 0;
            // A copy still in the window from an earlier press is removed first, so at most one
            // floating image is added at a time.
            if ((Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
                windowManager.removeView(dragImageView);
                dragImageView.setTag(DRAG_IMG_NOT_SHOW);
            }

            dragImageView.setImageBitmap(cache);
            windowManager.addView(dragImageView, dragImageViewParams);
            dragImageView.setTag(DRAG_IMG_SHOW);
            isViewOnDrag = true;
            // listener is called with no null check, so the first setter must have run before any
            // drag can start.
            listener.onItemLongClicked(position);
            return true;
        }
    };

    /**
     * The window around the grid changed (another tab came up): a floating copy left by a drag
     * is taken down and the drag ends.
     */
    public void updateWindowView() {
        if ((Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
            windowManager.removeView(dragImageView);
            dragImageView.setTag(DRAG_IMG_NOT_SHOW);
        }
        isViewOnDrag = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downRawX = (int) ev.getRawX();
            downRawY = (int) ev.getRawY();

            // Uses view-relative coordinates, unlike the raw ones above; this position is the item
            // a later drop reads from the adapter.
            startPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isViewOnDrag) {
            passPosition = (int) ev.getRawY() < downRawY ? true : false;
            dragImageViewParams.x = (int) (ev.getRawX() - dragImageView.getWidth() / 2);
            dragImageViewParams.y = (int) (ev.getRawY() - dragImageView.getHeight() / 2);

            if ((Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
                windowManager.updateViewLayout(dragImageView, dragImageViewParams);
            }

            currDraggedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL && isViewOnDrag) {
            listener.showHideView();
            updateWindowView();
        } else if (ev.getAction() == MotionEvent.ACTION_UP && isViewOnDrag) {
            listener.showHideView();
            if ((Integer) dragImageView.getTag() == DRAG_IMG_SHOW) {
                windowManager.removeView(dragImageView);
                dragImageView.setTag(DRAG_IMG_NOT_SHOW);
            }
            // dropped above the grid: hand the dragged item to the listener
            if (ev.getY() < 0) {
                int x = (int) ev.getRawX();
                int y = (int) ev.getRawY();

                WebApp item = (WebApp) getAdapter().getItem(startPosition);
                listener.onItemMoveChanged(item, x, y);
            } else {
                // pointToPosition gives INVALID_POSITION (-1) when the release is off every item,
                // which the >= 0 check filters out, and itemMovedListener may be left unset.
                endPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

                if (endPosition >= 0 && itemMovedListener != null) {
                    itemMovedListener.onItemMoveChanged(endPosition,
                            (cn.norrozo.rrt.data.bean.BaseImageText) getAdapter().getItem(startPosition));
                }
            }
            isViewOnDrag = false;
        }
        // super.onTouchEvent always runs, so the GridView's own handling, including the long-press
        // detection that starts a drag, still gets every event.
        return super.onTouchEvent(ev);
    }
}
