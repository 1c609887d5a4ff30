package cn.norrozo.rrt.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.norrozo.rrt.data.bean.ClassAuthorityModel;
import cn.norrozo.rrt.data.bean.ClassMemberModel;
import cn.norrozo.rrt.data.bean.GradeModel;
import cn.norrozo.rrt.data.bean.GroupMemberModel;
import cn.norrozo.rrt.data.bean.NoticeObjectMemberModel;
import cn.norrozo.rrt.data.bean.ObjectClassModel;
import cn.norrozo.rrt.data.bean.ObjectGroupModel;
import cn.norrozo.rrt.data.bean.ObjectTeacherModel;
import cn.norrozo.rrt.data.bean.ObjectType;
import cn.norrozo.rrt.data.bean.StudySectionGradeModel;
import cn.norrozo.rrt.data.bean.TeacherModel;
import cn.norrozo.rrt.data.bean.UserModel;
import cn.norrozo.rrt.data.business.HomeSchoolFunction;
import cn.norrozo.rrt.enums.StudentType;
import cn.norrozo.rrt.ui.MyApplication;
import cn.norrozo.rrt.ui.contact.PersonalDetailData;
import cn.norrozo.rrt.ui.desk.SendNotice;
import cn.norrozo.rrt.ui.im.ContactModel;
import cn.norrozo.rrt.ui.notice.TeacherRole;

/**
 * View and list helpers of the older screens: item sizes, the saved accounts, class authorities,
 * the notice receivers' lists, and opening a user's page.
 */
public class ViewTool {

    /** Width of one of columns items across the screen, less the paddings and spacingDp between items. */
    public static int reckonItemWidth(Context context, int spacingDp, int columns, int paddingLeft, int paddingRight) {
        int free = DensityUtil.screenWidth - paddingLeft - paddingRight - reckonSpacing(context, spacingDp, columns);
        return free / columns;
    }

    /** The total of the gaps of dp between count items. */
    public static int reckonSpacing(Context context, int dp, int count) {
        return DipAndPx.dip2px(context, dp) * Math.max(count - 1, 0);
    }

    /** Sets the text colour (0 keeps it) and the drawable left of the text (0 for none). */
    public static void setTextColorDrawable(TextView textView, int color, int drawableRes) {
        if (color != 0) {
            textView.setTextColor(color);
        }
        Drawable drawable = null;
        if (drawableRes != 0) {
            drawable = textView.getResources().getDrawable(drawableRes);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /** Puts the user first in the saved accounts, replacing the entry with the same id. */
    public static void addUser(UserModel user) {
        List<UserModel> users = SharedPreferences.readLoginUsers();
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getId() == user.getId()) {
                users.remove(i);
                break;
            }
        }
        users.add(0, user);
        SharedPreferences.writeLoginUsers(users);
    }

    /** Whether the signed-in user holds the authority in the class (authorities loaded per class). */
    public static boolean isClassAuthority(long classId, int authorityCode) {
        List<ClassAuthorityModel> authorities = MyApplication.getInstance().classAuthoritys.get(String.valueOf(classId));
        if (authorities == null) {
            return false;
        }
        for (ClassAuthorityModel authority : authorities) {
            if (authority.authId == authorityCode && authority.isOwn) {
                return true;
            }
        }
        return false;
    }

    public static List<Map<String, Object>> getGroupData(List<?> data, int objectType) {
        return getGroupData(data, objectType, false);
    }

