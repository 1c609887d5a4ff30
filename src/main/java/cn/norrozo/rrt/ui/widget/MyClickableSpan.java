/*
 * Draws a run of text in the comment text color with no underline. On a tap it marks the host
 * TextView as not clickable and opens the personal detail screen through ViewTool, passing the
 * stored praise user's name, id and picture URL.
 */
package cn.norrozo.rrt.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.PraiseUsers;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

public class MyClickableSpan extends ClickableSpan {
    private PraiseUsers contactModel = null;
    private Context activity;
    private TextView textView;

    public MyClickableSpan(Context activity, PraiseUsers contactModel, TextView textView) {
        this.activity = activity;
        this.contactModel = contactModel;
        this.textView = textView;
    }


    @Override
    public void onClick(View widget) {
        // This clears the host view's clickable flag before navigating, and nothing in this class
        // sets it back.
        this.textView.setClickable(false);
        toUser();
    }

    private void toUser() {
        // UserId is passed as a string by joining it with an empty string.
        ViewTool.jump2PersonalDetailData(activity, contactModel.UserName, contactModel.UserId + "", contactModel.PictureUrl);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        int color = activity.getResources().getColor(R.color.topic_comment_text_color_normal);
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
