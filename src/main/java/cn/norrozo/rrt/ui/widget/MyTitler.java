/*
 * A title bar view that inflates the titler layout and sets its background from the application's
 * title background. The setters change the title text, replace the background and control the back
 * button. A back click can finish an activity or go to a custom listener. setRightAction reveals a
 * labelled action view that forwards clicks to a callback.
 */
package cn.norrozo.rrt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.v1.ui.R;

public class MyTitler extends RelativeLayout{
    private RelativeLayout rl;
    private TextView tv;
    private Button btn;
    public MyTitler(Context context,AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.titler, this, true);
        tv = (TextView) findViewById(R.id.tv_titler_content);
        rl = (RelativeLayout) findViewById(R.id.rl_title_bg);
        btn = (Button) findViewById(R.id.btn_titler_back);
        // The application context is cast to MyApplication, so this view only works inside that
        // application.
        rl.setBackgroundResource(((MyApplication) context.getApplicationContext()).getTitleBackground());
    }

    public void setImageResource(int resId){
        rl.setBackgroundResource(resId);
    }

    public void setTextViewText(String content){
        tv.setText(content);
    }

    /**
     * The same back button is used by setOnBackListener, so whichever of the two is called last
     * decides what a click does.
     */
    public void setOnclickListener(android.view.View.OnClickListener l){
        btn.setOnClickListener(l);
    }

    public void setOnBackListener(final Activity activity){
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.finish();
            }
        });
    }

    /**
     * The action view is looked up on each call and made visible. Its click calls the callback, so
     * the callback must not be null.
     */
    public void setRightAction(String label, final MyTitle.ActionCallback callback) {
        TextView action = (TextView) findViewById(R.id.titler_action);
        action.setText(label);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> callback.onAction());
    }

    public void setHideBack(){
        btn.setVisibility(View.GONE);
    }
}
