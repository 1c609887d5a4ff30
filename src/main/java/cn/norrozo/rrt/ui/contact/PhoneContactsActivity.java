/*
 * Reads the device's phone contacts on a background thread and keeps distinct entries with a valid
 * number. It then asks the server which numbers belong to registered users and lists the result
 * with a name filter. getContacts builds phoneContactList and, if the list is non-empty, posts
 * GET_CONTACT_SUCCESS to the handler, which runs loadData on the main thread. loadData's response
 * marks matching contacts as added or addable, and fillData sorts the list and installs a new
 * PhoneContactAdapter. Each row shows an added label, an add button that opens the user's detail,
 * or an invite button that opens InvitePhoneContactActivity.
 */
package cn.norrozo.rrt.ui.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.AeduUser;
import cn.norrozo.rrt.data.bean.PhoneContact;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhoneContactsActivity extends BaseActivity {
    private ListView lv;
    private EditText nameEdit; //电话薄过滤条件。
    /**
     * Written by the background thread in getContacts and read later on the main thread. The
     * handler message is sent only after the list is fully built, which orders that handoff.
     */
    private List<PhoneContact> phoneContactList;
    /**
     * Stays null until fillData runs, which is why the text watcher checks it.
     */
    private PhoneContactAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.phone_contacts);
        setMyTitle("手机联系人");
        initComponents();
        getContacts(); //获取电话薄数据。
    }

    private void initComponents() {
        lv = (ListView) findViewById(R.id.lv_phonecontacts);
        nameEdit = (EditText) findViewById(R.id.name_edit);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before fillData has installed an adapter is not filtered.
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 得到手机通讯录联系人信息
     **/
    private void getContacts() {
        startLoading();
        // The query runs off the main thread. startLoading here is matched by cancelLoading in
        // fillData after the server lookup, or directly when no contact is kept or the query
        // throws.
        new Thread(new Runnable() {
            public void run() {
                Cursor cursor = null;
                try {
                    // Queries the Phone data table, which has one row per number, so a contact
                    // with several numbers yields several rows here.
                    cursor = getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,//联系人ID
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,//联系人名字
                                    ContactsContract.CommonDataKinds.Phone.NUMBER//电话号码
                            }, null, null, null);
                    // 遍历手机通讯录数据，并存入集合
                    phoneContactList = new ArrayList<PhoneContact>();
                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            PhoneContact p = new PhoneContact();
                            // 用户ID
                            @SuppressWarnings("unused")
                            String contactId = cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            //用户的电话号码
                            if (cursor.isNull(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))) continue;
                            // Strips hyphens and all whitespace before validation, so "123-456
                            // 7890" becomes "1234567890".
                            String phoneNumber = cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                    .replaceAll("-", "").replaceAll("\\s+", "");    // 去掉号码中的横杠和空白
                            if (!StringUtils.checkPhoneNo(phoneNumber))                    /* 排除手机联系人不符合规则的号码 */
                                continue;
                            p.setPhone(phoneNumber);   // 设置联系人信息的电话号码
                            // Every kept contact starts in the invite state; loadData may switch
                            // it to add or added.
                            p.setInvite();
                            //用户名
                            p.setName(cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                            // contains uses PhoneContact's equals, so which rows count as
                            // duplicates is decided by that class.
                            if (!phoneContactList.contains(p)) {        // 排除手机联系人的重复
                                phoneContactList.add(p);
                            }
                        }
                    }
                    if (cursor != null)
                        cursor.close();
                    // Only a non-empty list goes on to the server lookup. An empty one just hides
                    // loading and installs no adapter, so the filter stays inactive.
                    if (!phoneContactList.isEmpty()) {
                        handle.sendEmptyMessage(GET_CONTACT_SUCCESS);
                    } else
                        cancelLoading();
                } catch (Exception e) {
                    // On any exception, loading is hidden and no adapter is installed.
                    e.printStackTrace();
                    cancelLoading();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        }).start();
    }

    /**
     * Message code the background thread sends to hand the finished list to the main thread.
     */
    private final int GET_CONTACT_SUCCESS = 10;
    /**
     * Created as a field initializer while the activity is constructed on the main thread, so its
     * no-argument constructor binds it to the main looper, and loadData runs there.
     */
    Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_CONTACT_SUCCESS:
                    loadData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @SuppressWarnings("unchecked")
    private void loadData() {
        /* 利用电话号码，让后台判断出该电话号码注册了的爱的value用户。 */
        List<String> phones = new ArrayList<>();
        for (PhoneContact item : phoneContactList) phones.add(item.getPhone());
        Network.getNewApi().phoneUsers(StringUtils.joinByComma(phones)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<AeduResponse<List<AeduUser>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(AeduResponse<List<AeduUser>> r) {
                Echo.INSTANCE.api("phoneUsers:%s", r);
                if (r.succeed()) {
                    List<AeduUser> data = r.data;
                    for (AeduUser item : data) {
                        for (PhoneContact contact : phoneContactList) {
                            // Contact numbers are already free of hyphens and whitespace, so this
                            // compares them with item.phone exactly. A server number in any other
                            // format does not match, and that contact stays in the invite state.
                            if (contact.getPhone().trim().replaceAll("-", "").equals(item.phone)) {
                                contact.setUserId(item.userId);
                                contact.setUserName(item.userName);
                                if (item.isFollowed) {
                                    contact.setAdded();
                                } else {
                                    contact.setAdd();
                                }
                            }
                        }
                    }
                    fillData();
                } else {
                    fillData();
                }
            }

            @Override
            public void onError(Throwable e) {
                Echo.INSTANCE.api("phoneUsers:%s", e);
                onNetError(e);
                fillData();
            }
        });
    }

    /**
     * Sorts by PhoneContact's natural ordering, then builds a new adapter over the same list
     * object, so the adapter and phoneContactList share one list.
     */
    private void fillData() {
        Collections.sort(phoneContactList);
        adapter = new PhoneContactAdapter(PhoneContactsActivity.this, R.layout.phone_contacts_item, phoneContactList);
        lv.setAdapter(adapter);
        cancelLoading();
    }

    /**
     * 用于手机联系人列表的适配器
     **/
    public class PhoneContactAdapter extends ArrayAdapter<PhoneContact> implements Filterable {
        private Context context;
        private int mResource;
        /**
         * The list getView reads from; it is the list passed in, and publishResults clears and
         * refills it in place. Filtering therefore also changes phoneContactList and the list
         * ArrayAdapter counts.
         */
        private List<PhoneContact> mPhoneContacts;
        /**
         * Snapshot of the full list, taken on the first filtering, so every later filter searches
         * all contacts rather than the last result.
         */
        private List<PhoneContact> mStringFilterList;
        private LayoutInflater mInflater;
        private NameFilter mNameFilter;

        public PhoneContactAdapter(Context context, int resource, List<PhoneContact> objects) {
            super(context, resource, objects);
            this.context = context;
            mInflater = LayoutInflater.from(context);
            this.mResource = resource;
            mPhoneContacts = objects;
            // Creates the filter early; the snapshot is not taken until performFiltering first
            // runs.
            getFilter(); // Fill up the Filter
        }

        /**
         * Replaces the list getView reads from and redraws.
         */
        public void setList(List<PhoneContact> list) {
            this.mPhoneContacts = list;
            notifyDataSetChanged();
        }

        /**
         * Binds the name and attaches click listeners that capture this row's contact on every
         * bind, so recycled rows act on the contact they now show.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final PhoneContact phoneContact = mPhoneContacts.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(mResource, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
                holder.addedText = (TextView) convertView.findViewById(R.id.added_text);
                holder.addBtn = (Button) convertView.findViewById(R.id.add_btn);
                holder.inviteBtn = (Button) convertView.findViewById(R.id.invite_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(phoneContact.getName());
            holder.inviteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpToInvitePhoneContact(phoneContact.getName(), phoneContact.getPhone());
                }
            });

            holder.addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toUserDetail(phoneContact.getUserId());
                }
            });
            // States are checked in the order added, add, invite, and exactly one control is shown
            // for the first one that holds.
            if (phoneContact.isAdded()) {
                holder.addedText.setVisibility(View.VISIBLE);
                holder.addBtn.setVisibility(View.GONE);
                holder.inviteBtn.setVisibility(View.GONE);
            } else if (phoneContact.isAdd()) {
                holder.addedText.setVisibility(View.GONE);
                holder.addBtn.setVisibility(View.VISIBLE);
                holder.inviteBtn.setVisibility(View.GONE);
            } else if (phoneContact.isInvite()) {
                holder.addedText.setVisibility(View.GONE);
                holder.addBtn.setVisibility(View.GONE);
                holder.inviteBtn.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            if (mNameFilter == null) {
                mNameFilter = new NameFilter();
            }
            return mNameFilter;
        }

        private class NameFilter extends Filter {
            private static final String TAG = "NameFilter";

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                Filter.FilterResults results = new Filter.FilterResults();
                if (mStringFilterList == null) {
                    // The snapshot copies whatever mPhoneContacts holds the first time any filter
                    // runs.
                    mStringFilterList = new ArrayList<PhoneContact>(mPhoneContacts);
                }
                Log.d(TAG, "constraint: " + constraint);
                if (constraint == null || constraint.length() == 0) {
                    List<PhoneContact> list = new ArrayList<>();
                    list.addAll(mStringFilterList);
                    results.values = list;
                    results.count = list.size();
                } else {
                    String filterString = constraint.toString().toLowerCase();
                    List<PhoneContact> values = new ArrayList<>();
                    for (PhoneContact phoneContact : mStringFilterList) {
                        if (phoneContact.getName().toLowerCase().contains(filterString)) {
                            values.add(phoneContact);
                        }
                    }
                    results.values = values;
                    results.count = values.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                mPhoneContacts.clear();
                mPhoneContacts.addAll((ArrayList<PhoneContact>) results.values);
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        private class ViewHolder {
            TextView nameText = null;
            TextView addedText = null;
            Button inviteBtn = null;
            Button addBtn = null;
        }

        /**
         * Passes the contact's name and phone under the extras "name" and "phone".
         */
        private void jumpToInvitePhoneContact(String name, String phone) {
            Intent intent = new Intent(getContext(), InvitePhoneContactActivity.class);
            intent.putExtra("name", name);
            intent.putExtra("phone", phone);
            getContext().startActivity(intent);
        }
    }
}
