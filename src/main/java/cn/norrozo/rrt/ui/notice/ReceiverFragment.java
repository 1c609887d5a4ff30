/*
 * Shows a pull-to-refresh list of notice receiver rows for one tab: classes, teacher roles, or
 * student or teacher groups. The user can check whole rows or individual members. Rows come from a
 * cache keyed by the tab, or else from one of three network loads chosen by the tab, and non-empty
 * loaded rows are written back to that cache. Each row is a Receiver whose members are the people
 * who can be chosen and whose children are the ones currently checked; children are rebuilt from
 * the selections list taken from the "matome" argument. When the host activity implements Report,
 * it receives confirm and per-row member-choice requests and answers the latter through
 * onMemberChoice.
 */
package cn.norrozo.rrt.ui.notice;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.data.bean.AeduResponse;
import cn.norrozo.rrt.data.bean.NoticeClass;
import cn.norrozo.rrt.data.bean.NoticeGroupItem;
import cn.norrozo.rrt.data.bean.TeacherModel;
import cn.norrozo.rrt.network.Network;
import cn.norrozo.rrt.ui.BaseFragment;
import cn.norrozo.rrt.ui.manager.UserManager;
import cn.norrozo.rrt.ui.tab.ErrorFragment;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshBase;
import cn.norrozo.rrt.ui.widget.pullrefresh.PullToRefreshListView;
import cn.norrozo.rrt.utils.Echo;
import cn.norrozo.rrt.utils.SharedPreferences;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.v1.ui.R;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReceiverFragment extends BaseFragment implements ErrorFragment.OnRetryClickListener {

    /**
     * Host callback, set in onAttach only when the activity implements Report, and null otherwise.
     */
    Report report;
    /**
     * Read from the arguments in onCreate; it picks the header text, the loader, the group role
     * sent and the cache key.
     */
    private NoticeReceiverTab tab;
    private PullToRefreshListView pullList;

    /**
     * Rows shown by the adapter; loadData refuses to fetch while this is non-empty.
     */
    private List<Receiver> data;
    /**
     * Chosen members across all rows; initData and updateData(boolean) rebuild each row's children
     * from this list.
     */
    private List<Receiver> selections;
    private MyAdapter adapter;
    /**
     * Holds only the latest subscription; each loader overwrites it, and onDestroyView disposes it
     * so that a late response does not reach the callbacks.
     */
    private Disposable loadDisposable;

    /**
     * Passed as noticeRole to noticeGroups: the student group tab sends 1 and the teacher group
     * tab sends 3.
     */
    final int Group_Type_Student = 1;
    final int Group_Type_Teacher = 3;

    public ReceiverFragment() {
    }

    @Override
    protected void init() {
        resLayout = R.layout.fragment_notice_receiver;
    }

    @Override
    protected void initView(final View view) {
        pullList = (PullToRefreshListView) $(R.id.listView);
        pullList.setScrollLoadEnabled(false);
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        ListView listView = pullList.getRefreshableView();
        this.data = new ArrayList<>();
        this.adapter = new MyAdapter();
        listView.setAdapter(adapter);
        ((TextView) $(R.id.label_all)).setText(tab == NoticeReceiverTab.student ? "所有班级" : tab == NoticeReceiverTab.teacher ? "所有教师" : tab == NoticeReceiverTab.student_group || tab == NoticeReceiverTab.teacher_group ? "所有群组" : "");
        $(R.id.action_choice_all).setOnClickListener(onClickListener);
        $(R.id.action_confirm).setOnClickListener(onClickListener);
        // The first load runs through the refresh widget, whose pull-down listener above calls
        // loadData; data and adapter are created before this so that loadData can test data.
        pullList.doPullRefreshing(true, 100L);
    }

    /**
     * Callback after member picking: replaces the checked members of the row whose id matches dr,
     * but only when dr is found in data by equals.
     */
    public void onMemberChoice(Receiver dr, List<Long> checked) {
        if (data.indexOf(dr) > -1) {
            adapter.updateData(dr, checked);
        }
    }

    /**
     * Adds each receiver not already present by equals, so repeated select-all presses do not
     * stack duplicates.
     */
    private void addSelection(List<Receiver> selection) {
        for (Receiver selected : selection) {
            if (!this.selections.contains(selected)) {
                selections.add(selected);
            }
        }
    }

    /**
     * Removes one matching occurrence per receiver; entries added by addSelection are never
     * duplicated, so one removal clears them.
     */
    private void removeSelection(List<Receiver> selection) {
        for (Receiver select : selection) {
            selections.remove(select);
        }
    }

    /**
     * confirm is sent from the confirm button; chooseMember is sent with one row and the ids of
     * its checked children.
     */
    public interface Report {
        void confirm();

        void chooseMember(List<Long> checked, Receiver dr);
    }

    @Override
    public void onRetry() {
        loadData();
    }

    @Override
    protected ErrorFragment getErrorFragment(String errorMsg) {
        return ErrorFragment.newInstance(errorMsg, this);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.action_choice_all == v.getId()) {
                // Toggle: if every row with members is fully checked, the press removes every
                // member from selections, and otherwise it adds them all. Example: one fully
                // checked row and one half-checked row give all = true, so both rows' members are
                // added.
                boolean all = !isAllSelected();
                for (Receiver r : data) {
                    if (r.hasMembers()) {
                        if (all) {
                            addSelection(r.members);
                        } else {
                            removeSelection(r.members);
                        }
                    }
                }
                // The loop above only changed selections, so row children must be rebuilt from it
                // here before the count and list can show the change.
                adapter.updateData(true);
            } else if (R.id.action_confirm == v.getId()) {
                if (null != report) report.confirm();
            } else if (R.id.action_retry == v.getId()) {
                loadData();
            }
        }
    };

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Report) {
            this.report = (Report) activity;
        }
    }

    /**
     * Checked members of all rows, deduplicated by equals and recomputed from the row children on
     * each call.
     */
    public List<Receiver> getSelections() {
        return adapter.getSelections();
    }

    /**
     * Called on each load outcome, including a cache hit and the early return in loadData, so the
     * refresh indicator stops on those paths.
     */
    void hideListViewLoading() {
        pullList.onPullDownRefreshComplete();
        pullList.onPullUpRefreshComplete();
    }

    private void loadTeachers() {
        Network.getMobileApi().usersTeacherList(UserManager.INSTANCE.getMyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<TeacherModel>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDisposable = d;
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<TeacherModel>> rt) {
                        hideListViewLoading();
                        Echo.INSTANCE.api("notice teacher list:%s", rt);
                        // On a failed response data stays empty, because loadData only fetches
                        // when it is, so checkDataEmpty shows the empty-data error. On success
                        // teacherJ always adds seven role rows (ids 3 to 9), so the result is
                        // cached even when no teacher matched.
                        if (rt.succeed()) {
                            teacherJ(rt.data);
                        }
                        checkDataEmpty();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideListViewLoading();
                        // A network failure shows the error page with retry; onRetry, the retry
                        // button and resuming after an error all call loadData again.
                        onDataError("网络貌似不给力〜\n请检查你的网络设置", true);
                    }
                });
    }

    /**
     * Returns true when the cache is empty, meaning a network load is still needed. A hit fills
     * data and rebuilds the list, but does not pass through checkDataEmpty.
     */
    private boolean checkCache() {
        List<Receiver> caches = SharedPreferences.readCache(tab.cacheKey, Receiver[].class);
        if (!caches.isEmpty()) {
            data.addAll(caches);
            adapter.initData();
            hideListViewLoading();
        }
        return caches.isEmpty();
    }

    private void loadStudents() {
        Network.getMobileApi().noticeClasses(UserManager.INSTANCE.getMyId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<NoticeClass>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDisposable = d;
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<NoticeClass>> rt) {
                        hideListViewLoading();
                        Echo.INSTANCE.api("notice students:%s", rt);
                        // Classes without members are dropped, so a response holding only empty
                        // classes ends in the empty-data error.
                        List<Receiver> temp = new ArrayList<>();
                        if (rt.succeed()) {
                            for (NoticeClass gcb : rt.data) {
                                Receiver receiver = new Receiver(gcb);
                                if (receiver.hasMembers()) {
                                    temp.add(receiver);
                                }
                            }
                        }
                        // data is replaced rather than appended, so a failed response also leaves
                        // it empty.
                        data.clear();
                        data.addAll(temp);
                        adapter.initData();
                        checkDataEmpty();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideListViewLoading();
                        onDataError("网络貌似不给力〜\n请检查你的网络设置", true);
                    }
                });
    }

    private void loadGroups(int noticeRole) {
        Network.getMobileApi().noticeGroups(UserManager.INSTANCE.getMyId(), noticeRole)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<AeduResponse<List<NoticeGroupItem>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        loadDisposable = d;
                    }

                    @Override
                    public void onSuccess(AeduResponse<List<NoticeGroupItem>> rt) {
                        hideListViewLoading();
                        List<Receiver> temp = new ArrayList<>();
                        Echo.INSTANCE.api("notice groups:%s", rt);
                        if (rt.succeed()) {
                            for (NoticeGroupItem gcb : rt.data) {
                                // Same filtering as loadStudents: groups without members are left
                                // out.
                                Receiver receiver = new Receiver(gcb);
                                if (receiver.hasMembers()) {
                                    temp.add(receiver);
                                }
                            }
                        }
                        data.clear();
                        data.addAll(temp);
                        adapter.initData();
                        checkDataEmpty();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideListViewLoading();
                        onDataError("网络貌似不给力〜\n请检查你的网络设置", true);
                    }
                });
    }


    private void loadData() {
        // Once rows exist, a pull-down does not refetch; it only stops the refresh indicator.
        if (!data.isEmpty()) {
            hideListViewLoading();
            return;
        }
        // A true result means the cache was empty, and the tab then picks the loader; a tab
        // matching none of the four starts no load.
        if (checkCache()) {
            if (tab == NoticeReceiverTab.student) {
                loadStudents();
            } else if (tab == NoticeReceiverTab.teacher) {
                loadTeachers();
            } else if (tab == NoticeReceiverTab.teacher_group) {
                loadGroups(Group_Type_Teacher);
            } else if (tab == NoticeReceiverTab.student_group) {
                loadGroups(Group_Type_Student);
            }
        }
    }

    /**
     * Runs after each network load: empty data shows an error with retry, while non-empty data is
     * cached under the tab's key and any error page is removed.
     */
    private void checkDataEmpty() {
        if (data.isEmpty()) {
            onDataError("数据为空", true);
        } else {
            SharedPreferences.writeCache(tab.cacheKey, data);
            removeError();
        }
    }

    /**
     * Builds one row for each role with id 3 or more (subject teacher through staff). Each teacher
     * goes to the row whose id matches their teacherRole. This clears data before adding the
     * rows, so repeated loads do not duplicate rows.
     */
    private void teacherJ(List<TeacherModel> teachers) {
        data.clear();
        // Each role row is stored on its enum constant so that the second loop can reach it
        // through getReceiver; the constants keep the rows from the latest call.
        for (TeacherRole tr : TeacherRole.values()) {
            if (tr.id >= TeacherRole.subjectTeacher.id) {
                Receiver DR = new Receiver();
                DR.id = tr.id;
                DR.name = tr.name;
                DR.setTeacherType();
                DR.teachers = new ArrayList<>();
                DR.members = new ArrayList<>();
                DR.children = new ArrayList<>();
                data.add(DR);
                tr.setReceiver(DR);
            }
        }

        for (TeacherModel teacher : teachers) {
            // Linear search over the role constants for the teacher's role id; a teacherRole
            // matching no constant leaves tr null and the teacher is skipped.
            TeacherRole tr = null;
            for (TeacherRole tr2 : TeacherRole.values()) {
                if (tr2.id == teacher.teacherRole) {
                    tr = tr2;
                    break;
                }
            }
            if (null != tr) {
                // Each matched teacher is recorded on the row, but only a Receiver not marked
                // invalid becomes a member that can be chosen.
                tr.getReceiver().addTeacher(teacher);
                Receiver tt = new Receiver(teacher);
                if (!tt.invalid) {
                    tr.getReceiver().addMember(tt);
                }
            }
        }

        // Rebuilds each row's children from selections so that earlier choices show as checked.
        adapter.initData();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must have been stored by newInstance; selections is the chooseReceivers list
        // of the Receiver stored under "matome".
        tab = (NoticeReceiverTab) getArguments().getSerializable("tab");
        selections = ((Receiver) getArguments().getSerializable("matome")).chooseReceivers;
    }

    /**
     * Stores the tab and the Receiver whose chooseReceivers list becomes the selections; onCreate
     * reads both keys back.
     */
    public static ReceiverFragment newInstance(NoticeReceiverTab tab, final Receiver dr) {
        ReceiverFragment nrf = new ReceiverFragment();
        Bundle args = new Bundle();
        args.putSerializable("tab", tab);
        args.putSerializable("matome", dr);
        nrf.setArguments(args);
        return nrf;
    }

    /**
     * Rows whose members are all checked, as judged by allChildrenChecked.
     */
    public List<Receiver> getSelectedClasses() {
        return adapter.getSelectedClasses();
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Receiver getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Deduplicates by equals, so the same person checked in two rows is returned once when
         * their Receivers are equal.
         */
        List<Receiver> getSelections() {
            List<Receiver> members = new ArrayList<>();
            for (Receiver parent : data) {
                for (Receiver r : parent.children) {
                    if (!members.contains(r)) {
                        members.add(r);
                    }
                }
            }
            return members;
        }

        /**
         * Deduplicates by id instead: a member with id 7 checked in two rows counts once, and this
         * is the figure total shows.
         */
        List<Receiver> getUniqueSelections() {
            List<Receiver> members = new ArrayList<>();
            List<Long> ids = new ArrayList<>();
            for (Receiver parent : data) {
                for (Receiver r : parent.children) {
                    if (!ids.contains(r.id)) {
                        members.add(r);
                        ids.add(r.id);
                    }
                }
            }
            return members;
        }

        List<Receiver> getSelectedClasses() {
            List<Receiver> selecteds = new ArrayList<>();
            for (Receiver s : data) {
                if (s.allChildrenChecked()) {
                    selecteds.add(s);
                }
            }
            return selecteds;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (null == convertView) {
                vh = new ViewHolder();
                // Row views are inflated once and then reused; the holder caches the child views,
                // and the click listeners are attached only when a view is created.
                convertView = activity.getLayoutInflater().inflate(R.layout.item_notice_receiver, null);
                vh.containerItem = convertView.findViewById(R.id.container_item);
                vh.actionChoice = convertView.findViewById(R.id.action_choice);
                vh.checkView = convertView.findViewById(R.id.action_check);
                vh.labelName = (TextView) convertView.findViewById(R.id.label_name);
                vh.labelChoice = (TextView) convertView.findViewById(R.id.label_choice);
                vh.actionMember = convertView.findViewById(R.id.action_member);
                vh.arrow = convertView.findViewById(R.id.arrow);

                vh.actionChoice.setOnClickListener(itemClick);
                vh.actionMember.setOnClickListener(itemClick);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            Receiver dr = getItem(position);
            // Tags are reset on every bind so that the shared itemClick listener finds the row a
            // reused view currently shows.
            vh.actionChoice.setTag(dr);
            // The check mark shows when at least one member of the row is checked, not only when
            // all are.
            vh.checkView.setSelected(dr.hasChildChecked());
            String choice;
            // All checked gives the all-selected text; some checked gives the first checked name
            // and the count, so three checked people give that name with 3. None checked gives a
            // prompt to pick individual parents or teachers, depending on the tab.
            if (!dr.children.isEmpty()) {
                if (dr.allChildrenChecked()) {
                    choice = "全选";
                } else {
                    choice = StringUtils.formatChina("%s等%d人", dr.children.get(0).name, dr.children.size());
                }
            } else {
                choice = tab == NoticeReceiverTab.student || tab == NoticeReceiverTab.student_group ? "选择个别家长" : tab == NoticeReceiverTab.teacher || tab == NoticeReceiverTab.teacher_group ? "选择个别教师" : "";
            }
            vh.labelChoice.setText(choice);
            vh.actionMember.setTag(dr);
            vh.labelName.setText(dr.name);
            // Both branches set every property because views are recycled; a row without members
            // is greyed out and its check and member actions are disabled.
            if (!dr.hasMembers()) {
                vh.containerItem.setBackgroundResource(R.color.notice_teacher_empty);
                vh.labelName.setTextColor(Color.parseColor("#ff7d7d7d"));
                vh.checkView.setEnabled(false);
                vh.actionMember.setEnabled(false);
                vh.arrow.setVisibility(View.INVISIBLE);
            } else {
                vh.checkView.setEnabled(true);
                vh.actionMember.setEnabled(true);
                vh.arrow.setVisibility(View.VISIBLE);
                vh.containerItem.setBackgroundResource(R.color.white);
                vh.labelName.setTextColor(Color.parseColor("#ff000000"));
            }
            return convertView;
        }

        public void initData() {
            // When isActive() returns false, views and children are left untouched.
            if (!isActive()) {
                return;
            }
            // An empty list shows the empty label; the bottom bar is made visible only in the
            // non-empty branch.
            if (data.isEmpty()) {
                $(R.id.label_empty).setVisibility(View.VISIBLE);
                $(R.id.container_list).setVisibility(View.GONE);
            } else {
                $(R.id.container_bottom).setVisibility(View.VISIBLE);
                $(R.id.label_empty).setVisibility(View.GONE);
                $(R.id.container_list).setVisibility(View.VISIBLE);
                // Children are rebuilt from selections so that people chosen earlier stay checked
                // after a network or cache load.
                for (Receiver r : data) {
                    r.children.clear();
                    for (Receiver member : r.members) {
                        if (!selections.contains(member)) continue;
                        r.addChild(member);
                    }
                }
                ReceiverFragment.this.total();
                super.notifyDataSetChanged();
            }
        }


        /**
         * Matches the row by id rather than equals; its children become the members whose ids
         * appear in checked, in members order, while selections is left unchanged.
         */
        void updateData(Receiver outer, List<Long> checked) {
            for (Receiver parent : data) {
                if (parent.id != outer.id) {
                    continue;
                }
                parent.children.clear();
                for (Receiver member : parent.members) {
                    if (checked.contains(member.id)) {
                        parent.addChild(member);
                    }
                }
                ReceiverFragment.this.total();
                super.notifyDataSetChanged();
                break;
            }
        }

        /**
         * Row toggle: if any member is checked the row is cleared, otherwise all of its members
         * are checked; like updateData above, this edits children only, not selections.
         */
        void checkItem(Receiver outer) {
            for (Receiver parent : data) {
                if (parent.id != outer.id) {
                    continue;
                }
                if (parent.hasChildChecked()) {
                    parent.clearChildren();
                } else {
                    parent.checkAllChildren();
                }
                ReceiverFragment.this.total();
                super.notifyDataSetChanged();
                break;
            }
        }

        /**
         * Rebuilds every row's children from selections, then refreshes the count and the list.
         */
        public void updateData(boolean notify) {
            for (Receiver parent : data) {
                parent.children.clear();
                for (Receiver member : parent.members) {
                    if (!selections.contains(member)) continue;
                    parent.addChild(member);
                }
            }
            ReceiverFragment.this.total();
            notifyDataSetChanged();
        }
    }

    View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Receiver dr = (Receiver) v.getTag();
            // Rows without members are ignored, matching the disabled look set in getView.
            if (!dr.hasMembers()) {
                return;
            }
            if (R.id.action_choice == v.getId()) {
                adapter.checkItem(dr);
            } else if (R.id.action_member == v.getId()) {
                // Sends the ids of the row's checked members; the host's answer comes back through
                // onMemberChoice.
                List<Long> checked = new ArrayList<>();
                for (Receiver receiver : dr.children) {
                    checked.add(receiver.id);
                }
                report.chooseMember(checked, dr);
            }
        }
    };

    class ViewHolder {
        View containerItem, checkView, actionChoice, actionMember, arrow;
        TextView labelName, labelChoice;
    }

    /**
     * The all-selected mark needs at least one unique selection, because isAllSelected is true
     * when every row lacks members. For example, seven empty teacher-role rows give true but size
     * 0, so the mark stays off.
     */
    void total() {
        int size = adapter.getUniqueSelections().size();
        $(R.id.action_all).setSelected(isAllSelected() && size > 0);
        ((TextView) $(R.id.label_count)).setText(StringUtils.formatChina("已选%d人", size));
    }

    /**
     * Rows without members are skipped, and empty data counts as not all selected.
     */
    boolean isAllSelected() {
        if (data.isEmpty()) {
            return false;
        }
        for (Receiver dr : data) {
            if (!dr.hasMembers()) {
                continue;
            }
            if (!dr.allChildrenChecked()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDataOnResume();
    }

    @Override
    public void onDestroyView() {
        if (null != loadDisposable) {
            loadDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Reloads only when the last load ended in an error, so returning to the screen retries a
     * failed load without refetching good data.
     */
    private void loadDataOnResume() {
        if (dataError) {
            removeError();
            loadData();
        }
    }
}
