/*
 * Lets the user pick notice recipients for one role and returns the picks to the caller. onCreate
 * reads the role and group flag from the intent, then initTitle maps the role to a tab and title
 * and installs a ReceiverFragment preset with the Key_Selection receiver. The fragment reports
 * back through the Report callbacks. chooseMember opens NoticeMemberActivity for one group, and
 * onActivityResult hands that screen's result back to the fragment. confirm wraps the fragment's
 * selections into one Receiver and finishes with RESULT_OK.
 */
package cn.norrozo.rrt.ui.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.norrozo.rrt.ui.BaseActivity;
import cn.norrozo.rrt.ui.manager.RequestCode;
import cn.norrozo.rrt.ui.widget.MyTitle;
import cn.norrozo.v1.ui.R;

import java.util.ArrayList;
import java.util.List;

public class NoticeAcceptorListActivity extends BaseActivity implements ReceiverFragment.Report {
    static String className = NoticeAcceptorListActivity.class.getName();

    /**
     * Extra keys are prefixed with the class name so they cannot collide with extras that other
     * screens put on the same intent.
     */
    public static final String Key_Role = className + ".Key_Role";
    public static final String Key_Group = className + ".Key_Group";
    public static final String Key_Selection = className + ".Key_Selection";

    /**
     * Read from Key_Group in onCreate, and false when the caller omits that extra.
     */
    boolean groupEnabled;

    public enum Role{
        student, teacher, studentGroup, teacherGroup
    }

    ReceiverFragment receiverFragment;

    Role role;

    View.OnClickListener onBack = v -> onBackPressed();

    @Override
    public void chooseMember(List<Long> selection, Receiver group) {
        // RequestCode.Member must match the check in onActivityResult, or the member picker's
        // result is ignored.
        Intent intent = new Intent(activity, NoticeMemberActivity.class);
        // NoticeMemberActivity reads the role, the group under Receiver.Key and the current ids
        // under "selections".
        intent.putExtra("role", role);
        intent.putExtra("objctId", group.id);
        intent.putExtra("name", group.name);
        intent.putExtra(Receiver.Key, group);
        // The ids are copied into an ArrayList because the picker casts this extra to ArrayList
        // and edits it before sending it back.
        intent.putExtra("selections", new ArrayList<>(selection));
        startActivityForResult(intent, RequestCode.Member);
    }

    @Override
    public void confirm() {
        try {
            // An empty selection shows a toast and leaves the activity open; nothing is returned.
            List<Receiver> list = new ArrayList<>();
            list.addAll(receiverFragment.getSelections());
            if (list.isEmpty()) {
                toast("请选择发送对象");
            } else {
                Receiver result = new Receiver();
                result.classes = new ArrayList<>();
                // Only the student role attaches selected classes. If reading them fails, the
                // error is logged and the result still goes out with an empty class list.
                if (role == Role.student) {
                    try {
                        result.classes.addAll(receiverFragment.getSelectedClasses());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                Intent intent = new Intent();
                result.children = list;
                intent.putExtra(Receiver.Key, result);
                // 班级
                intent.putExtra("classId", -1);
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            toast("您没有权限");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needLogin = true;
        setContentView(R.layout.activity_notice_receiver);

        // A missing extra leaves role null, which matches no branch in initTitle.
        role = (Role) getIntent().getSerializableExtra(Key_Role);
        groupEnabled = getIntent().getBooleanExtra(Key_Group, false);

        initTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is read only for the Member request with RESULT_OK, so a cancelled picker leaves
        // the fragment's selections as they were.
        if (requestCode == RequestCode.Member && resultCode == RESULT_OK) {
            Receiver group = (Receiver) data.getSerializableExtra(Receiver.Key);
            List list = (List) data.getSerializableExtra("selections");
            receiverFragment.onMemberChoice(group, list);
        }
    }

    private void initTitle() {
        MyTitle tv = findViewById(R.id.title);
        findViewById(R.id.action_title_back).setOnClickListener(onBack);

        Receiver default_value = (Receiver) getIntent().getSerializableExtra(Key_Selection);

        String title = "";
        NoticeReceiverTab tab = null;
        if (role == Role.student) {
            tab = NoticeReceiverTab.student;
            title = "发给家长";
        } else if (role == Role.studentGroup) {
            tab = NoticeReceiverTab.student_group;
            title = "发给家长群组";
        } else if (role == Role.teacher) {
            tab = NoticeReceiverTab.teacher;
            title = "发给教师";
        } else if (role == Role.teacherGroup) {
            tab = NoticeReceiverTab.teacher_group;
            title = "发给教师群组";
        }

        // When the role matches no tab, no title is set and no fragment is added.
        if (tab != null) {
            tv.setTitle(title);
            receiverFragment = ReceiverFragment.newInstance(tab, default_value);
            getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, receiverFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
