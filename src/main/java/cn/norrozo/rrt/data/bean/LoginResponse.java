/*
 * Holds the server's login reply and turns it into a UserModel through toUser(). That call copies
 * identity fields and sets learning-stage flags from learnStage and userRole. It picks the current
 * role from appInfo5_0 and picks a class through PublicProperty.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.utils.TimeUtils;

import java.io.Serializable;
import java.util.List;

public class LoginResponse extends LogItem {

    public long id;

    public int integral;

    public String newUserFace;
    public String schoolName;
    public String token;
    public long schoolId;

    public List<WebApp> applicationInfos;

    /**
     * Requires appInfo5_0 to be non-null with at least one entry, because addAll and get(0) read
     * it. publicProperty must also be non-null.
     */
    public UserModel toUser() {
        UserModel model = new UserModel();
        model.setId(id);
        model.setToken(token);
        model.setUserrole(userRole);
        model.setUsername(userName);
        model.setLoginTime(TimeUtils.now());
        model.setStudentId(studenId);
        model.getAppInfo5_0().addAll(appInfo5_0);
        model.setSchoolname(schoolName);
        model.setSchoolid(schoolId);
        model.setLearnStage(learnStage);
        model.setSystemGroupChatDisabled(systemGroupChatDisabled);

        // Preschool when learnStage is 0. Child when stage is 1 and role is 1 or 2. Junior student
        // when stage is 2 or 3 and role is 1 or 2. For example, stage 2 with role 4 sets none of
        // the three.
        model.setPreschool((learnStage == 0));
        model.setChild((learnStage == 1 && (userRole == 1 || userRole == 2)));
        model.setJuniorStudent((learnStage == 2 || learnStage == 3) && (userRole == 1 || userRole == 2));

        //默认选择第一个角色
        model.setCurRole(appInfo5_0.get(0));
        //幼小部，角色为4且有两个角色时，使用第二个角色
        if (model.getPreschool() && userRole == 4) {
            // Only an exact count of two switches the role; with three or more roles the first
            // stays selected.
            if (appInfo5_0.size() == 2) {
                model.setCurRole(appInfo5_0.get(1));
            }
        }

        model.setWebApps(applicationInfos);

        ClassLogin classModel;

        // Roles 1 and 2 read the fixed Class field. Role 3 and above go through getAClass(), which
        // may return null, and then classid and className stay unset.
        if (userRole < 3) {
            classModel = publicProperty.Class;
        } else {
            classModel = publicProperty.getAClass();
        }
        if (classModel != null) {
            model.setClassid(classModel.classId);
            model.setClassName(classModel.classAlias);
        }
        return model;
    }

    public List<UserRole> appInfo5_0;
    public PublicProperty publicProperty;
    public String userName;
    public int userRole;
    public long studenId;
    public int learnStage;

    //默认为false
    public boolean systemGroupChatDisabled;

    public static class PublicProperty implements Serializable {
        public String areaId;
        public String cityId;
        public String provinceId;
        public String deviceNumber;
        public ClassLogin Class;
        public ClassLogin masterManageClass;

        public List<ClassLogin> subjectClassList;

        public boolean isClassMaster;
        public long studentId;

        /**
         * A class master gets masterManageClass. Anyone else gets the first subject class, or null
         * when the list is empty; the list must be non-null on that path.
         */
        public ClassLogin getAClass() {
            if (isClassMaster) {
                return masterManageClass;
            } else {
                if (!subjectClassList.isEmpty()) {
                    return subjectClassList.get(0);
                } else {
                    return null;
                }
            }
        }
    }
}
