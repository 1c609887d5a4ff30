/*
 * Photo in a user's space whose identity is photoId; notChecked compares path with one fixed
 * placeholder image address, and visible tests the audit status.
 */
package cn.norrozo.rrt.data.bean;

public class UserSpacePhoto extends LogItem {

    public String photoId, photoName, description, dateCreated, path, photoPath, shareUrl;
    public long ownerId, albumId;
    public String ownerName, cP_Subject;
    public int auditStatus; //审核状态
    public int privacyStatus;
    public long cP_ObjectId;

    /**
     * Exact string match, and path must be non-null.
     */
    public boolean notChecked() {
        return path.equals("http://nmapi.example/app-api/static/uploads/community-dynamic/noPrivDefault.png");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserSpacePhoto photo = (UserSpacePhoto) o;

        return photoId.equals(photo.photoId);

    }

    @Override
    public int hashCode() {
        return photoId.hashCode();
    }

    /**
     * True only for an auditStatus of exactly 40.
     */
    public boolean visible() {
        return auditStatus == 40;
    }
}
