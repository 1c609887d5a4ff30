/*
 * Builds a confirmation dialog shown after a payment, with a title, an optional message, a filled
 * confirm button and an optional cancel button stacked in a centered column. Constructors or
 * setters store the texts, color and listeners in fields. loadingDialog reads the texts and color
 * when it builds the views, while the listeners are read only when a button is clicked. Each
 * button dismisses the dialog before it calls its listener.
 */
package cn.norrozo.rrt.ui.pay;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norrozo.rrt.ui.widget.dialog.BaseDialog;
import cn.norrozo.rrt.utils.DipAndPx;
import cn.norrozo.v1.ui.R;

/**
 * 用于付款后提示确认的弹出框
 * 
 */
public class PayToastDialog extends BaseDialog{

    /**
     * Passed straight to setTextColor, so it holds a color int such as Color.BLACK, not a resource
     * id.
     */
    private int toastTitleColorResource=Color.BLACK;
    private String toastTitle;
    /**
     * Holds the confirm (positive) button text, set by setPositiveText and setPositiveButton;
     * bottomContent holds the cancel (negative) text the same way.
     */
    private String topContent;
    private String bottomContent;
    private CharSequence toastContent;

    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;
    /**
     * Starts as 10 dp and is converted to pixels once in the base constructor. Every margin uses
     * this value, while the button padding and the column's top padding use twice it.
     */
    private int padding = 10;

    public String getToastTitle() {
        return toastTitle;
    }

    public void setToastTitle(String toastTitle) {
        this.toastTitle = toastTitle;
    }

    public CharSequence getToastContent() {
        return toastContent;
    }

    public void setToastContent(CharSequence toastContent) {
        this.toastContent = toastContent;
    }

    public String getNegativeText() {
        return bottomContent;
    }
    
    public int getToastTitleColorResource() {
        return toastTitleColorResource;
    }

    public void setToastTitleColorResource(int toastTitleColorResource) {
        this.toastTitleColorResource = toastTitleColorResource;
    }

    public void setNegativeText(String negativeText) {
        this.bottomContent = negativeText;

    }

    public String getPositiveText() {
        return topContent;
    }

    public void setPositiveText(String positiveText) {
        this.topContent = positiveText;
    }

    public PayToastDialog(Context context) {
        super(context);
        padding=DipAndPx.dip2px(context,padding);
    }

    public PayToastDialog(Context context, String toastTitle, CharSequence toastContent, String negativeText, String positiveText) {
        // Delegates first so the dp-to-pixel padding conversion runs before the texts are stored.
        this(context);
        this.toastTitle=toastTitle;
        this.toastContent = toastContent;
        this.bottomContent = negativeText;
        this.topContent = positiveText;
    }
    
    public PayToastDialog(Context context, String toastTitle,int toastTitleColorResource, CharSequence toastContent, String negativeText, String positiveText) {
        this(context);
        this.toastTitle=toastTitle;
        this.toastTitleColorResource=toastTitleColorResource;
        this.toastContent = toastContent;
        this.bottomContent = negativeText;
        this.topContent = positiveText;
    }
    @Override
    protected void loadingDialog(View view) {
        // The view passed in must contain content_linear, which is looked up in the choice_dialog
        // layout set in initLayout.
        LinearLayout contentLinear=(LinearLayout)view.findViewById(R.id.content_linear);
        contentLinear.setGravity(Gravity.CENTER);
        contentLinear.setBackgroundResource(R.drawable.shape_white);
        contentLinear.setPadding(0,padding*2,0,0);
        // One params object is shared by the title, message, button column and both buttons, so
        // all of them get a margin of padding on every side. Editing it later changes them all.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin=padding;
        params.rightMargin=padding;
        params.bottomMargin=padding;
        params.topMargin=padding;
        // The title is always added, even when toastTitle is null, which gives an empty 14 sp
        // line.
        TextView toastTitleText=createTextView(params,toastTitle,14,toastTitleColorResource,0);
        contentLinear.addView(toastTitleText);
        // TextUtils.isEmpty treats null and zero length alike, so the message row is skipped in
        // both cases.
        if(!TextUtils.isEmpty(toastContent)){
            TextView toastContentText=createTextView(params, toastContent, 16,Color.BLACK,0);
            contentLinear.addView(toastContentText);
        }
        LinearLayout bottomLinear=createLinearLayout(params,LinearLayout.VERTICAL);
        //确认按钮
        TextView topButton=createTextView(params,topContent, 14, Color.WHITE, R.drawable.selector_pay_toast_confirm_button);
        // The dialog is dismissed before the listener runs. With no listener set, the button only
        // closes the dialog.
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
                if(positiveListener!=null){
                    positiveListener.onClick(view);
                }
            }
        });
        topButton.setPadding(padding*2,padding*2,padding*2,padding*2);
        bottomLinear.addView(topButton);
        // The cancel button exists only when the negative text is non-empty, so a listener set
        // through setNegativeButton(listener) alone has no button to fire from.
        if(!TextUtils.isEmpty(bottomContent)){
            TextView bottomText=createTextView(params,bottomContent, 14, Color.BLACK, R.drawable.selector_pay_toast_cancel_button);
            bottomText.setPadding(padding*2,padding*2,padding*2,padding*2);
            bottomText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog();
                    if(negativeListener!=null){
                        negativeListener.onClick(view);
                    }
                }
            });
            bottomLinear.addView(bottomText);
        }
        contentLinear.addView(bottomLinear);
    }

    private LinearLayout createLinearLayout(LinearLayout.LayoutParams params, int orientation) {
        LinearLayout layout=new LinearLayout(context);
        layout.setLayoutParams(params);
        layout.setOrientation(orientation);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    /**
     * textSize is in sp, because setTextSize(float) uses sp. resource is a color int. A background
     * of 0 keeps the default; any other value is used as a drawable resource id.
     */
    private TextView createTextView(LinearLayout.LayoutParams params,CharSequence text,float textSize,int resource,int background){
        TextView textView=new TextView(context);
        textView.setText(text);
        textView.setTextSize(textSize);
        textView.setTextColor(resource);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        if(background!=0){
            textView.setBackgroundResource(background);
        }
        return textView;
    }

    @Override
    protected void initLayout() {
        layoutResource=R.layout.choice_dialog;
    }

    @Override
    protected void dialogWindow(Window window) {
        window.setBackgroundDrawableResource(R.drawable.transparent_white);
    }

    /**
     * Sets the text and listener together and returns this for chaining, e.g. new
     * PayToastDialog(ctx).setPositiveButton("OK", l).
     */
    public PayToastDialog setNegativeButton(String text, View.OnClickListener onClickListener) {
        this.bottomContent=text;
        this.negativeListener=onClickListener;
        return this;
    }
    
    public PayToastDialog setPositiveButton(String text, View.OnClickListener onClickListener) {
        this.topContent=text;
        this.positiveListener=onClickListener;
        return this;
    }
    
    /**
     * Replaces only the listener and keeps the text set earlier.
     */
    public void setNegativeButton( View.OnClickListener onClickListener) {
        this.negativeListener=onClickListener;
    }
    
    public void setPositiveButton(View.OnClickListener onClickListener) {
        this.positiveListener=onClickListener;
    }

}
