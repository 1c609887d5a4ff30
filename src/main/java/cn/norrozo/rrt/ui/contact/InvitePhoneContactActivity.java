/*
 * Shows a phone contact's name and number from the "name" and "phone" intent extras and, when the
 * button is tapped, opens the device's SMS composer with an invitation signed with the current
 * user's name. onCreate sets the layout before initComponents looks up the views.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.v1.ui.R;

public class InvitePhoneContactActivity extends BaseActivity {

    private TextView nameText;
    private TextView phoneText;
    private Button sendInviteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.invite_phone_contact);
        initComponents();
    }

    private void initTitle() {
        setMyTitle("邀请手机联系人");
    }

    private void initComponents() {
        initTitle();
        Intent intent = getIntent();
        nameText = (TextView) findViewById(R.id.name_text);
        String name = intent.getStringExtra("name");
        nameText.setText(name);
        phoneText = (TextView) findViewById(R.id.phone_text);
        // Final so the click listener can capture the same number that is displayed.
        final String phone = intent.getStringExtra("phone");
        phoneText.setText("手机号码："
                + phone);
        sendInviteBtn = (Button) findViewById(R.id.send_invite_btn);
        sendInviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read at tap time, so the message uses the name current when the user
                // presses the button.
                String myName = UserManager.INSTANCE.getMyName();
                String message = myName + "邀请你加入智慧云人人通，同学们都在这里，你也来玩吧。下载地址：download.example,记得加我好友哦!";

                doSendSMSTo(phone, message);
            }
        });
    }

    private void doSendSMSTo(String phoneNumber, String message) {
        // Only numbers that PhoneNumberUtils.isGlobalPhoneNumber accepts open the composer; any
        // other input does nothing and shows no message.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            // The smsto URI and sms_body extra only fill in the composer; the user still sends the
            // text from the SMS app.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"
                    + phoneNumber));
            intent.putExtra("sms_body", message);
            startActivity(intent);
        }
    }

}
