/*
 * Lets the user pick groups as notice recipients through two tabs, each listing the groups of one
 * GroupType. onCreate shows the group filter bar, styles the left tab as selected and loads all
 * groups once. After that, changeChoiceGroup refilters objectGroups into screenGroups each time
 * the chosen tab changes and hands the grouped list to the inherited adapter. The isTeacherGroup
 * flag set during that refilter is returned in the intent together with the chosen names.
 */
package cn.norrozo.rrt.ui.desk;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.norrozo.rrt.HttpRequest;
import cn.norrozo.rrt.data.UrlConst;
import cn.norrozo.rrt.data.bean.ObjectGroupModel;
import cn.norrozo.rrt.data.bean.ObjectType;
import cn.norrozo.rrt.interfaces.RequestResultCallBack;
import cn.norrozo.rrt.ui.widget.RoundDialog;
import cn.norrozo.rrt.utils.ViewTool;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SendNoticeChoiceGroup extends BaseChoiceObject {

    /**
     * GroupType values: the left tab lists type 3 and sets isTeacherGroup, while the right tab
     * lists type 1.
     */
    private final int GROUP_TYPE_TEACHER = 3;
    private final int GROUP_TYPE_STUDENT = 1;

    private TextView groupAll;
    private TextView groupTeacher;
    private TextView choiceGroupAllLineLeft;
    private TextView choiceGroupAllLineRight;


    private List<ObjectGroupModel> objectGroups;
    private List<ObjectGroupModel> screenGroups;

    /**
     * True while the left tab is shown. It starts false so that the changeChoiceGroup(true) call
     * after loading sees a change and builds the list.
     */
    private boolean isLeft = false;


    @Override
    protected void onCreate() {
        super.onCreate();
        initTitleView();
        initChildView();
        initData();
    }

    private void initData() {
        RoundDialog.showRoundProcessDialog(this);
        HttpRequest request = new HttpRequest(this);
        String url = String.format(UrlConst.GETGROUPS, "" + userModel.getId(), userModel.getToken());
        request.get(url, ObjectGroupModel.ObjectGroupResult.class, new RequestResultCallBack() {
            @Override
            public void onResult(int code, Object value) {
                if (value == null) {
                    showHideNoData(true);
                    // On a failed request isLeft becomes true without any list being built, so a
                    // later left tab click is ignored and only a right tab click rebuilds the
                    // list.
                    isLeft = true;
                } else {
                    showHideNoData(false);
                    ObjectGroupModel.ObjectGroupResult result = (ObjectGroupModel.ObjectGroupResult) value;
                    if (result.result == 0 && result.msg != null) {
                        objectGroups = result.msg;
                        changeChoiceGroup(true);
                    }
                }
                RoundDialog.cancelRoundDialog();
            }
        });

    }

    private void initTitleView() {
        findViewById(R.id.choice_object_filter_teacher).setVisibility(View.GONE);
        findViewById(R.id.choice_object_filter_group).setVisibility(View.VISIBLE);
        findViewById(R.id.choice_object_filter_class).setVisibility(View.GONE);
    }

    private void initChildView() {
        title.setTextViewText("群组");

        groupAll = (TextView) findViewById(R.id.choice_group_all);
        groupTeacher = (TextView) findViewById(R.id.choice_group_teacher);
        choiceGroupAllLineLeft = (TextView) findViewById(R.id.choice_group_all_line_left);
        choiceGroupAllLineRight = (TextView) findViewById(R.id.choice_group_teacher_line_right);
        findViewById(R.id.choice_group_all_layout).setOnClickListener(this);
        findViewById(R.id.choice_group_teacher_layout).setOnClickListener(this);

        // The starting colours match the left tab being selected, which is the tab
        // changeChoiceGroup(true) opens once data arrives.
        groupAll.setTextColor(getResources().getColor(R.color.light_green));
        groupTeacher.setTextColor(getResources().getColor(R.color.black));
        choiceGroupAllLineLeft.setBackgroundResource(R.color.light_green);
        choiceGroupAllLineRight.setBackgroundResource(R.color.line_gray);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.choice_group_all_layout) {
            changeChoiceGroup(true);
        } else if (id == R.id.choice_group_teacher_layout) {
            changeChoiceGroup(false);
        }
    }

    private void changeChoiceGroup(boolean isLeft) {
        // A click on the tab already shown does nothing, so the current list and selection are
        // kept.
        if (isLeft != this.isLeft) {
            initSelectAll();
            this.isLeft = isLeft;
            // screenGroups is created on first use and cleared after that, so it always holds just
            // the current tab's groups.
            if (screenGroups == null) {
                screenGroups = new ArrayList<>();
            } else {
                screenGroups.clear();
            }
            if (isLeft) {
                groupAll.setTextColor(getResources().getColor(R.color.light_green));
                groupTeacher.setTextColor(getResources().getColor(R.color.black));
                choiceGroupAllLineLeft.setBackgroundResource(R.color.light_green);
                choiceGroupAllLineRight.setBackgroundResource(R.color.line_gray);
                choiceTeacherGroup();
            } else {
                groupAll.setTextColor(getResources().getColor(R.color.black));
                groupTeacher.setTextColor(getResources().getColor(R.color.light_green));
                choiceGroupAllLineLeft.setBackgroundResource(R.color.line_gray);
                choiceGroupAllLineRight.setBackgroundResource(R.color.light_green);
                choiceStudentGroup();
            }
            // isTeacherGroup has just been set by the chosen filter method and is passed so the
            // grouping matches the tab.
            objectTypeList = ViewTool.getGroupData(screenGroups, ObjectType.TYPE_GROUP,isTeacherGroup);
            notifyAdapter(objectTypeList);
        }
    }

    private void choiceStudentGroup() {
        isTeacherGroup = false;
        if (objectGroups != null) {
            for (ObjectGroupModel model : objectGroups) {
                if (model.GroupType == GROUP_TYPE_STUDENT) {
                    screenGroups.add(model);
                }
            }
        }
    }

    private void choiceTeacherGroup() {
        isTeacherGroup = true;
        if (objectGroups != null) {
            for (ObjectGroupModel model : objectGroups) {
                if (model.GroupType == GROUP_TYPE_TEACHER) {
                    screenGroups.add(model);
                }
            }
        }
    }

    /**
     * Set only by choiceTeacherGroup and choiceStudentGroup, then read by the grouping call and by
     * setResult.
     */
    boolean isTeacherGroup=false;

    private void initSelectAll() {
        // Switching tabs resets the inherited select-all flag and labels for the new list.
        selectChecked = true;
        ensure.setText("确定");
        selectAll.setText("全选");
    }

    @Override
    protected void setResult(Intent ensureIntent) {
                // Uses the first selected name plus the count. For example, names A and B give
                // "A...等2个群组".
                List<String> names = adapter.getNames();
                String name = null;
                if (names != null && names.size() != 0) {
                    name = names.get(0);
                }
                int size = names.size();
                ensureIntent.putExtra("name", name + "..." + "等" + size + "个群组");
                // Tells the receiver which tab the groups came from: true for the left tab's type
                // 3 groups.
                ensureIntent.putExtra("is_teacher_group",isTeacherGroup);
                ensureIntent.putExtra("object_type", ObjectType.TYPE_GROUP);
    }
}
