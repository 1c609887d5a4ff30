/*
 * Wraps an inflated title-bar layout as a reusable header. The constructor inflates the layout
 * into itself and caches its child views, and the setters then change text, visibility,
 * backgrounds and click handlers on those cached views. The right-hand action is either a text
 * label or an image, and the two-argument setRightAction overloads show one and hide the other.
 * Some methods reach the same view: setBackground and setImageResource both set the title
 * background, and setBackListener, setOnBack and setOnclickListener all set the back handler.
 * Custom title and action views replace the contents of their containers rather than adding to
 * them.
 */
package cn.norrozo.rrt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

public class MyTitle extends RelativeLayout {

    private TextView tv,labelParent;
    private RelativeLayout rl;
    private View btn;
    /**
     * Only setTitle(String) updates this, so a title set by resource id is not returned by
     * getTitle.
     */
    private String title;
    private TextView actionLabel;
    private ImageView actionImage;

    public MyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes the layout's views children of this widget, so
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.widget_title_bar, this, true);
        tv = (TextView) findViewById(R.id.title_tv);
        labelParent = (TextView) findViewById(R.id.label_parent);
        rl = (RelativeLayout) findViewById(R.id.rl_title_bg);
        btn= findViewById(R.id.action_title_back);
        actionLabel= (TextView) findViewById(R.id.action_label);
        actionImage= (ImageView) findViewById(R.id.action_right_image);
    }

    public void setCustomTitle(View customView) {
        LinearLayout container = (LinearLayout) findViewById(R.id.container_title);
        container.setVisibility(VISIBLE);
        // Clearing first means a second call replaces the previous custom view instead of stacking
        // beside it.
        container.removeAllViews();
        container.addView(customView);
        // addView gives the child default layout params when it had none, so getLayoutParams is
        // non-null here; the height is then forced to the bar height.
        customView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        tv.setVisibility(GONE);
    }

    public void setCustomAction(View customView) {
        LinearLayout container= (LinearLayout) findViewById(R.id.container_action);
        container.setVisibility(VISIBLE);
        container.removeAllViews();
        container.addView(customView);
        customView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
    }

    public void setBackListener(OnClickListener listener) {
        btn.setOnClickListener(listener);
    }

    public void setParentTitle(String parentTitle){
        labelParent.setText(parentTitle);
    }

    public void setRightAction(String label){
        actionLabel.setText(label);
    }
    
    /**
     * A non-empty label shows the text and hides the image; an empty or null label shows the image
     * with whatever drawable it already holds. The callback is invoked on click, so it must not be
     * null.
     */
    public void setRightAction(String label, final ActionCallback callback) {
        if (!TextUtils.isEmpty(label)) {
            actionLabel.setVisibility(VISIBLE);
            actionImage.setVisibility(GONE);
            actionLabel.setText(label);
            actionLabel.setOnClickListener(v -> callback.onAction());
        } else {
            actionLabel.setVisibility(GONE);
            actionImage.setVisibility(VISIBLE);
            actionImage.setOnClickListener(v -> callback.onAction());
        }
    }

    public void setRightAction(int resId, final ActionCallback callback) {
        actionLabel.setVisibility(GONE);
        actionImage.setImageResource(resId);
        actionImage.setVisibility(VISIBLE);
        actionImage.setOnClickListener(v -> callback.onAction());
    }
    
    public void hideAction() {
         // INVISIBLE keeps the space these views take, so the rest of the bar keeps its layout.
         findViewById(R.id.container_action).setVisibility(INVISIBLE);
        actionLabel.setVisibility(INVISIBLE);
        actionImage.setVisibility(INVISIBLE);
    }
    
    public void showAction(boolean visible) {
        // Changes only the text label; the image and the action container keep their visibility.
        actionLabel.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setBackground(int resId){
        rl.setBackgroundResource(resId);
    }

    public void setImageResource(int resource){
        rl.setBackgroundResource(resource);
    }

    public void setTitle(String t) {
        tv.setText(t);
        this.title = t;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(int resId) {
        tv.setText(resId);
    }

    public void setTextViewText(String content) {
        setTitle(content);
    }

    public void setOnclickListener(OnClickListener listener) {
        setBackListener(listener);
    }

    public void setOnBack(OnClickListener listener){
        btn.setOnClickListener(listener);
    }

    public void setOnBackListener(Activity activity){
        btn.setOnClickListener(v -> activity.onBackPressed());
    }
    
    public void setHideBack() {
        btn.setVisibility(GONE);
    }
    
    public interface ActionCallback {
        void onAction();
    }
}
