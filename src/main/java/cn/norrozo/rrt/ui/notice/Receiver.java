/*
 * Represents one recipient of a notice: a student, teacher, class, group or bundle, told apart by
 * an int type that the set methods write and the is methods test. The constructors turn several
 * data beans into this one shape. For a class or group, users holds every member, members holds
 * the enabled ones, and children holds the members currently selected. The check methods compare
 * children against members. Equality uses id, TeacherRole and GroupId, so the contains checks in
 * addChild and addMember treat receivers as duplicates when those three fields match.
 */
package cn.norrozo.rrt.ui.notice;

import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.data.bean.NoticeClass;
import cn.norrozo.rrt.data.bean.NoticeClassMember;
import cn.norrozo.rrt.data.bean.NoticeGroupItem;
import cn.norrozo.rrt.data.bean.NoticeGroupMember;
import cn.norrozo.rrt.data.bean.NoticeObjectMemberModel;
import cn.norrozo.rrt.data.bean.Subject;
import cn.norrozo.rrt.data.bean.TeacherModel;
import cn.norrozo.rrt.ui.notice.response.NoticeGroup;

import java.util.ArrayList;
import java.util.List;

public class Receiver extends LogItem
{

    static final String className = Receiver.class.getName();

    /**
     * Built from the fully qualified class name plus ".Key".
     */
    public static final String Key = className + ".Key";

    static final int Type_Student = 1984;

    static final int Type_Student_Class = 1985;

    static final int Type_Student_Group = 1986;

    static final int Type_Teacher = 1987;

    static final int Type_Teacher_Group = 1988;

    static final int Type_Student_Bundle = 1991;

    static final int Type_Group = 1990;

    public void setStudentBundle()
    {
        type = Type_Student_Bundle;
    }

    public boolean isStudentBundle()
    {
        return type == Type_Student_Bundle;
    }

    public void setStudentType()
    {
        type = Type_Student;
    }

    public void setStudentClassType()
    {
        type = Type_Student_Class;
    }

    public void setStudentGroupType()
    {
        type = Type_Student_Group;
    }

    public void setTeacherType()
    {
        type = Type_Teacher;
    }

    public void setType_Teacher_GroupType()
    {
        type = Type_Teacher_Group;
    }

    public boolean isStudent()
    {
        return type == Type_Student;
    }

    public boolean isStudentClass()
    {
        return type == Type_Student_Class;
    }

    public boolean isStudentGroup()
    {
        return type == Type_Student_Group;
    }

    public boolean isTeacher()
    {
        return type == Type_Teacher;
    }

    public boolean isTeacherGroup()
    {
        return type == Type_Teacher_Group;
    }

    public boolean isGroup()
    {
        return type == Type_Group;
    }

    public void setTypeGroup()
    {
        type = Type_Group;
    }

    /**
     * Stays 0 unless a set method or the TeacherModel constructor assigns it, and 0 matches none
     * of the is checks.
     */
    public int type;

    public long id;

    public String name;

    public long classId;

    public long GroupId;

    public String classAlias;

    public String spell;

    public boolean checked;

    // 是否禁用
    public boolean invalid;

    public List<Receiver> chooseReceivers;

    public List<Subject> subjects;

    public List<Receiver> children;
    //未禁用的成员
    public List<Receiver> members;

    public List<TeacherModel> teachers;

    public List<Receiver> classes;
    //所有成员（含禁用）
    public List<Receiver> users;

    public boolean focused;

    public int TeacherRole;

    public String jsonKey;

    public Receiver()
    {
    }

    /**
     * id and classId both take the class id. When the class has no members, children, members and
     * users stay null, so hasMembers reports false.
     */
    public Receiver(NoticeClass nc)
    {
        this.id = nc.classId;
        this.classId = nc.classId;
        this.name = nc.classAlias;
        this.subjects = nc.subjects;

        if (nc.classMembers != null && !nc.classMembers.isEmpty())
        {
            // children starts empty: nothing is selected until checkAllChildren or addChild fills
            // it.
            this.children = new ArrayList<Receiver>();
            this.members = new ArrayList<Receiver>();
            this.users = new ArrayList<Receiver>();

            for (NoticeClassMember m : nc.classMembers)
            {
                Receiver r = new Receiver(m);
                this.users.add(r);
                if (!r.invalid)
                {
                    this.members.add(r);
                }
            }
        }

    }

