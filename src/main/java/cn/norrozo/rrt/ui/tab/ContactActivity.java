/*
 * Shows the signed-in user's contact list: two fixed entries for new friend requests and for
 * groups, then contacts sorted by pinyin. Each letter block starts with a letter header, and a
 * side bar jumps to a letter. Contacts are read from the local database on the first resume and
 * read again after each pull-down refresh, which first loads contacts from the web through
 * ContactManager. Each resume also fetches friend requests, and the shared hasNewFriend flag sets
 * the unread mark on the new-friend entry both when the list is rebuilt and when that fetch
 * finishes. A contact row opens the user detail screen, and a positive contact id returned from it
 * removes that contact's row.
 */
package cn.norrozo.rrt.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.NewFriend;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.green.Contact;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.contact.ContactGroupActivity;
import cn.norrozo.rrt.ui.contact.NewFriendsActivity;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.im.SideBar;
import cn.norrozo.rrt.ui.manager.ContactManager;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactActivity extends BaseActivity {
    private ContactListAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * True when the last friend-request fetch found at least one new request; read by fillData and
     * by the adapter's hasNewFriend.
     */
    private boolean hasNewFriend;
    /**
     * Set in onCreate and cleared on the first onResume, so the database is read once on creation
     * and not on every return to the screen.
     */
    private boolean justCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        justCreate = true;
        needLogin = true;
        setContentView(R.layout.activity_contact);
        setChildBody();
        addScreenStat("联系人");
        setMyTitle("联系人");

        SideBar sideBar = (SideBar) findViewById(R.id.sideBar_contact);
        sideBar.setTextView(findViewById(R.id.view_sidebar_contact));
        sideBar.setOnTouchingLetterChangedListener(str -> {
            if (adapter != null) {
                // -1 means no row starts with the touched letter, and the list stays where it is.
                int position = adapter.getPositionForSection(str.charAt(0));
                if (position != -1) {
                    listView.getRefreshableView().setSelection(position + 1);
                }
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.contact_list);
        listView.getRefreshableView().setDivider(null);
        adapter = new ContactListAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        listView.setPullLoadEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                retrieveContactsWeb();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.doPullRefreshing(true, 100);
        // Shows the two fixed entries right away, before any contacts are loaded.
        fillData(new ArrayList<>());
    }

    /**
     * Fetches friend logs and sets hasNewFriend to true as soon as any entry is new, otherwise
     * false. A failed response goes to tokenExpired and leaves the flag false. In both cases the
     * adapter then copies the flag onto the new-friend row.
     */
    public void loadFriendRequest() {
        Network.getNewApi().friendLogs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<NewFriend>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<NewFriend>> resp) {
                        Echo.INSTANCE.api("friend logs: " + resp.toString());
                        // Reset first so that a response with no new entries, or a failed one,
                        // clears an earlier unread mark.
                        hasNewFriend = false;
                        if (resp.succeed()) {
                            for (NewFriend item : resp.data) {
                                if (item.isNew()) {
                                    hasNewFriend = true;
                                    break;
                                }
                            }
                        } else {
                            tokenExpired(resp);
                        }
                        if (adapter != null) {
                            adapter.hasNewFriend();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    /**
     * When the web load reports back, on the UI thread the pull-down indicator is closed and the
     * list is rebuilt from the database, not from the web result.
     */
    private void retrieveContactsWeb() {
        ContactManager.loadFromWeb((result) -> {
            runOnUiThread(() -> {
                if (null != listView) {
                    listView.onPullDownRefreshComplete();
                }
                loadContactsFromDB();
            });
        });
    }


    /**
     * Wraps each stored Contact in a ContactModel and passes the list, which may be empty, to
     * fillData.
     */
    private void loadContactsFromDB() {
        DBManager.queryContacts((contacts) -> {
            List<ContactModel> models = new ArrayList<>();
            if (!contacts.isEmpty()) {
                for (Contact entity : contacts) {
                    models.add(new ContactModel(entity));
                }
            }
            fillData(models);
        });
    }

    /**
     * Builds the full row list: the new-friend entry with the current hasNewFriend mark, then the
     * group entry that ends the fixed block, then the contacts sorted in place by pinyin.
     * lastInBlock hides a row's divider and is set on the row before each first-seen capital and
     * on the last row. For contacts with pinyin an, bo, bu, the rows are new-friend, group, an,
     * bo, bu; A first appears at index 2 and marks group, B appears at index 3 and marks an, and
     * bu is marked as the last row.
     */
    private void fillData(List<ContactModel> list) {
        List<ContactModel> models = new ArrayList<>();
        ContactModel modelA = new ContactModel("新的朋友");
        modelA.setNewFriend();
        modelA.unread = hasNewFriend;
        models.add(modelA);
        ContactModel modelB = new ContactModel("我的群组");
        modelB.setGroup();
        modelB.lastInBlock = true;
        models.add(modelB);
        Collections.sort(list, ContactModel::compareByPinyin);
        // With no contacts only the two fixed entries remain, and the group entry already closes
        // the block.
        if (list.size() > 0) {
            models.addAll(list);
            List<String> captials = new ArrayList<>();
            for (ContactModel item : models) {
                if (!TextUtils.isEmpty(item.pinYin)) {
                    // Only the first character of the uppercased pinyin counts, so bo and bu share
                    // the B block.
                    String first = item.pinYin.toUpperCase().substring(0, 1);
                    if (!captials.contains(first)) {
                        captials.add(first);
                        int index = models.indexOf(item);
                        if (index > 0) {
                            ContactModel im = models.get(index - 1);
                            if (null != im) {
                                im.lastInBlock = true;
                            }
                        }
                    }
                }
            }
            ContactModel lastItem = models.get(models.size() - 1);
            lastItem.lastInBlock = true;
        }
        adapter.setList(models);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFriendRequest();

        // Later resumes skip the database read; after that the list changes only through a
        // pull-down refresh or a removal.
        if (justCreate) {
            justCreate = false;
            // just load contacts from local DB.
            loadContactsFromDB();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RequestCode.User_Detail == requestCode) {
            if (resultCode == RESULT_OK && null != data) {
                // A missing id defaults to 0 and removes nothing.
                Long contactId = data.getLongExtra("data", 0);
                if (contactId > 0) {
                    // The model carries only the userId, so which row is removed depends on how
                    // ContactModel defines equality.
                    ContactModel model = new ContactModel();
                    model.userId = String.valueOf(contactId);
                    adapter.remove(model);
                }
            }
        }
    }

    private class ContactListAdapter extends AeduAdapter<ContactModel> {
        boolean isTeacher;

        public ContactListAdapter() {
            super(activity);
            UserModel user = UserManager.INSTANCE.getSignedInUser();
            isTeacher = user.isTeacher() || user.isLeader();
        }


        /**
         * Shows the letter header on the first row and on any row whose first letter differs from
         * the previous row's; an empty first letter is shown as #.
         */
        private void setHeader(int position, TextView catalogue) {
            String catalog = getList().get(position).getFirstLetter();
            catalog = (TextUtils.isEmpty(catalog) ? "#" : catalog).substring(0, 1);
            if (position == 0) {
                catalogue.setVisibility(View.VISIBLE);
                catalogue.setText(catalog);
            } else {
                catalog = catalog.subSequence(0, 1).toString();
                ContactModel im = getList().get(position - 1);
                if (im.getFirstLetter().equals(catalog)) {
                    catalogue.setVisibility(View.GONE);
                } else {
                    catalogue.setVisibility(View.VISIBLE);
                    catalogue.setText(catalog);
                }
            }
        }

        /**
         * Copies the activity's current flag onto every new-friend row and redraws, so a
         * friend-request result that arrives after the list was built still shows.
         */
        void hasNewFriend() {
            for (ContactModel item : getList()) {
                if (item.isNewFriend()) {
                    item.unread = hasNewFriend;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.contact_item,
                        null);
                holder.catalogue = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                holder.headImage = (ImageView) convertView
                        .findViewById(R.id.contactitem_avatar_iv);
                holder.nickName = (TextView) convertView.findViewById(R.id.contactitem_nick);
                holder.rolesName = (TextView) convertView.findViewById(R.id.roles_text);
                holder.layout = (RelativeLayout) convertView.findViewById(R.id.contactitem_layout);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.unreadView = convertView.findViewById(R.id.unread);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The header is hidden on every bind because rows are recycled; only contact rows can
            // turn it back on, through setHeader.
            holder.catalogue.setVisibility(View.GONE);
            ContactModel item = getItem(position);
            // The two fixed entries use built-in icons and no role text; contact rows show their
            // roles, a letter header and an avatar loaded by the numeric user id.
            if (item.isNewFriend()) {
                holder.rolesName.setVisibility(View.GONE);
                holder.headImage.setImageResource(R.drawable.contact_contact);
            } else if (item.isGroup()) {
                holder.rolesName.setVisibility(View.GONE);
                holder.headImage.setImageResource(R.drawable.contact_group);
            } else {
                holder.rolesName.setVisibility(View.VISIBLE);
                holder.rolesName.setText(item.roles);
                setHeader(position, holder.catalogue);
                long userId = StringUtils.parseLong(item.userId);
                GlideTools.avatar(glide, holder.headImage, userId);
            }
            holder.nickName.setText(item.userName);
            holder.layout.setTag(item);
            holder.unreadView.setVisibility(item.unread ? View.VISIBLE : View.INVISIBLE);
            // The listener reads the item from the layout's tag, which is reset above on each
            // bind, so a recycled row opens the entry it now shows.
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContactModel item = (ContactModel) v.getTag();
                    if (item.isNewFriend()) {
                        Intent intent = new Intent(getContext(), NewFriendsActivity.class);
                        startActivity(intent);
                    } else if (item.isGroup()) {
                        Intent intent = new Intent(getContext(), ContactGroupActivity.class);
                        getContext().startActivity(intent);
                    } else {
                        long userId = StringUtils.parseLong(item.userId);
                        toUserDetail(userId);
                    }
                }
            });
            // A row that ends a block hides its divider, which leaves a gap before the next block.
            holder.divider.setVisibility(item.lastInBlock ? View.INVISIBLE : View.VISIBLE);
            return convertView;
        }

        /**
         * Returns the index of the first row whose first letter equals the given character,
         * treating an empty letter as #, or -1 if no row matches. The scan is linear over every
         * row, the fixed entries included.
         */
        public int getPositionForSection(char section) {
            for (int i = 0; i < this.getCount(); i++) {
                String sortStr = getList().get(i).getFirstLetter();
                if (TextUtils.isEmpty(sortStr)) {
                    sortStr = "#";
                }
                char firstChar = sortStr.charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }

            return -1;
        }

        private class ViewHolder {
            private TextView catalogue;// 目录
            private ImageView headImage;
            private TextView nickName;
            private RelativeLayout layout;
            private TextView rolesName;
            View divider;
            private View unreadView;
        }

    }

}
