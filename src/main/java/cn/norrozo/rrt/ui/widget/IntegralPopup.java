/*
 * A popup that plays a timed points banner. show(delay) waits for the delay, then plays the enter
 * animation on the banner. The banner becomes visible when that animation starts. When it ends,
 * the banner holds for 3000 ms, plays the exit animation, and the popup is dismissed through a
 * message to handler once that finishes. If either animation id is -1, the popup dismisses at that
 * step instead of animating. The points text and hint come from the constructor and can be
 * replaced through the setters.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.v1.ui.R;

import com.umeng.common.Log;

public class IntegralPopup extends BasePopupPanel {
    private Context context;
    private LinearLayout integralBG;
    private TextView integralText;
    private TextView integralHintText;
    private LinearLayout layout;

    private String integral;
    private String integralHint;
    /**
     * A value of -1 in either animation field skips that animation and dismisses directly.
     */
    private int viewShowAnimation = R.anim.anim_dialog_integral_enter;

    private int viewDismissAnimas = R.anim.anim_dialog_integral_out;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the popup. Message 1 is the only code it acts on, and it dismisses the popup.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismiss();
                    break;
            }
        }
    };
    private Animation.AnimationListener showListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // The banner is hidden in initView and only becomes visible once the enter animation
            // starts, so it never appears during the show delay.
            integralBG.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Log.e("onAnimationRepeat", "showListener");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            startDismissAnimation();
        }
    };
    private Animation.AnimationListener dissmissListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

            Log.e("onAnimationStart", "dissmissListener");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

            Log.e("onAnimationRepeat", "dissmissListener");
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Dismissal is queued instead of called directly, so it runs after this animation
            // callback has returned.
            handler.sendEmptyMessage(1);
        }
    };

    public IntegralPopup(Context context, View popupPanel, int weight,
                         int heigh, int animationStyle, String integral, String message) {
        super(popupPanel, weight, heigh, animationStyle, true);
        this.context = context;
        this.integral = integral;
        this.integralHint = message;
        initView();
    }

    /**
     * Without the points and hint arguments, integral and integralHint stay null. The banner then
     * shows empty text until the setters are used.
     */
    public IntegralPopup(View popupPanel, int weight, int heigh,
                         int animationStyle) {
        super(popupPanel, weight, heigh, animationStyle, true);
        this.context = popupPanel.getContext();
        initView();
    }

    private void initView() {
        integralText = (TextView) popupPanel.findViewById(R.id.integral_text);
        integralHintText = (TextView) popupPanel
                .findViewById(R.id.integral_hint);
        integralBG = (LinearLayout) popupPanel
                .findViewById(R.id.integral_linear);
        layout = (LinearLayout) popupPanel.findViewById(R.id.integral_dialog);
        // The dialog layout neither takes clicks nor focus, so touches on it are not consumed.
        layout.setClickable(false);
        layout.setFocusable(false);
        integralBG.setVisibility(View.GONE);
        // A non-null value gets a plus sign: "10" shows as "+10". A null value shows nothing.
        integralText.setText(integral != null ? "+" + integral : "");
        integralHintText.setText(integralHint);
    }

    /**
     * Unlike the constructor text, no plus sign is added: 5 shows as "5".
     */
    public void setIntegral(int integralNum) {
        integralText.setText("" + integralNum);
    }

    public void setIntegralHint(String string) {
        integralHintText.setText(string);
    }

    /**
     * Looks up a string resource id through the stored context and shows it as the hint.
     */
    public void setIntegralHint(int id) {
        setIntegralHint(context.getResources().getString(id));
    }

    /**
     * The delay is in milliseconds. It only defers the start of the banner animation.
     */
    public void show(long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, delay);
    }

    private void startAnimation() {
        if (viewShowAnimation != -1) {
            Animation animation = AnimationUtils.loadAnimation(context,
                    viewShowAnimation);
            integralBG.startAnimation(animation);
            animation.setAnimationListener(showListener);
        } else {
            dismiss();
        }
    }

    private void startDismissAnimation() {
        // Each call makes a new Handler on the current thread's looper. The 3000 ms delay is how
        // long the banner stays on screen between the two animations.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewDismissAnimas != -1) {
                    Animation animation = AnimationUtils.loadAnimation(context,
                            viewDismissAnimas);
                    integralBG.startAnimation(animation);
                    animation.setAnimationListener(dissmissListener);
                } else {
                    dismiss();
                }
            }
        }, 3000);
    }
}
