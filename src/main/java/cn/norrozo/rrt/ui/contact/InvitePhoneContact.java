/*
 * Shows one phone contact, passed in through the launching intent's "name" and "phone" extras, and
 * lets the user invite them by text message. Pressing the send button builds an invitation that
 * starts with the current user's username. It then hands that text to the system messaging app,
 * prefilled for that number, and the activity itself sends nothing.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.v1.ui.R;

/**
 * 邀请通讯录联系人
 */
public class InvitePhoneContact extends BaseUMActivity {

    private MyTitler myTitler;
    private TextView nameText;
    private TextView phoneText;
    private Button sendInviteBtn;

    @Override
    protected void onCreate() {
        setContentView(R.layout.invite_phone_contact);
        initComponents();
    }

    private void initTitle() {
        myTitler = (MyTitler) findViewById(R.id.invite_phone_contact_title);
        myTitler.setTextViewText("邀请手机联系人");
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initComponents() {
        initTitle();
        Intent intent = getIntent();
        nameText = (TextView) findViewById(R.id.name_text);
        // The extras are read once here, and the click listener captures phone, so the message
        // always goes to the number the activity was started with.
        final String name = intent.getStringExtra("name");
        nameText.setText(name);
        phoneText = (TextView) findViewById(R.id.phone_text);
        final String phone = intent.getStringExtra("phone");
        phoneText.setText("手机号码：" + phone);

        sendInviteBtn = (Button) findViewById(R.id.send_invite_btn);
        sendInviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is looked up when the button is pressed, not when the screen is
                // built.
                String fullname = MyApplication.getInstance().getCurrentUser().getUsername();
                String msg = fullname + "邀请你加入智慧云人人通，同学们都在这里，你也来玩吧。下载地址：download.example,记得加我好友哦!";
                doSendSMSTo(phone, msg);
            }
        });
    }

    private void doSendSMSTo(String phoneNumber, String message) {
        // A number that PhoneNumberUtils does not accept as a global phone number is ignored
        // silently, so the button then does nothing.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            // ACTION_SENDTO with an smsto: URI opens a messaging app with the recipient filled in,
            // and the "sms_body" extra prefills the text, which leaves sending to the user.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
            intent.putExtra("sms_body", message);
            startActivity(intent);
        }
    }
}
