/*
 * Lists the members of one class and lets the viewer filter them by name, open a member's detail
 * page, dial a member and, for editable classes, reach pending join requests through a header row.
 * loadData fetches and sorts the members, keeps an unfiltered copy in meta and hands a list to the
 * adapter. For editable classes it then asks for the newcomer count, which setHeader inserts as a
 * row at position 0. The search box filters meta locally once typing pauses. onActivityResult
 * handles results from the detail and newcomer screens by removing one member or reloading
 * everything.
 */
package cn.norrozo.rrt.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.ListResponse;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.enums.UserType;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.contact.NewClassMembersActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.manager.UserManager;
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

public class ClassMemberFragment extends BaseFragment {

    ClassInfo classInfo;
    MyAdapter adapter;
    View containerSearch;
    View actionClearInput;
    EditText searchInput;
    TextView actionCancelSearch;
    Handler handler;

    @Override
    protected void init() {
        resLayout = R.layout.fragment_class_member;
    }

    @Override
    protected void initView(View rootView) {
        // Created on the main thread, so the delayed search checks below run there too.
        handler = new Handler();
        ListView listView = (ListView) $(R.id.listview);
        $(R.id.filter).setOnClickListener(onClickListener);
        containerSearch = $(R.id.container_filter);
        searchInput = (EditText) $(R.id.search_input);
        actionClearInput = findViewById(R.id.action_clear);
        actionCancelSearch = (TextView) findViewById(R.id.action_cancel);
        // Clearing the text fires the watcher, which hides the clear button; an empty input does
        // not run search.
        actionClearInput.setOnClickListener(v -> searchInput.setText(""));
        // Cancel hides the search box, restores the hint and calls search with an empty string,
        // which shows all of meta again.
        findViewById(R.id.action_cancel).setOnClickListener(v -> {
            containerSearch.setVisibility(View.INVISIBLE);
            findViewById(R.id.search_hint).setVisibility(View.VISIBLE);
            actionCancelSearch.setTextColor(getResources().getColor(R.color.text_color_gray));
            lastInput = "";
            searchInput.setText("");
            search("");
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable it) {
                String input = it.toString().trim();
                if (!TextUtils.equals(input, lastInput)) {
                    lastInput = input;
                }
                actionClearInput.setVisibility(input.length() > 0 ? View.VISIBLE : View.INVISIBLE);
                // Debounce: each change stores its text in lastInput, and this check runs 2000 ms
                // later, so only text still current after 2 s is searched. E.g. typing "a" then
                // "ab" within 2 s posts two checks; the one for "a" finds lastInput is "ab" and
                // does nothing.
                handler.postDelayed(() -> {
                    if (TextUtils.equals(input, lastInput)) {
                        if (!TextUtils.isEmpty(input)) {
                            search(input);
                        }
                    }
                }, 2000);
            }
        });
        adapter = new MyAdapter(activity);
        listView.setAdapter(adapter);
    }

    /**
     * Latest trimmed search text, read by the delayed checks in the text watcher.
     */
    private String lastInput;
    /**
     * Full sorted member list from the last load, without the header; search filters from this and
     * onActivityResult removes from it.
     */
    private List<ClassMember> meta = new ArrayList<>();

    /**
     * Matches a substring of userName; empty input gives a copy of meta. A new list is built each
     * time, so the header that setListt inserts never enters meta.
     */
    private void search(String input) {
        List<ClassMember> filtered = new ArrayList<>();
        if (!TextUtils.isEmpty(input)) {
            for (ClassMember classMember : meta) {
                if (classMember.userName.contains(input)) {
                    filtered.add(classMember);
                }
            }
        } else {
            filtered = new ArrayList<>(meta);
        }
        adapter.setListt(filtered);
    }

    /**
     * Row type 0 is the header and type 1 a member row; isTeacher is fixed at creation from the
     * signed-in user.
     */
    private class MyAdapter extends AeduAdapter<ClassMember> {
        private boolean isTeacher;
        private ClassMember header;

        public MyAdapter(Context context) {
            super(context);
            UserModel me = UserManager.INSTANCE.getSignedInUser();
            isTeacher = me.isTeacher() || me.isLeader();
        }

        /**
         * Replaces any existing header, found by its id -1, with a new one at position 0 and
         * refreshes the list.
         */
        public void setHeader(int unread) {
            if (header != null) {
                getList().remove(header);
            }
            header = ClassMember.header(unread);
            getList().add(0, header);
            notifyDataSetChanged();
        }

        /**
         * Puts the current header at index 0 of the given list, modifying it in place, unless an
         * equal header is already in it, and then passes it to setList.
         */
        public void setListt(List<ClassMember> l) {
            if (header != null && !l.contains(header)) {
                l.add(0, header);
            }
            setList(l);
        }

        @Override
        public int getItemViewType(int position) {
            ClassMember item = getItem(position);
            return item.isHeader() ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ClassMember e = getItem(position);
            // The header row is inflated anew on every call and not recycled; its add button
            // carries the unread count as its tag for the click handler.
            if (getItemViewType(position) == 0) {
                View inflate = activity.getLayoutInflater()
                        .inflate(R.layout.item_class_newbie, null);
                ((TextView) inflate.findViewById(R.id.label_unread)).setText(e.unread + "");
                View add = inflate.findViewById(R.id.newMember);
                add.setTag(e.unread);
                add.setOnClickListener(onClickListener);
                return inflate;
            }
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_class_member, null);
                holder = new ViewHolder();
                holder.container = convertView.findViewById(R.id.container_item);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
                holder.nameLabel = (TextView) convertView.findViewById(R.id.label_name);
                holder.roleLabel = (TextView) convertView.findViewById(R.id.label_info);
                holder.callView = convertView.findViewById(R.id.click_call);
                holder.callView.setOnClickListener(onClickListener);
                holder.container.setOnClickListener(onClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tag is reset on every bind, so a click on a recycled row reports the member now
            // shown.
            holder.container.setTag(e);
            GlideTools.avatar(activity.glide, holder.avatar, e.userId);
            checkCall(holder, e);
            holder.nameLabel.setText(e.userName);
            // Same clamp as the detail page: userRole minus 1, bounded to 0..3, indexes
            // UserType.values().
            int roleCode = e.userRole - 1;
            if (roleCode < 0) {
                roleCode = 0;
            } else if (roleCode > 3) {
                roleCode = 3;
            }
            String label = StringUtils.format("(%s)", UserType.values()[roleCode].getName());
            holder.roleLabel.setText(label);
            return convertView;
        }

        /**
         * Shows the call button only when the viewer is a teacher or leader, the phone passes
         * checkPhoneNo and the member is not a student (role 1); the tag that dial reads is set
         * only when the button is shown.
         */
        private void checkCall(ViewHolder holder, ClassMember e) {
            View callView = holder.callView;
            boolean valid = StringUtils.checkPhoneNo(e.phone);
            boolean isStudent = e.userRole == 1;
            if (isTeacher && valid && !isStudent) {
                callView.setVisibility(View.VISIBLE);
                callView.setTag(e);
            } else {
                callView.setVisibility(View.GONE);
            }
        }
    }

    class ViewHolder {
        View container;
        ImageView avatar;
        View callView;
        TextView nameLabel;
        TextView roleLabel;
    }

    /**
     * Called from setClassInfo when the class changes, and again after the newcomer screen returns
     * RESULT_OK.
     */
    public void loadData() {
        loading();
        Network.getNewApi().classMembers(classInfo.classId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<ClassMember>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<ClassMember>> listAeduResponse) {
                        cancelLoading();
                        // A failed or empty response leaves m empty, which clears the list except
                        // for a header.
                        List<ClassMember> m = new ArrayList<>();
                        Echo.INSTANCE.api("class members:%s", listAeduResponse);
                        if (listAeduResponse.succeed()) {
                            if (!listAeduResponse.data.isEmpty()) {
                                m.addAll(listAeduResponse.data);
                            }
                        }
                        // Higher role codes come first, and within a role members are ordered by
                        // pinYin string comparison. E.g. roles 3, 1, 3 sort as the two 3s by
                        // pinYin, then the 1.
                        Collections.sort(m, (o1, o2) -> {
                            if (o1.userRole == o2.userRole) {
                                return o1.pinYin.compareTo(o2.pinYin);
                            } else {
                                return ((Integer) o2.userRole).compareTo(o1.userRole);
                            }

                        });
                        // meta gets its own copy because setListt may insert the header into m.
                        ClassMemberFragment.this.meta = new ArrayList<>(m);
                        cancelLoading();
                        adapter.setListt(m);
                        // The newcomer count, and with it the header row, is fetched only for
                        // editable classes.
                        if (classInfo.editable())
                            loadNewbies();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelLoading();
                    }
                });
    }


    public static ClassMemberFragment newInstance(ClassInfo classInfo) {
        ClassMemberFragment classMembers = new ClassMemberFragment();
        Bundle args = new Bundle();
        args.putSerializable("class_info", classInfo);
        classMembers.setArguments(args);
        return classMembers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClassInfo classInfo = (ClassInfo) getArguments().getSerializable("class_info");
        setClassInfo(classInfo);
    }

    /**
     * Loads only when no class is set yet or the class id differs, so passing the same class again
     * does not refetch.
     */
    public void setClassInfo(ClassInfo ci) {
        if (classInfo == null || classInfo.classId != ci.classId) {
            classInfo = ci;
            loadData();
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Dispatches on view id; the tags set in getViews carry the member or the unread
            // count.
            if (R.id.container_item == view.getId()) {
                ClassMember m = (ClassMember) view.getTag();
                Intent intent = new Intent(activity, ClassMemberActivity.class);
                intent.putExtra("user", m);
                intent.putExtra("class_info", classInfo);
                // RequestCode.Item_Remove is matched in onActivityResult to drop a removed member.
                startActivityForResult(intent, RequestCode.Item_Remove);
            } else if (R.id.click_call == view.getId()) {
                ClassMember m = (ClassMember) view.getTag();
                dial(m.phone);
            } else if (R.id.newMember == view.getId()) {
                // The tag is the unread count from the header row; zero shows a toast instead of
                // opening the newcomer screen.
                if (((Integer) view.getTag()).intValue() > 0) {
                    Intent intent = new Intent(activity, NewClassMembersActivity.class);
                    intent.putExtra("class_info", classInfo);
                    startActivityForResult(intent, RequestCode.Item_New);
                } else {
                    toast("没有新成员");
                }
            } else if (R.id.filter == view.getId()) {
                $(R.id.search_hint).setVisibility(View.INVISIBLE);
                containerSearch.setVisibility(View.VISIBLE);
                searchInput.setVisibility(View.VISIBLE);
                searchInput.requestFocus();
                actionCancelSearch.setTextColor(Color.parseColor("#ff238bff"));
                InputMethodManager inputManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                inputManager.showSoftInput(searchInput, 1);
            }
        }
    };

    private void newBie(int unread) {
        adapter.setHeader(unread);
    }

    private void loadNewbies() {
        // Only totalCount from the response is used, to build the header; a failure leaves the
        // header unchanged.
        Network.getNewApi().classNewbies(classInfo.classId, 1, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<ListResponse<ClassMember>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(AeduResponse<ListResponse<ClassMember>> listResponseAeduResponse) {
                        if (listResponseAeduResponse.succeed()) {
                            newBie(listResponseAeduResponse.data.totalCount);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });


    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
     */
    private void dial(String number) {
        String uri = "tel:" + number;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        activity.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Removes the member by userId, since ClassMember equality compares ids. An Item_New
        // result reloads the whole list after new members are handled.
        if (requestCode == RequestCode.Item_Remove && resultCode == Activity.RESULT_OK) {
            ClassMember member = (ClassMember) data.getSerializableExtra("user");
            adapter.remove(member);
            meta.remove(member);
        } else if (requestCode == RequestCode.Item_New && resultCode == Activity.RESULT_OK) {
            loadData();
        }
    }
}
