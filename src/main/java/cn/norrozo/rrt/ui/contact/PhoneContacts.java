/*
 * Reads the phone's contacts on a background thread and keeps one normalized 11-digit number per
 * contact. It then sends all the numbers to the server to learn which ones belong to registered
 * users. The worker thread hands control to the main thread through the handle Handler, which
 * calls GetUserBindingPhone. That request's callback fills in user id, name, avatar and follow
 * state through parseMsg, sorts the list and only then creates the adapter. Typing in the name box
 * filters the adapter, which has no effect until that adapter exists.
 */
package cn.norrozo.rrt.ui.contact;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.adapter.PhoneContactAdapter;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.PhoneContact;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.BaseUMActivity;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.widget.MyTitler;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.CustomEnums;
import cn.norrozo.v1.ui.R;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机通讯录联系人
 */
public class PhoneContacts extends BaseUMActivity {

    private MyTitler myTitler;
    private EditText nameEdit;
    private ListView lv;
    /**
     * This list is filled by the worker thread and read on the main thread only after the success
     * message has been posted.
     */
    private List<PhoneContact> phoneContactList;
    private PhoneContactAdapter adapter;
    private String tips;
    /**
     * The worker posts this message code only when at least one contact has been kept.
     */
    private final int GET_CONTACT_SUCCESS = 10;

    @Override
    protected void onRestart() {
        super.onRestart();
        myTitler.setImageResource(((MyApplication) getApplication()).getTitleBackground());
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.phone_contacts);
        initComponents();
        getContacts();
    }

    private void initComponents() {
        myTitler = (MyTitler) findViewById(R.id.mytitler_phonecontacts);
        myTitler.setTextViewText(getResources().getString(R.string.phone_contacts));
        myTitler.setOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv = (ListView) findViewById(R.id.lv_phonecontacts);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //根据输入的内容过滤联系人
                if (adapter != null) {
                    // Filtering is skipped while adapter is null, which is the case until the
                    // server reply has been handled.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void getContacts() {
        // The dialog is shown here on the main thread, but it can be cancelled from the worker
        // thread on the empty and error paths.
        RoundDialog.showRoundProcessDialog(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor phone = null;
                try {
                    //  展示联系人姓名 ，联系人 id ，联系人电话号码
                    phone = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER},
                            null,
                            null,
                            null);
                    phoneContactList = new ArrayList<PhoneContact>();
                    // Holds the id of the most recently kept contact and starts empty, so the
                    // first row is never skipped as a duplicate.
                    String contactId = "";
                    if (phone == null || phone.getCount() == 0) {
                        RoundDialog.cancelRoundDialog();
                    } else {
                        while (phone.moveToNext()) {
                            PhoneContact phoneContact = new PhoneContact();
                            String contactId_temp = phone.getString(phone
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            // Deduplication compares each row only with the last kept contact, so
                            // extra numbers are dropped only when a contact's rows are adjacent.
                            boolean equals = contactId.equals(contactId_temp);
                            if (!equals) {
                                //去重联系方式，删除相同的联系人
                                String phoneNumber = phone.getString(phone
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                // Non-digits are removed first. Numbers under 11 characters are
                                // dropped, and longer ones keep
                                // their last 11. For example, "+8613812345678" becomes
                                // "13812345678".
                                phoneNumber = phoneNumber.replaceAll("[^0-9]", "");
                                if (phoneNumber.length() >= 11) {
                                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
                                    phoneContact.setPhone(phoneNumber);
                                    // contactId is updated only once a number is accepted, so when
                                    // a contact's first number is too short, that contact's next
                                    // row still gets a chance.
                                    contactId = contactId_temp;
                                    phoneContact.setName(phone.getString(phone
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                                    phoneContactList.add(phoneContact);
                                }
                            }
                        }
                    }
                    if (phone != null) {
                        phone.close();
                    }
                    // If rows exist but none are kept, no message is sent either and the dialog is closed.
                    if (!phoneContactList.isEmpty()) {
                        handle.sendEmptyMessage(GET_CONTACT_SUCCESS);
                    } else {
                        RoundDialog.cancelRoundDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    RoundDialog.cancelRoundDialog();
                    if (phone != null) {
                        phone.close();
                    }
                } finally {
                    if (phone != null) {
                        phone.close();
                    }
                }
            }
        }).start();
    }

    /**
     * The Handler is created along with the activity on the main thread, so handleMessage runs
     * there and can start the request and later touch views.
     */
    Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_CONTACT_SUCCESS) {
                GetUserBindingPhone();
            }
            super.handleMessage(msg);
        }
    };

    private void parseMsg(JSONObject msg) throws JSONException {
        // Each returned entry is matched against every local contact, so several contacts with the
        // same number all receive the same user data.
        JSONArray list = msg.getJSONArray("list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject listObject = list.getJSONObject(i);
            //补充用户信息和状态
            for (PhoneContact phoneContact : phoneContactList) {
                // The local phone is trimmed, but the server's Phone value is compared exactly as
                // it is.
                if (phoneContact.getPhone().trim().equals(listObject.getString("Phone"))) {
                    String userId = "" + listObject.getLong("UserId");
                    phoneContact.setUserId(userId);
                    phoneContact.setUserName(listObject.getString("UserName"));
                    // The avatar URL is built from the head prefix, the user id and ".jpg".
                    phoneContact.setAvatarImgUrl(UrlConst.Prefix_Head + userId + ".jpg");
                    // 查看和通讯录中是否关注
                    boolean isFollowed = listObject.getBoolean("IsFollowed");
                    if (isFollowed) {
                        phoneContact.setState(CustomEnums.PhoneContactState.ADDED);
                    } else {
                        phoneContact.setState(CustomEnums.PhoneContactState.ADD);
                    }
                }
            }
        }
    }

    /**
     * 将获取的电话号码信息传到后台 看电话是否绑定的有智慧云用户
     */
    private void GetUserBindingPhone() {
        String url = UrlConst.POST_USER_BINDING_PHONE;
        HttpRequest httpRequest = new HttpRequest(this);
        httpRequest.setShowMessage(false);
        int size = phoneContactList.size();
        String phones = "";
        // 将得到的手机联系人list转化成字符串，用逗号分开
        for (int i = 0; i < size; i++) {
            // Each number is quoted and the numbers are comma-joined; for example, two contacts
            // give '13812345678','13987654321'. The list is never empty here because the request
            // is only started after at least one contact was kept.
            if (i != size - 1) {
                phones += "'" + phoneContactList.get(i).getPhone() + "',";
            } else {
                phones += "'" + phoneContactList.get(i).getPhone() + "'";
            }
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("token", MyApplication.getInstance().getCurrentUser().getToken());
        params.addBodyParameter("phones", phones);
        httpRequest.post(url, params, new RequestResultCallBack() {
            @Override
            public void onResult(int flag, Object obj) {
                try {
                    // The reply is parsed as a JSON string; any st other than 0 leaves every
                    // contact without server data.
                    JSONObject object = new JSONObject((String) obj);
                    int st = object.getInt("st");
                    if (st == 0) {
                        JSONObject msg = object.getJSONObject("msg");
                        parseMsg(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //给手机联系人排序
                Collections.sort(phoneContactList);
                adapter = new PhoneContactAdapter(PhoneContacts.this, R.layout.phone_contacts_item, phoneContactList);
                lv.setAdapter(adapter);
                RoundDialog.cancelRoundDialog();
            }
        });

    }
}
