/*
 * Describes one forward request: the forwarder's own text, the original log and object ids, and a
 * class or personal archive payload. The from-methods set forWardArchiveSourceType to a fixed tag
 * for the original's kind. The to-methods set archiveSourceType. Each call overwrites the earlier
 * tag, so only the last from-call and the last to-call count.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class ForWardLogVM implements Serializable {
    public String selfText;
    public String cP_ObjectId;
    public String oldLogId;
    public String oldObjectId;

    public ForWardArchiveClassVM createArchiveClassVM;
    public ForWardArchivePersonerVM createArchivePersonerVM;
    public String archiveSourceType;
    public String forWardArchiveSourceType; // 必传字段

    public void fromClass() {
        this.forWardArchiveSourceType = "Class";
    }

    public void fromCommunity() {
        this.forWardArchiveSourceType = "Community";
    }

    public void fromUserLog() {
        this.forWardArchiveSourceType = "Personer";
    }

    public void fromUserPhotoDynamic() {
        this.forWardArchiveSourceType = "Personer_PhotoDynamic";
    }

    public void fromUserPhotoSingle() {
        this.forWardArchiveSourceType = "Personer_Photo";
    }

    public void fromSchool() {
        this.forWardArchiveSourceType = "School";
    }

    public void fromEducationNews() {
        this.forWardArchiveSourceType = "EduTopNews";
    }

    public void fromClassPhoto() {
        this.forWardArchiveSourceType = "ClassPhoto";
    }

    public void fromSchoolPhoto() {
        this.forWardArchiveSourceType = "SchoolPhoto";
    }

    public void toClass() {
        this.archiveSourceType = "Class";
    }

    public void toCommunity() {
        // Writes the tag "Personer", not "Community", into archiveSourceType.
        this.archiveSourceType = "Personer";
    }


    public ForWardLogVM() {
    }

    /**
     * Argument order matters: the first is the old object id and the second the old log id.
     */
    public ForWardLogVM(String oldObjectId, String oldLogId) {
        this.oldObjectId = oldObjectId;
        this.oldLogId = oldLogId;
    }
}
