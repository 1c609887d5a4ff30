package cn.norrozo.rrt.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * View helpers: text on dark backgrounds, rounded colour backgrounds, and laying views out in rows.
 */
public class ViewUtils {

    public static void setFontWhite(TextView textView) {
        if (textView != null) {
            textView.setTextColor(Color.WHITE);
        }
    }

    /** Gives the view a background of the colour with corners rounded by radiusDp. */
    public static void roundColor(View view, int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(DensityUtil.dp2px(radiusDp));
        view.setBackground(drawable);
    }

    /**
     * Lays square items of itemSize out in rows across the screen width, gap apart both ways
     * (rows verticalGap further). The gaps show the colour colorRes; with edges the gaps also run
     * along the outer sides.
     */
    public static void addViews(Activity activity, ViewGroup container, List<View> views, int itemSize, int gravity,
                                int gap, int verticalGap, int colorRes, boolean edges) {
        int columns = Math.max(1, (DensityUtil.screenWidth + (edges ? -gap : gap)) / (itemSize + gap));
        int color = activity.getResources().getColor(colorRes);
        container.setBackgroundColor(color);
        LinearLayout row = null;
        for (int i = 0; i < views.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(gravity);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? (edges ? gap : 0) : gap + verticalGap;
                container.addView(row, rowParams);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemSize, itemSize);
            params.leftMargin = i % columns == 0 && !edges ? 0 : gap;
            detach(views.get(i));
            row.addView(views.get(i), params);
        }
    }

    /**
     * Lays items of itemWidth out in rows of the given number of columns, hSpacing between items
     * and vSpacing between rows.
     */
    public static void addViews(Activity activity, ViewGroup container, List<View> views, int itemWidth, int columns,
                                int hSpacing, int vSpacing) {
        LinearLayout row = null;
        for (int i = 0; i < views.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? 0 : vSpacing;
                container.addView(row, rowParams);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = i % columns == 0 ? 0 : hSpacing;
            detach(views.get(i));
            row.addView(views.get(i), params);
        }
    }

    /**
     * Flows tag views into rows: a view goes on the current row while the row still has room in
     * the container's width, else it starts a new row.
     */
    public static void addTags(Activity activity, ViewGroup container, List<View> views) {
        container.removeAllViews();
        int width = container.getWidth() > 0 ? container.getWidth() : DensityUtil.screenWidth;
        width -= container.getPaddingLeft() + container.getPaddingRight();
        LinearLayout row = null;
        int used = 0;
        for (View view : views) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = view.getMeasuredWidth();
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int left = 0, right = 0;
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                left = ((ViewGroup.MarginLayoutParams) lp).leftMargin;
                right = ((ViewGroup.MarginLayoutParams) lp).rightMargin;
            }
            int need = w + left + right;
            if (row == null || (used > 0 && used + need > width)) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                container.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                used = 0;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = left;
            params.rightMargin = right;
            detach(view);
            row.addView(view, params);
            used += need;
        }
    }

    /** Height of the status bar in pixels. */
    public static int statusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
