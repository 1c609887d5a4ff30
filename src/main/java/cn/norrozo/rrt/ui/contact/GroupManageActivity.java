/*
 * Lets the user pick contacts to start a discussion group, add members to an existing group, or
 * remove members, depending on the Mode passed in the intent. onCreate reads the mode and group,
 * and loadData then fills the adapter: create and add use the local contact table, and add skips
 * people passed as JSON in the "members" extra; remove uses the group's stored members minus the
 * signed-in user, sorted by pinyin. Each tap toggles the selected flag on a ContactModel held in
 * the adapter's list. The title's confirm action calls postData, which collects the selected
 * entries and sends either a create request or an add/delete request. On success, create opens the
 * new chat, while add and delete refresh the group through GroupManager and finish with RESULT_OK.
 */
package cn.norrozo.rrt.ui.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ContactGroupMemberModel;
import cn.norrozo.rrt.data.bean.GroupResponse;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.db.DBManager;
import cn.norrozo.rrt.data.green.Contact;
import cn.norrozo.rrt.data.post.DiscussionGroup;
import cn.norrozo.rrt.data.post.GroupChange;
import cn.norrozo.rrt.data.transfer.ChatAite;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.manager.GroupManager;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.GlideTools;
import cn.norrozo.rrt.utils.JasonParsons;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One screen serves all three Mode values; mode decides the title, where rows come from, which
 * request postData sends and whether the remove-mode tap guards apply.
 */
public class GroupManageActivity extends BaseActivity {

    /**
     * Read from the "mode" extra in onCreate; it must be present, because onCreate reads
     * mode.title right away.
     */
    Mode mode;


