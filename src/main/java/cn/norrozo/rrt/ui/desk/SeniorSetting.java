/*
 * Lets the user switch two options, "send teacher" and "receive name", and returns them to the
 * caller. The starting values come from boolean intent extras. Each tap flips a flag and restyles
 * its row with a colour and a check drawable. Leaving through the title bar or the back key
 * returns both flags as RESULT_OK with the same keys.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

public class SeniorSetting extends BaseUMActivity {
    /**
     * These keys are used both for the incoming extras and for the returned result.
     */
    public static final String PARAMS_SEND_TEACHER = "send_teacher";
    public static final String PARAMS_RECEIVE_NAME = "receive_name";
    TextView sendTeacher;
    TextView receiveName;
    MyTitler myTitler;
    private boolean isSendTeacher;
    private boolean isReceiveName;
    /**
     * Both colours are resolved once in init and reused on every toggle.
     */
    private int textColorPress;
    private int textColorNormal;

    @Override
    protected void onCreate() {
        setContentView(R.layout.senior_setting);
        // init must run before initView because initView draws the rows from the flags and colours
        // set in init.
        init();
        initView();
    }

    private void init() {
        Intent intent = getIntent();
        isSendTeacher = intent.getBooleanExtra(PARAMS_SEND_TEACHER, false);
        isReceiveName = intent.getBooleanExtra(PARAMS_RECEIVE_NAME, false);

        textColorPress = getResources().getColor(R.color.light_green);
        textColorNormal = getResources().getColor(R.color.shallow_black);
    }

    private void initView() {
        sendTeacher = (TextView) findViewById(R.id.send_teacher_check);
        receiveName = (TextView) findViewById(R.id.receive_name_check);

        changeTextView(sendTeacher, isSendTeacher);
        changeTextView(receiveName, isReceiveName);

        myTitler = (MyTitler) findViewById(R.id.senior_setting_title);
        myTitler.setTextViewText("高级设置");

        initListener();
    }

    private void initListener() {
        // The activity itself is the click listener, so taps reach the onClick override below.
        sendTeacher.setOnClickListener(this);
        receiveName.setOnClickListener(this);
        // The title bar click sets the result before finishing, so the caller receives the current
        // flags.
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set only on the first back-key event; super then handles the key as usual.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            setResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The result is always RESULT_OK, even when nothing was changed.
     */
    private void setResult() {
        Intent intent = new Intent();
        intent.putExtra(PARAMS_SEND_TEACHER, isSendTeacher);
        intent.putExtra(PARAMS_RECEIVE_NAME, isReceiveName);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.send_teacher_check) {
            isSendTeacher = !isSendTeacher;
            changeTextView(sendTeacher, isSendTeacher);
        } else if (id == R.id.receive_name_check) {
            isReceiveName = !isReceiveName;
            changeTextView(receiveName, isReceiveName);

        }
    }

    /**
     * Selected rows get the light green colour with the checked drawable, and others get the
     * normal colour with the unchecked one.
     */
    private void changeTextView(TextView textView, boolean isSelected) {
        if (isSelected) {
            ViewTool.setTextColorDrawable(textView, textColorPress, R.drawable.check_yes);
        } else {
            ViewTool.setTextColorDrawable(textView, textColorNormal, R.drawable.check_un);
        }
    }

}
