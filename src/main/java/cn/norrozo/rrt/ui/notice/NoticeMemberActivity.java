/*
 * Lets the user tick members of one recipient group and sends them back to
 * NoticeAcceptorListActivity. onCreate reads the parent Receiver, the selection id list and the
 * role. loadData then fills objectList from the parent's users or teachers, sorts it and groups
 * runs of equal first letters into single-key maps. NoticeMembersAdapter shows one row per letter,
 * each holding a GridView backed by GroupMemberFilterAdapter. Every click edits the selection
 * list; each adapter's notifyDataSetChanged then re-derives the check flags from that list and
 * calls total to refresh the button labels. setResullt turns the checked members into child
 * Receivers of the parent.
 */
package cn.norrozo.rrt.ui.notice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.norrozo.rrt.adapter.AeduAdapter;
import cn.norrozo.rrt.data.bean.NoticeObjectMemberModel;
import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.utils.DensityUtil;
import cn.norrozo.rrt.utils.StringUtils;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeMemberActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private TextView filter;
    private TextView ensure;
    private ListView listView;
    private TextView selectAll;
    private NoticeMembersAdapter adapter = null;
    private TextView noData;
    /**
     * Flat member list. sortMember orders it so that assembleFetter can group entries that sit
     * next to each other.
     */
    private List<NoticeObjectMemberModel> objectList = new ArrayList<>();

    private Receiver parent;
    /**
     * Number of members whose userServer is "0", set by setListt. allChecked compares it with the
     * checked count.
     */
    int validCount;
    /**
     * Ids of the selected members. The list comes from the caller's extra, changes only through
     * addSelection and removeSelection, and is sent back in the result. Every model's check flag
     * is derived from it.
     */
    List<Long> selection;

    NoticeAcceptorListActivity.Role role;

    /**
     * @see BaseActivity #onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        parent = (Receiver) getIntent().getSerializableExtra(Receiver.Key);
        // The caller must supply this extra, because later code calls contains on it without a
        // null check.
        selection = (ArrayList) getIntent().getSerializableExtra("selections");
        role = (NoticeAcceptorListActivity.Role) getIntent().getSerializableExtra("role");
        setContentView(R.layout.activity_notice_member);
        initView();
        initOnClickListner();

        loadData();
    }

    void loadData() {
        // Teacher groups get their models from parent.teachers through ViewTool; every other group
        // builds models from parent.users.
        if (parent.isTeacher()) {
            initTeacherMembers();
        } else {
            loadMembers();
        }
    }

    private void loadMembers() {
        showHideNoData(false);
        objectList = new ArrayList<>();
        for (Receiver object : parent.users) {
            NoticeObjectMemberModel model = new NoticeObjectMemberModel();
            model.setFirstLetter(object.spell);
            model.setName(object.name);
            model.setId(object.id);
            model.setCheck(false);
            model.classId = object.classId;
            // A userServer of "0" marks a valid member. An invalid Receiver gets "1", which the
            // grid draws in red and neither click nor select-all changes.
            model.setUserServer(object.invalid  ? "1" : "0");
            objectList.add(model);
        }
        List<Map<String, List<NoticeObjectMemberModel>>> members = sortMember();
        // assembleFetter returns null for an empty list, so an empty list is passed instead. The
        // list view stays visible rather than the no-data view.
        if (members == null) {
            members = new ArrayList<>();
        }
        adapter.setListt(members);
    }

    private void initTeacherMembers() {
        objectList = ViewTool.getGroupMembers(parent.teachers, NoticePermissionManager.TYPE_TEACHER_MEMBER);
        showHideNoData(false);
        List<Map<String, List<NoticeObjectMemberModel>>> members = sortMember();
        if (members == null) {
            members = new ArrayList<>();
        }
        adapter.setListt(members);
    }

    private void showHideNoData(boolean isShow) {
        if (isShow) {
            noData.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            noData.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private List<Map<String, List<NoticeObjectMemberModel>>> sortMember() {
        //分类排序
        ViewTool.initSortGroupMemberList(objectList);
        return assembleFetter();
    }

    /**
     * 获取以字母顺序排列的人名
     */
    private List<Map<String, List<NoticeObjectMemberModel>>> assembleFetter() {
        //以字母分类排序的人员集合
        List<Map<String, List<NoticeObjectMemberModel>>> listRength = new ArrayList<>();
        // Example: first letters A, A, B, A produce three single-key maps, A:[1,2], B:[3] and
        // A:[4]. Grouping therefore relies on the sort having put equal letters together.
        if (objectList == null || objectList.size() <= 0) {
            return null;
        }
        Map<String, List<NoticeObjectMemberModel>> members = null;
        for (int i = 0; i < objectList.size(); i++) {
            NoticeObjectMemberModel model = objectList.get(i);
            String name = model.getFirstLetter();
            if (i == 0) {//第一次默认以第一个数据创建一组
                //以字母为key，以相同字母的成员为值
                members = assembleFetterMembers(listRength, model, name);
            } else {
                //从第二个元素开始，判断其是否首字母是否相同，如果相同，加入同一集合，如果不相同，则重新创建一个以字母为key的集合
                if (name.equals(objectList.get(i - 1).getFirstLetter())) {
                    // members is the map created for the current run, so a matching letter extends
                    // that group.
                    members.get(name).add(model);
                } else {
                    //当前迭代首字母与前一个迭代首字母不同时重新创建一个集合
                    members = assembleFetterMembers(listRength, model, name);
                }
            }
        }
        return listRength;
    }

    /**
     * 以字母为key，相同字母的成员为值加入列表
     */
    private Map<String, List<NoticeObjectMemberModel>> assembleFetterMembers(List<Map<String, List<NoticeObjectMemberModel>>> listRength,
                                                                            NoticeObjectMemberModel model, String name) {
        // Each group is a single-key HashMap, and the adapters read its only key through
        // keySet().iterator().next().
        Map<String, List<NoticeObjectMemberModel>> members = new HashMap<>();
        List<NoticeObjectMemberModel> memberList = new ArrayList<>();
        memberList.add(model);
        members.put(name, memberList);
        listRength.add(members);
        return members;
    }

    private void initOnClickListner() {
        findViewById(R.id.send_notice_group_member_back).setOnClickListener(this);
        selectAll.setOnClickListener(this);
        title.setOnClickListener(this);
        filter.setOnClickListener(this);
        ensure.setOnClickListener(this);
    }

    private void initView() {
        title = (TextView) findViewById(R.id.send_notice_group_member_title);
        filter = (TextView) findViewById(R.id.send_notice_group_member_filter);
        ensure = (TextView) findViewById(R.id.send_notice_group_member_ensure);
        listView = (ListView) findViewById(R.id.send_notice_group_member_list);
        noData = (TextView) findViewById(R.id.send_choice_group_member_no_data);
        selectAll = (TextView) findViewById(R.id.send_notice_group_member_select_all);

        title.setText(parent.name);

        List<Map<String, List<NoticeObjectMemberModel>>> members = new ArrayList<>();

        adapter = new NoticeMembersAdapter(activity, members, ensure);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The title and filter views share this listener, but they match no case, so clicking them
        // does nothing.
        switch (v.getId()) {
            case R.id.send_notice_group_member_ensure:
                ensureChoiceMembers();
                break;
            case R.id.send_notice_group_member_select_all:
                adapter.selectAll();
                break;
            case R.id.send_notice_group_member_back:
                finish();
                break;
        }
    }

    /**
     * 确定按钮 选择成员
     */
    private void ensureChoiceMembers() {
        setResullt();
    }

    void setResullt() {
        List<Receiver> childs = adapter.getCheckedReceivers();
        // With nothing checked, a toast is shown and the screen stays open.
        if (childs.isEmpty()) {
            toast("请至少选择一个发送对象");
        } else {
            // 更新父组
            parent.children.clear();
            parent.children.addAll(childs);

            Intent intent = new Intent();
            intent.putExtra(Receiver.Key, parent);
            intent.putExtra("selections", new ArrayList<>(selection));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    void total() {
        boolean all = adapter.allChecked();
        // The confirm label shows the checked count, and the select-all label flips once every
        // valid member is checked.
        String total = StringUtils.formatChina("确定（%d）", adapter.getCheckedReceivers().size());
        ensure.setText(total);
        if (all) {
            selectAll.setText("取消");
        } else {
            selectAll.setText("全选");
        }
    }

    /**
     * 成员列表
     */
    private class NoticeMembersAdapter extends AeduAdapter<Map<String, List<NoticeObjectMemberModel>>> {

        private TextView ensure;

        public NoticeMembersAdapter(Context context, List<Map<String, List<NoticeObjectMemberModel>>> list) {
            super(context, list);
        }

        public NoticeMembersAdapter(Context context, List<Map<String, List<NoticeObjectMemberModel>>> list, TextView ensure) {
            this(context, list);
            this.ensure = ensure;
        }

        /**
         * Sets the data, then makes one pass over it. For the student roles it appends the parent
         * suffix to names that lack it. It also counts the valid members and checks those whose id
         * is in selection.
         */
        public void setListt(List<Map<String, List<NoticeObjectMemberModel>>> datas){
            setList(datas);
            int validCount = 0;
            for (int i = 0; i < datas.size(); i++) {
                Map<String, List<NoticeObjectMemberModel>> d = datas.get(i);
                String key =   d.keySet().iterator().next();
                List<NoticeObjectMemberModel> member = d.get(key);
                for (NoticeObjectMemberModel m : member) {
                    if (NoticeMemberActivity.this.role == NoticeAcceptorListActivity.Role.student
                            || NoticeMemberActivity.this.role == NoticeAcceptorListActivity.Role.studentGroup) {
                        String name = m.getName();
                        if (name == null) {
                            name = "";
                        }
                        // The endsWith test stops the suffix from doubling when setListt runs
                        // again on the same models.
                        if (!name.endsWith("家长")) {
                            m.setName(name + "家长");
                        }
                    }
                    if ("0".equals(m.getUserServer())) {
                        validCount++;
                        if (selection.contains(m.getId())){
                            m.setCheck(true);
                        } else {
                            m.setCheck(false);
                        }
                    }
                }
            }
            NoticeMemberActivity.this.validCount = validCount;
            notifyDataSetChanged();
        }

        void selectAll() {
            int size = getList().size();
            // Acts as a toggle: if every valid member is checked, every valid id is removed;
            // otherwise every valid id is added. Invalid members are skipped either way.
            boolean check = !allChecked();
            for (int i = 0; i < size; i++) {
                Map<String, List<NoticeObjectMemberModel>> d = getList().get(i);
                String key =   d.keySet().iterator().next();
                List<NoticeObjectMemberModel> member = d.get(key);
                for (NoticeObjectMemberModel m : member) {
                    if ("0".equals(m.getUserServer())) {
                        if (check){
                            addSelection(m.getId());
                        } else {
                            removeSelection(m.getId());
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        boolean allChecked() {
            // Requiring validCount > 0 means an empty or all-invalid group never counts as all
            // checked.
            return NoticeMemberActivity.this.validCount > 0 && NoticeMemberActivity.this.validCount == getCheckedReceivers().size();
        }

        @Override
        public void notifyDataSetChanged() {
            // Check flags are rebuilt from selection before redrawing, so changes made through the
            // grid adapters show here too. total then updates both labels.
            for (int i = 0; i < getList().size(); i++) {
                Map<String, List<NoticeObjectMemberModel>> d = getList().get(i);
                String key =   d.keySet().iterator().next();
                List<NoticeObjectMemberModel> member = d.get(key);
                for (NoticeObjectMemberModel m : member) {
                    if ("0".equals(m.getUserServer())) {
                        if (selection.contains(m.getId())){
                            m.setCheck(true);
                        } else {
                            m.setCheck(false);
                        }
                    }
                }
            }
            total();
            super.notifyDataSetChanged();
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_send_notice_member, null);
                holder.title = (TextView) view.findViewById(R.id.item_member_sort);
                holder.gridView = (GridView) view.findViewById(R.id.item_member_gridview);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }

            Map<String, List<NoticeObjectMemberModel>> m = getList().get(position);
            String key = m.keySet().iterator().next();
            holder.title.setText(key);
            List<NoticeObjectMemberModel> member = m.get(key);
            // A new grid adapter is made on every bind. It shares the same models and selection
            // list, so the check state lives in those rather than in the adapter.
            GroupMemberFilterAdapter groupAdapter = new GroupMemberFilterAdapter(getContext(), member, this, ensure);

            int height = reckonHeight(member.size());
            holder.gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            holder.gridView.setAdapter(groupAdapter);

            return view;
        }

        private int reckonHeight(int count) {
            final int itemHeight = 40;
            // Height covers rows of three cells, each the pixel value of 40dp, plus 10px. For
            // example, 7 members need 3 rows, so if 40dp is 80px the height is 80*3+10 = 250.
            return DensityUtil.dip2px(getContext(), itemHeight) * (count % 3 == 0 ? count / 3 : count / 3 + 1) + 10;
        }

        private class ViewHolder {
            private TextView title;
            private GridView gridView;
            GroupMemberFilterAdapter adapter;
        }

        public List<Receiver> getCheckedReceivers() {
            List<Receiver> receivers = new ArrayList<>();
            for (Map<String, List<NoticeObjectMemberModel>> d : getList()){
                String key =   d.keySet().iterator().next();
                List<NoticeObjectMemberModel> member = d.get(key);
                for (NoticeObjectMemberModel m : member) {
                    if (m.isCheck()){
                        // The child's type is student when the parent is a student group or class,
                        // and teacher otherwise.
                        Receiver child = new Receiver(m);
                        if (parent.isStudentGroup() || parent.isStudentClass()) {
                            child.setStudentType();
                        } else {
                            child.setTeacherType();
                        }
                        receivers.add(child);
                    }
                }
            }
            return receivers;
        }

        /**
         * Reads a count back from the confirm label by dropping its first two characters and the
         * ASCII brackets. It returns 0 when the label has no "(".
         */
        public synchronized int getCheckedNumber(TextView ensure) {
            if (ensure != null) {
                String Ensure = "" + ensure.getText();
                String nums = Ensure.substring(2, Ensure.length());
                if (nums.contains("(")) {
                    String numt = nums.replace("(", "");
                    String num = numt.replace(")", "");
                    if (!TextUtils.isEmpty(num)) {
                        return Integer.parseInt(num);
                    }
                }
            }
            return 0;
        }
    }

    class GroupMemberFilterAdapter extends AeduAdapter<NoticeObjectMemberModel> {
        public GroupMemberFilterAdapter(Context context, List<NoticeObjectMemberModel> list) {
            super(context, list);
        }

        public GroupMemberFilterAdapter(Context context, List<NoticeObjectMemberModel> list, AeduAdapter adapter, TextView ensure) {
            this(context, list);
        }

        /**
         * Only valid members respond. The flipped flag decides whether the id is added to or
         * removed from selection, and notifyDataSetChanged then resets every flag from selection.
         */
        View.OnClickListener itemClick = v -> {
            NoticeObjectMemberModel object = (NoticeObjectMemberModel) v.getTag(R.id.tag_first);
            if ("0".equals(object.getUserServer())) {
                object.setCheck(!object.isCheck());
                if (object.isCheck()) {
                    addSelection(object.getId());
                } else {
                    removeSelection(object.getId());
                }
                notifyDataSetChanged();
            }
        };

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getContext()).inflate(R.layout.only_checkbox, null);
                holder.label = view.findViewById(R.id.item_checkbox);
                holder.label.setOnClickListener(itemClick);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            NoticeObjectMemberModel object = getList().get(position);
            holder.label.setText(object.getName());
            check(holder.label, object.isCheck());
            // The model is stored in the tag so that the one shared click listener knows which
            // member a recycled label currently shows.
            holder.label.setTag(R.id.tag_first, object);

            //是否为无效用户
            if ("0".equals(object.getUserServer())) {
                holder.label.setTextColor(Color.BLACK);
            } else {
                ViewTool.setTextColorDrawable(holder.label, Color.RED, R.drawable.check_42_default);
            }

            return view;
        }

        /**
         * 切换复选框选择状态
         */
        private void changeCheckBoxState(TextView label, int position) {
            if (label == null) {
                return;
            }
            boolean isChecked = getList().get(position).isCheck();
            getList().get(position).setCheck(!isChecked);
            total();
            notifyDataSetChanged();
        }

        private class ViewHolder {
            private TextView label;
        }

        @Override
        public void notifyDataSetChanged() {
            // Unlike the row adapter, this sets the flags of invalid members from selection as
            // well.
            for (NoticeObjectMemberModel m : getList()) {
                if (selection.contains(m.getId())) {
                    m.setCheck(true);
                } else {
                    m.setCheck(false);
                }
            }
            total();
            super.notifyDataSetChanged();
        }


        private void check(TextView tv, boolean checked) {
            if (checked) {
                ViewTool.setTextColorDrawable(tv, 0, R.drawable.check_yes);
            } else {
                ViewTool.setTextColorDrawable(tv, 0, R.drawable.check_un);
            }
        }
    }

    /**
     * contains autoboxes the id to Long, so the membership test compares values.
     */
    private void addSelection(long id){
        if (!selection.contains(id)){
            selection.add(Long.valueOf(id));
        }
    }

    private void removeSelection(long id){
        // Long.valueOf selects remove(Object); a bare long would widen to neither overload's int
        // and would not compile as an index call anyway, so the boxed form makes the value removal
        // explicit.
        if (selection.contains(id)){
            selection.remove(Long.valueOf(id));
        }
    }
}