    /**
     * Rows of a receivers' list: name, id, isCheck (false), type and is_teacher_group. Classes and
     * groups come from the data; teachers are offered by role (科任教师, 班主任, ...).
     */
    public static List<Map<String, Object>> getGroupData(List<?> data, int objectType, boolean isTeacherGroup) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (objectType == ObjectType.TYPE_TEACHER) {
            for (TeacherRole role : TeacherRole.values()) {
                if (role.id >= 3) {
                    rows.add(row(role.name, role.id, objectType, isTeacherGroup));
                }
            }
            return rows;
        }
        for (Object o : data) {
            if (o instanceof ObjectClassModel) {
                rows.add(row(((ObjectClassModel) o).ClassAlias, ((ObjectClassModel) o).ClassId, objectType, isTeacherGroup));
            } else if (o instanceof ObjectGroupModel) {
                rows.add(row(((ObjectGroupModel) o).GroupName, ((ObjectGroupModel) o).GroupId, objectType, isTeacherGroup));
            }
        }
        return rows;
    }

    public static List<NoticeObjectMemberModel> getGroupMembers(List<?> data, int type) {
        return getGroupMembers(data, type, StudentType.DEFAULT.getValue());
    }

    /**
     * The members of a group, class or the teachers as notice receivers. Class members are kept by
     * studentType: boarders or day students only, or all.
     */
    public static List<NoticeObjectMemberModel> getGroupMembers(List<?> data, int type, int studentType) {
        List<NoticeObjectMemberModel> members = new ArrayList<>();
        if (data == null) {
            return members;
        }
        for (Object o : data) {
            if (o instanceof ClassMemberModel) {
                ClassMemberModel m = (ClassMemberModel) o;
                if ((studentType == StudentType.BOARDER.getValue() && !m.IsOnCampus)
                        || (studentType == StudentType.DAY.getValue() && m.IsOnCampus)) {
                    continue;
                }
                NoticeObjectMemberModel member = member(m.StudentId, m.StudentName, m.Spell, m.UserService);
                member.setMemberNumber(m.StudentNumber);
                member.classId = m.ClassId;
                members.add(member);
            } else if (o instanceof GroupMemberModel) {
                GroupMemberModel m = (GroupMemberModel) o;
                NoticeObjectMemberModel member = member(m.UserId, m.UserName, m.Spell, m.UserService);
                member.classId = m.ClassId;
                members.add(member);
            } else if (o instanceof ObjectTeacherModel) {
                ObjectTeacherModel m = (ObjectTeacherModel) o;
                members.add(member(m.TeacherId, m.TeacherName, m.Spell, m.UserService));
            } else if (o instanceof TeacherModel) {
                TeacherModel m = (TeacherModel) o;
                members.add(member(m.teacherId, m.teacherName, m.teacherName, m.userService));
            }
        }
        return members;
    }

    public static void initSortGroupMemberList(List<NoticeObjectMemberModel> members) {
        initSortGroupMemberList(members, 0);
    }

    /** Sorts by first letter (0, "#" last) or by student number (1). */
    public static void initSortGroupMemberList(List<NoticeObjectMemberModel> members, int sortType) {
        if (members != null) {
            Collections.sort(members, new GroupMemberComparator(sortType));
        }
    }

    /** The student kinds a class notice can go to. */
    public static List<Map<String, Object>> getFilterClassType() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (StudentType type : StudentType.values()) {
            rows.add(filter(type.getName(), type.getValue()));
        }
        return rows;
    }

    public static List<Map<String, Object>> getFilterClassGrade(List<GradeModel> grades) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (GradeModel grade : grades) {
            rows.add(filter(grade.gradeName, grade.gradeId));
        }
        return rows;
    }

    public static List<Map<String, Object>> getFilterClassStage(List<StudySectionGradeModel> stages) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (stages != null) {
            for (StudySectionGradeModel stage : stages) {
                rows.add(filter(stage.sectionName, stage.sectionId));
            }
        }
        return rows;
    }

    /** Opens the page of the user with that name, id and avatar. */
    public static void jump2PersonalDetailData(Context context, String name, String id, String avatar) {
        ContactModel model = new ContactModel();
        model.userId = id;
        model.userName = name;
        model.newUserFace = avatar;
        Intent intent = new Intent(context, PersonalDetailData.class);
        intent.putExtra(PersonalDetailData.INTENT_PARAMS_MODEL, model);
        context.startActivity(intent);
    }

    public static void startPersonalInfoActivity(Context context, long id, String name, String avatar, boolean isFollowed) {
        ContactModel model = new ContactModel();
        model.userId = String.valueOf(id);
        model.userName = name;
        model.newUserFace = avatar;
        model.isFollowed = isFollowed;
        Intent intent = new Intent(context, PersonalDetailData.class);
        intent.putExtra(PersonalDetailData.INTENT_PARAMS_MODEL, model);
        context.startActivity(intent);
    }

    /**
     * Shows the empty view: "暂无数据" when the request was answered with no data, otherwise a
     * failure text that reloads on a tap.
     */
    public static void showNoDataView(TextView noData, boolean isProcess, View.OnClickListener reload) {
        showNoDataView(noData, isProcess, true, reload);
    }

    public static void showNoDataView(TextView noData, boolean isProcess, boolean isSuccess, View.OnClickListener reload) {
        noData.setVisibility(View.VISIBLE);
        if (isSuccess && isProcess) {
            noData.setText("暂无数据");
            noData.setOnClickListener(null);
        } else {
            noData.setText("加载失败，点击重新加载");
            noData.setOnClickListener(reload);
        }
    }

    /** Opens the page of the user found by id (reply of the personal data request), or says none was found. */
    public static void handlePersonalResult(Activity activity, String json, String id) {
        try {
            JSONObject msg = new JSONObject(json).optJSONObject("msg");
            if (msg == null) {
                Toast.showShortToast(activity, "查无此人！");
                return;
            }
            String userId = msg.optString("UserId", id);
            jump2PersonalDetailData(activity, msg.optString("UserName"), TextUtils.isEmpty(userId) ? id : userId,
                    msg.optString("PictureUrl"));
        } catch (JSONException e) {
            Toast.showShortToast(activity, "查无此人！");
        }
    }

    /** Loads who the teacher may send notices to, then opens the notice form (or says there is no permission). */
    public static void getSendObjectAuthor(final Context context) {
        new HomeSchoolFunction(context).initNoticeAuthor((code, value) -> {
            if (MyApplication.sendObjectChoices != null && MyApplication.sendObjectChoices.length > 0) {
                context.startActivity(new Intent(context, SendNotice.class));
            } else {
                Toast.showShortToast(context, "暂无发送通知的权限");
            }
        });
    }

    private static Map<String, Object> row(String name, long id, int type, boolean isTeacherGroup) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("id", id);
        map.put("isCheck", false);
        map.put("type", type);
        map.put("is_teacher_group", isTeacherGroup);
        return map;
    }

    private static Map<String, Object> filter(String name, int id) {
        Map<String, Object> map = new HashMap<>();
        map.put("name", name);
        map.put("id", id);
        return map;
    }

    private static NoticeObjectMemberModel member(long id, String name, String spell, int userService) {
        NoticeObjectMemberModel member = new NoticeObjectMemberModel();
        member.setId(id);
        member.setName(name);
        member.setFirstLetter(firstLetter(spell));
        member.setUserServer(userService == 0 ? "0" : "1");
        member.setCheck(false);
        return member;
    }

    /** Upper-case first letter of the spelling, "#" when it does not start with a letter. */
    static String firstLetter(String spell) {
        if (TextUtils.isEmpty(spell)) {
            return "#";
        }
        char c = Character.toUpperCase(spell.charAt(0));
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