    public Receiver(NoticeClassMember nc)
    {
        this.id = nc.studentId;
        this.name = nc.studentName;
        this.classId = nc.classId;
        this.spell = nc.spell;
        this.invalid = !nc.isValid();
    }

    public Receiver(NoticeGroupItem g)
    {
        this.id = g.groupId;
        this.name = g.groupName;
        // Unlike the class constructor, this always allocates the three lists, even for a group
        // with no members.
        this.children = new ArrayList<Receiver>();
        this.members = new ArrayList<Receiver>();
        this.users = new ArrayList<Receiver>();

        for (NoticeGroupMember m : g.groupMembers)
        {
            Receiver r = new Receiver(m);
            this.users.add(r);
            if (m.isValid())
            {
                this.members.add(r);
            }
        }
    }

    public Receiver(NoticeGroupMember m)
    {
        this.id = m.userId;
        this.name = m.userName;
        this.classId = m.classId;
        this.spell = m.spell;
    }

    public Receiver(NoticeObjectMemberModel n)
    {
        this.id = n.getId();
        this.name = n.getName();
        this.classId = n.classId;

    }

    public Receiver(TeacherModel model)
    {
        this.id = model.teacherId;
        this.name = model.teacherName;
        this.TeacherRole = model.teacherRole;
        // Any nonzero userService marks the teacher as disabled.
        this.invalid = (model.userService != 0);
        setTeacherType();
    }

    public Receiver(NoticeGroup model)
    {
        this.id = model.GroupId;
        this.name = model.GroupName;
    }

    /**
     * type is not compared, so a student and a group with the same id, TeacherRole and GroupId
     * count as equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Receiver receiver = (Receiver) o;

        if (id != receiver.id)
        {
            return false;
        }
        if (TeacherRole != receiver.TeacherRole)
        {
            return false;
        }
        if (GroupId != receiver.GroupId)
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds each long into an int in the same way Long.hashCode does. For id=5, TeacherRole=0
        // and GroupId=0: 5, then 31*5+0=155, then 31*155+0=4805.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + TeacherRole;
        result = 31 * result + (int) (GroupId ^ (GroupId >>> 32));
        return result;
    }

    public boolean hasMembers()
    {
        return this.members != null && this.members.size() > 0;
    }

    /**
     * Counts the members not marked invalid and reports true only when that count equals the size
     * of children. For example, 3 enabled members with 3 children gives true.
     */
    public boolean allChildrenChecked()
    {
        int checked = 0;
        if (hasMembers())
            for (Receiver r : this.members)
            {
                if (!r.invalid)
                {
                    checked++;
                }
            }
        return hasMembers() && checked == this.children.size();
    }

    public boolean hasChildChecked()
    {
        // True when any child is selected, but only for a receiver that has members.
        return hasMembers() && this.children.size() > 0;
    }

    public void clearChildren()
    {
        this.children.clear();
    }

    /**
     * Appends the enabled members to children without the duplicate check that addChild makes.
     */
    public void checkAllChildren()
    {
        for (Receiver sm : this.members)
        {
            if (!sm.invalid)
            {
                this.children.add(sm);
            }
        }
    }

    /**
     * contains relies on equals, so a receiver with the same id, TeacherRole and GroupId is not
     * added twice.
     */
    public void addChild(Receiver r)
    {
        if (!this.children.contains(r))
        {
            this.children.add(r);
        }
    }

    public void addMember(Receiver m)
    {
        if (!this.members.contains(m))
        {
            this.members.add(m);
        }
    }

    /**
     * Requires teachers to have been assigned first, because no constructor allocates it.
     */
    public void addTeacher(TeacherModel m)
    {
        if (!this.teachers.contains(m))
        {
            this.teachers.add(m);
        }
    }
}
