/*
 * A single-field profile editor that receives the starting text, a tip, a title, a field type
 * ("request") and length limits as intent extras. The "确定" action in the title bar trims the
 * input, checks it against the rule for that field type, and returns it as the "text" result extra
 * with RESULT_OK. On failure it shows a toast and keeps the screen open.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

public class EditUserInfomationActivity extends BaseActivity {
    private int requestCode;
    private String originText;
    public static final String TIP = "tip";
    public static final String TITLE = "title";
    private static final int minCountDefault = 0;
    /**
     * Used when the caller passes no "max" extra. Together with minCountDefault, it gives a
     * 0-to-10 character limit.
     */
    private static final int maxCountDefault = 10;
    private int minCount;
    private int maxCount;

    @BindView(R.id.txt_pde_ts)
    TextView inputNotice;
    @BindView(R.id.et_pde)
    EditText  input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addScreenStat("修改资料_编辑资料");
        needLogin = true;
        Intent intent = getIntent();
        minCount = intent.getIntExtra("min", minCountDefault);
        maxCount = intent.getIntExtra("max", maxCountDefault);
        requestCode = intent.getIntExtra("request", 0);
        originText = intent.getStringExtra("text");
        String tip = intent.getStringExtra(TIP);
        String titleText = intent.getStringExtra(TITLE);
        setContentView(R.layout.edit_user_infomation);
        // Must come after setContentView, or the bound views would not be found.
        ButterKnife.bind(activity);
        setMyTitle(titleText, "确定", () -> updateInfo());
        setChildBody();
        inputNotice.setText(tip);
        input.setText(originText);
    }

    private void updateInfo() {
        String text = input.getText().toString().trim();
        if (checkInput(text)) {
            Intent data = new Intent();
            data.putExtra("text", text);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private boolean checkInput(String text) {
        boolean success = false;
        String tip = "";
        // Text equal to the original is always rejected, before any type rule. For a mail field,
        // clearing an existing address is allowed, because empty text differs from it.
        if (TextUtils.equals(text, originText)) {
            tip = "内容未修改！";
            success = false;
        } else if (requestCode == RequestCode.Profile_Introduction) {
            // Example with the defaults: an 11-character introduction fails and shows
            // "请输入0到10个字！". Up to 10 characters pass.
            tip = StringUtils.formatChina("请输入%d到%d个字！", minCount, maxCount);
            success = text.length() >= minCount && text.length() <= maxCount;
        } else if (requestCode == RequestCode.Profile_Mail) {
            tip = "请输入正确的邮箱地址！";
            // An empty address is accepted, so the user can clear the field.
            if (TextUtils.isEmpty(text) || StringUtils.matcherEmail(text)) {
                success = true;
            }
        } else if (requestCode == RequestCode.Profile_QQ) {
            tip = "请输入正确的QQ号码！";
            success = StringUtils.isDigits(text);
        } else if (requestCode == RequestCode.Profile_Address) {
            // Any changed address is accepted. No tip is set because this branch never fails.
            success = true;
        } else if (requestCode == RequestCode.Profile_Birth) {
            tip = "请输入正确的年月日";
            // Only the digit shape yyyy-mm-dd is checked. Month and day ranges are not.
            success = text.matches("\\d{4}-\\d{2}-\\d{2}");
        }
        // A request code matched by none of the branches leaves success false, so it is rejected
        // with an empty tip.
        if (!success) {
            toast(tip);
        }
        return success;
    }

}
