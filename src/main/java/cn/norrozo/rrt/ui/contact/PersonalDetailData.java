/*
 * Shows a contact's detail page built from a ContactModel passed as the "model" extra, with an
 * optional list "position" extra. The name and head image come from the model straight away, and
 * getPersonalData then asks ContactFunction for the full profile. If the profile loads and says
 * the user is followed, the page offers chat, call and "more" actions. Every other outcome falls
 * back to addMail, which turns the main button into an add-friend action. Leaving by the back key
 * or the title's back action sets result 10. A child screen that returns result code 10 finishes
 * this page too, passing the position back so the caller can find the row.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.ChatIntentModel;
import cn.norrozo.rrt.data.bean.UserInfoModel;
import cn.norrozo.rrt.data.business.ContactFunction;
import cn.norrozo.rrt.data.db.RecentContactsHelper;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.auth.QRCode;
import cn.norrozo.rrt.ui.im.ChatMain;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.dialog.LoadingDialog;
import cn.norrozo.rrt.utils.QRCodeFactory;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.BitmapUtils;

public class PersonalDetailData extends BaseUMActivity {
    private TextView area, school;
    private ImageView head, more;
    private ImageView personal_QRCode_img;
    private ContactModel friendModel;
    private MyTitler myTitler;
    private String token;
    private Button callPhoneNumber;
    private Button sendMsgOrAddFriends;
    private BitmapUtils bitmapUtils;
    private String telPhoneNumber;
    private TextView userName;
    /**
     * -1 means no position was passed; the value is only handed back to the caller from
     * onActivityResult.
     */
    private int position = -1;

    /**
     * These extra keys are shared with callers, and "model" is used again when launching ChatMain.
     */
    public static final String INTENT_PARAMS_MODEL = "model";
    public static final String INTENT_PARAMS_POSITION = "position";

    protected void onRestart() {
        super.onRestart();
        myTitler.setImageResource(((MyApplication) getApplication()).getTitleBackground());
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.activity_personaldetaildata);
        // init must run first, because initView reads friendModel for the name and initData needs
        // both friendModel and the views.
        init();
        initView();
        initData();
    }

    private void init() {
        // The BitmapUtils is created once and set to show the default head when an image fails to
        // load.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(this);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_head);
        }
        Intent intent = getIntent();
        friendModel = (ContactModel) intent.getSerializableExtra(INTENT_PARAMS_MODEL);
        // Prefixing with "" turns a null token into the text "null" rather than a null reference.
        token = "" + ((MyApplication) getApplication()).getCurrentUser().getToken();
        position = intent.getIntExtra(INTENT_PARAMS_POSITION, -1);
    }

    private void initData() {
        getHeadImage();
        getPersonalData();
    }

    private void getPersonalData() {
        final LoadingDialog dialog = new LoadingDialog(this);
        dialog.showDialog();
        ContactFunction contactFunction = new ContactFunction(this);
        contactFunction.getPersonalData(token, String.valueOf(friendModel.userId), new RequestResultCallBack() {
            @Override
            public void onResult(int cmd, Object obj) {
                dialog.dismissDialog();
                // A null result, a nonzero st and a count of zero all lead to the same add-friend
                // button as a contact who is not followed.
                if (obj != null) {
                    UserInfoModel.UserInfoResult userInfoResult = (UserInfoModel.UserInfoResult) obj;
                    if (userInfoResult.st == 0) {
                        if (userInfoResult.msg.count > 0) {
                            UserInfoModel userInfoModel = userInfoResult.msg.list;
                            showUserInfo(userInfoModel);
                        } else {
                            addMail();
                        }
                    } else {
                        addMail();
                    }
                } else {
                    addMail();
                }
            }
        });
    }

    private void showUserInfo(final UserInfoModel userInfoModel) {
        // Area and school are filled for every loaded profile, and the rest depends on IsFollowed.
        area.setText(userInfoModel.NowAreaCode);
        school.setText(userInfoModel.School);
        if (userInfoModel.IsFollowed) {
            more.setVisibility(View.VISIBLE);
            // A mobile number counts only if it is non-empty and is not the literal text "null" or
            // "NULL"; only then is it stored for the dial button.
            if (!TextUtils.isEmpty(userInfoModel.AccountMobile) && !"null".equals(userInfoModel.AccountMobile)
                    && !"NULL".equals(userInfoModel.AccountMobile)) {
                telPhoneNumber = userInfoModel.AccountMobile;
                callPhoneNumber.setVisibility(View.VISIBLE);
            } else {
                callPhoneNumber.setVisibility(View.GONE);
            }
            sendMsgOrAddFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unread messages from this contact are marked in the recent-contacts store
                    // before the chat opens; when there are none, the store is not touched.
                    if (friendModel.unReadNum > 0) {
                        RecentContactsHelper.getInstance().updateChatState(
                                "" + MyApplication.getInstance().getCurrentUser().getId(), "" + friendModel.userId);
                    }
                    Intent intent = new Intent(PersonalDetailData.this, ChatMain.class);
                    ChatIntentModel chatIntentModel = new ChatIntentModel();
                    // The chat is opened as message type 0 with the contact's id, name, picture
                    // and unread count, passed under the same "model" key.
                    chatIntentModel.messageType = 0;
                    chatIntentModel.unReadNumber = friendModel.unReadNum;
                    chatIntentModel.id = friendModel.userId;
                    chatIntentModel.name = friendModel.userName;
                    chatIntentModel.PictureUrl = friendModel.newUserFace;
                    intent.putExtra(INTENT_PARAMS_MODEL, chatIntentModel);
                    startActivity(intent);
                }
            });
        } else {
            addMail();
        }
    }

    /**
     * 添加好友
     */
    private void addMail() {
        // Hiding the "more" and call actions leaves adding the contact as the only action on the
        // page.
        more.setVisibility(View.GONE);
        callPhoneNumber.setVisibility(View.GONE);
        sendMsgOrAddFriends.setText(getResources().getString(R.string.add_contacts));
        sendMsgOrAddFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(PersonalDetailData.this, SendChecking.class);
                // SendChecking receives the contact id and the type "AddFriends", and is started
                // with request code 31.
                intent.putExtra("object_id", friendModel.userId);
                intent.putExtra("Type", "AddFriends");
                startActivityForResult(intent, 31);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so result 10 from either SendChecking or
        // SetDataActivity, both started with code 31, closes this page as well.
        switch (resultCode) {
            case 10:
                Intent intent = new Intent();
                // The caller gets back the position it passed in, or -1 if it passed none.
                intent.putExtra(INTENT_PARAMS_POSITION, position);
                setResult(10, intent);
                finish();
                break;

            default:
                break;
        }
    }

    private void initView() {
        myTitler = (MyTitler) findViewById(R.id.mytitler_personaldetaildata);
        myTitler.setTextViewText(getResources().getString(R.string.detail));
        myTitler.setOnclickListener(onClickBack);
        userName = (TextView) findViewById(R.id.tv_username_personaldetaildata);
        userName.setText(friendModel.userName);
        area = (TextView) findViewById(R.id.tv_area_personaldetaildata);
        school = (TextView) findViewById(R.id.tv_school_personaldetaildata);
        head = (ImageView) findViewById(R.id.img_head_personaldetaildata);
        personal_QRCode_img = (ImageView) findViewById(R.id.img_two_dimension_code_personaldetaildata);
        sendMsgOrAddFriends = (Button) findViewById(R.id.btn_sendmsg_or_addfriend);
        callPhoneNumber = (Button) findViewById(R.id.call_me_button);
        callPhoneNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // telPhoneNumber is set only in showUserInfo, and the button is visible only after
                // that. ACTION_DIAL opens the dialer with the number filled in but does not place
                // the call.
                Uri uri = Uri.parse("tel:" + telPhoneNumber);
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
            }
        });
        more = (ImageView) findViewById(R.id.btn_more_personaldetaildata);
        more.setOnClickListener(moreListener);
        personal_QRCode_img.setOnClickListener(personalListener);
    }

    private View.OnClickListener onClickBack = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // This returns 10 without any data, unlike the result passed on from onActivityResult,
            // which carries the position.
            setResult(10);
            finish();
        }
    };
    private View.OnClickListener personalListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PersonalDetailData.this, QRCode.class);
            // The QR code encodes the contact's userId as text, with the app icon bitmap also
            // given to the factory, and the result goes to QRCode in the "bitmap" extra.
            intent.putExtra("bitmap", QRCodeFactory.createCode(String.valueOf(friendModel.userId),
                    ((BitmapDrawable) getResources().getDrawable(R.drawable.icon)).getBitmap()));
            startActivity(intent);
        }

    };
    private View.OnClickListener moreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The "more" button is only visible for followed contacts, so this screen is reachable
            // only after a successful profile load.
            Class clazz = SetDataActivity.class; // 通讯录详细页 点击“更多”进入
            Intent intent = new Intent(PersonalDetailData.this, clazz);
            intent.putExtra("object_name", friendModel.userName);
            intent.putExtra("object_id", friendModel.userId);
            startActivityForResult(intent, 31);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets result 10 and finishes. false is returned for every key, and the
        // superclass handler is never called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(10);
            finish();
        }
        return false;
    }

    private void getHeadImage() {
        // No image request is made when the model has no face URL, which leaves the layout's own
        // image in place.
        if (!TextUtils.isEmpty(friendModel.newUserFace)) {
            bitmapUtils.display(head, friendModel.newUserFace);
        }
    }
}