    ListView listView;
    MyAdapter adapter;
    /**
     * Needed for add and remove, whose requests and member query use group.id; create never reads
     * it.
     */
    private ChatAite group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        addScreenStat("联系人_发起群聊");
        mode = (Mode) getIntent().getSerializableExtra("mode");
        group = (ChatAite) getIntent().getSerializableExtra(GroupManager.Key_Group);
        setContentView(R.layout.activity_group_manage);
        // The confirm action on the title bar is what triggers postData; nothing is sent before
        // the user presses it.
        setMyTitle(mode.title, "确定", this::postData);
        setChildBody();
        // Must come after setMyTitle, since the page name is taken from the title that call sets.
        mPageName = myTitle.getTitle();
        listView = (ListView) findViewById(R.id.contact_list);
        adapter = new MyAdapter(activity);
        listView.setAdapter(adapter);
        // Runs after the adapter is attached, because both loading paths end in adapter.setList.
        loadData();
    }

    @SuppressLint("CheckResult")
    private void loadData() {
        // Create and add both pick from the whole contact list, and remove picks from the current
        // members; these branches cover all three Mode values.
        if (mode == Mode.create || mode == Mode.add) {
            loadContacts();
        } else if (mode == Mode.remove) {
            initGroupMembers(group.id);
        }
    }

    public enum Mode {
        create("发起群聊"),

        add("添加成员"),

        remove("删除成员");

        String title;

        Mode(String title) {
            this.title = title;
        }

    }

    @SuppressLint("CheckResult")
    private void initGroupMembers(String id) {
        // The query hands its member list to sort, which filters and orders it before display.
        DBManager.queryGroupMembers(this::sort, id);
    }


    /**
     * Drops the signed-in user, fills in missing pinyin, sorts on the computation scheduler and
     * publishes the result to the adapter on the main thread, bracketed by the loading indicator.
     */
    private void sort(List<ContactGroupMemberModel> list) {
        startLoading();
        Observable.fromCallable(() -> {
            List<ContactModel> tmpContacts = new ArrayList<>();
            // An empty member list gives an empty adapter rather than an error.
            if (!list.isEmpty()) {

                for (ContactGroupMemberModel member : list) {
                    // Leaving yourself out here means the remove list can never hold you; the tap
                    // listener also refuses your own row.
                    if (UserManager.INSTANCE.isMyself(member.UserId)) {
                        continue;
                    }
                    tmpContacts.add(member.toContactModel());
                }
            }

            for (ContactModel strBean : tmpContacts) {
                // 拼音为空时按首字符补全
                if (TextUtils.isEmpty(strBean.pinYin) && !TextUtils.isEmpty(strBean.userName)) {
                    char headChar = strBean.userName.charAt(0);
                    if (Character.isDigit(headChar)) {
                        strBean.pinYin = StringUtils.digitToPinyin(headChar);
                    } else if (Character.isUpperCase(headChar)
                            || Character.isLowerCase(headChar)) {
                        strBean.pinYin = String.valueOf(headChar);
                    } else {
                        strBean.pinYin = "";
                    }
                }
            }
            // Sorting after the pinyin fill-in keeps rows with the same initial next to each
            // other, which setHeader relies on to show one heading per letter.
            Collections.sort(tmpContacts, ContactModel::compareByPinyin);
            return tmpContacts;
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(contactModels -> {
                    cancelLoading();
                    adapter.setList(contactModels);
                });
    }


    void postData() {
        List<ContactModel> data = adapter.getChoices();
        // An empty selection stops here with a toast, so neither request is ever sent with no
        // users.
        if (data.isEmpty()) {
            toast("请选择成员");
            return;
        }
        if (mode == Mode.create) {
            createGroup(data);
        } else {
            modifyGroup(data);
        }
    }

    @SuppressLint("CheckResult")
    private void modifyGroup(List<ContactModel> data) {

        // The request carries the group id and the selected users' ids converted with
        // StringUtils.parseLong, in the adapter's list order.
        GroupChange input = new GroupChange();
        input.groupGID = group.id;
        input.userIDs = new ArrayList<>();
        for (ContactModel contact : data) {
            long userid = StringUtils.parseLong(contact.userId);
            input.userIDs.add(userid);
        }

        // Add and remove send the same GroupChange body and differ only in the endpoint.
        Single<AeduResponse> first = null;
        if (mode == Mode.add) {
            first = Network.getPushApi().discussionGroupMemberAdd(input);
        } else {
            first = Network.getPushApi().discussionGroupMemberDelete(input);
        }
        startLoading();
        first.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse aeduResponse) {
                        cancelLoading();
                        Echo.INSTANCE.api("discussionGroupMemberAdd, input:%s, response:%s", input, aeduResponse);
                        if (aeduResponse.succeed()) {

                            // After the server accepts the change, the local group data is
                            // refreshed; its callback acts only while active is true, so an
                            // activity that is no longer active neither toasts nor finishes.
                            GroupManager.updateDiscussionGroup(group.id, result -> {
                                if (active) {
                                    cancelLoading();
                                    if (mode == Mode.add) {
                                        toast("添加成员成功");
                                    } else {
                                        toast("删除成员成功");
                                    }
                                    // RESULT_OK tells the caller the membership changed so it can
                                    // reload.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            });
                        } else {
                            // Any response that is not a success is handed to tokenExpired.
                            tokenExpired(aeduResponse);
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
     * Builds the new group from the selected users and opens its chat once the server answers.
     */
    private void createGroup(List<ContactModel> data) {

        DiscussionGroup input = new DiscussionGroup();
        input.createUserID = UserManager.INSTANCE.getMyId();
        input.userIDs = new ArrayList<>();
        for (ContactModel contact : data) {
            long userid = StringUtils.parseLong(contact.userId);
            input.userIDs.add(userid);
        }
        // The creator is appended after the picks, so choosing two contacts sends three ids with
        // your own id last.
        input.userIDs.add(UserManager.INSTANCE.getMyId());
        startLoading();
        Network.getPushApi().discussionGroupNew(input)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<GroupResponse>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<GroupResponse> aeduResponse) {
                        cancelLoading();
                        Echo.INSTANCE.api("discussion group new input:%s, response:%s", input, aeduResponse);
                        if (aeduResponse.succeed()) {
                            toast("创建群组成功");
                            // 进入新建的群聊
                            ChatAite aite = new ChatAite();
                            // The chat target is built from the local and remote ids in the
                            // response and marked as newly created; finish afterwards keeps back
                            // navigation from returning to the picker.
                            aite.id = aeduResponse.data.localGroupId;
                            aite.newCreated = true;
                            aite.remoteGroupId = aeduResponse.data.remoteGroupId;
                            aite.discussion();
                            chat(aite);
                            finish();
                        } else {
                            tokenExpired(aeduResponse);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Echo.INSTANCE.api("discussion group new input:%s, error:%s", input, e);
                        cancelLoading();
                        onNetError(e);
                    }
                });
    }

    @SuppressLint("CheckResult")
    void loadContacts() {
        DBManager.queryContacts(list -> {
            List<ContactModel> contacts = new ArrayList<>();
            List<ContactModel> partiers = new ArrayList<>();
            // The "members" extra holds current members as a JSON array of ContactModel; it only
            // filters rows in add mode.
            String m = getIntent().getStringExtra("members");
            if (!TextUtils.isEmpty(m)) {
                List<ContactModel> mc = JasonParsons.parseToList(m, ContactModel[].class);
                partiers.addAll(mc);
            }


            if (!list.isEmpty()) {
                for (Contact contact : list) {
                    ContactModel model = new ContactModel(contact);
                    // The exclusion uses List.contains, so it depends on how ContactModel defines
                    // equals.
                    if (mode == Mode.add && partiers.contains(model)) {
                        continue;
                    }
                    contacts.add(model);
                }
            }
            // Unlike sort, this sorting runs inside the query callback, not on the computation
            // scheduler.
            Collections.sort(contacts, ContactModel::compareByPinyin);
            adapter.setList(contacts);
        });
    }

    /**
     * Shows the contacts with letter headings, avatars, roles and a check mark, and owns each
     * row's selected state that postData later reads through getChoices.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * setList copies into this list, so later changes to the caller's list do not reach the
         * adapter.
         */
        private List<ContactModel> list;
        /**
         * Avatar size: 40dp converted to pixels for this screen.
         */
        int avarViewSize;

        private class ViewHolder {
            private TextView catalogue;// 目录
            private ImageView headImage;
            private TextView nickName, rolesName;
            private RelativeLayout layout;
            View divider;
            View checkView;
        }

        private Activity context;

        public MyAdapter(Activity context) {
            this.context = context;
            list = new ArrayList<>();
            UserModel me = UserManager.INSTANCE.getSignedInUser();
            // Requires a signed-in user at construction; teacher or leader roles both count.
            isTeacher = me.isTeacher() || me.isLeader();
            avarViewSize = DensityUtil.dip2px(activity, 40);
        }

        public List<ContactModel> getList() {
            return list;
        }

        public void setList(List<ContactModel> list) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        boolean isTeacher;

        @SuppressLint("SetTextI18n")
        private void setHeader(int position, TextView catalogue) {
            ContactModel contactBean = list.get(position);
            String letter = contactBean.getFirstLetter();
            letter = TextUtils.isEmpty(letter) ? "#" : letter;
            String curPos = letter.substring(0, 1);// 当前位置
            String nextPos = null;// 当前位置首字母
            if (position == 0) {// 第一个
                catalogue.setVisibility(View.VISIBLE);
                catalogue.setText(curPos);
            } else {
                contactBean = list.get(position - 1);
                String lastPos = contactBean.getFirstLetter();// 前一位置
                lastPos = TextUtils.isEmpty(lastPos) ? "#" : lastPos;
                char[] chars = curPos.toCharArray();
                nextPos = chars.length == 1 ? chars[0] + "" : chars[0] + "";// 当前位置首字母
                if (!lastPos.equals(nextPos)) {// 前一位置与当前位置不同，说明分类改变
                    catalogue.setVisibility(View.VISIBLE);
                    catalogue.setText(nextPos);
                } else {
                    catalogue.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getCount() {
            if (list == null || list.size() == 0) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Builds a new list on each call, in display order, of every row whose selected flag is
         * set; both postData and the remove-mode tap guard count on it.
         */
        public List<ContactModel> getChoices() {
            List<ContactModel> choices = new ArrayList<>();
            for (ContactModel model : list) {
                if (model.selected) {
                    choices.add(model);
                }
            }
            return choices;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewholder;
            // A new row wires its views and click listener once; reused rows get the holder back
            // from the tag and are only rebound below.
            if (view == null) {
                viewholder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_group_manage, null);
                viewholder.catalogue = (TextView) view.findViewById(R.id.contactitem_catalog);// 目录
                viewholder.headImage = (ImageView) view.findViewById(R.id.contactitem_avatar_iv);
                viewholder.nickName = (TextView) view.findViewById(R.id.contactitem_nick);
                viewholder.rolesName = view.findViewById(R.id.roles_text);
                viewholder.layout = (RelativeLayout) view
                        .findViewById(R.id.contactitem_layout);
                viewholder.divider = view.findViewById(R.id.divider);
                viewholder.checkView = view.findViewById(R.id.action_check);
                viewholder.layout.setOnClickListener(onClickListener);
                view.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) view.getTag();
            }
            // 先隐藏目录，由 setHeader 决定是否显示
            viewholder.catalogue.setVisibility(View.GONE);
            ContactModel contactBean = list.get(position);
            // The row's model is put back into the tags on every bind, so the shared click
            // listener always acts on the contact now shown in that recycled view.
            viewholder.checkView.setTag(contactBean);
            viewholder.checkView.setSelected(contactBean.selected);
            viewholder.rolesName.setVisibility(View.VISIBLE);
            viewholder.rolesName.setText(contactBean.role());

            // 设置目录
            setHeader(position, viewholder.catalogue);
            GlideTools.avatar(glide, viewholder.headImage, StringUtils.parseLong(contactBean.userId));
            viewholder.nickName.setText(contactBean.userName);
            viewholder.layout.setTag(contactBean);
            // The last row of a letter block hides its divider, using INVISIBLE so the row height
            // stays the same.
            viewholder.divider.setVisibility(contactBean.lastInBlock ? View.INVISIBLE : View.VISIBLE);
            return view;
        }


        /**
         * One listener shared by all rows; it finds the contact through the tapped layout's tag.
         */
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (R.id.contactitem_layout == id) {
                    ContactModel model = (ContactModel) v.getTag();
                    boolean block = false;
                    if (mode == Mode.remove) {
                        // sum is the number of rows that would stay unselected. Example: 3 rows
                        // with 2 selected gives sum 1, so tapping the third, unselected row is
                        // refused, while tapping a selected row to clear it is always allowed.
                        int sum = list.size() - getChoices().size();
                        if (UserManager.INSTANCE.isMyself(StringUtils.parseLong(model.userId))) {
                            toast("不能删除自己");
                            block = true;
                        } else if (sum <= 1 && !model.selected) {
                            toast("群组必须有两个以上的成员");
                            block = true;
                        }
                    }
                    if (!block) {
                        // Flips the flag on the model in the list; the refresh redraws each check
                        // view from its model's selected flag.
                        model.selected = !model.selected;
                        list.set(list.indexOf(model), model);
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        };
    }
}
