/*
 * Holds one album, built from either of two source shapes, with identity by ablumId. Ids 0 and 1
 * count as system albums, and id -1 marks the "add" placeholder made by addInstance(). The updated
 * and removed flags are not read by any method here.
 */
package cn.norrozo.rrt.data.bean;

import cn.norrozo.rrt.utils.StringUtils;

public class LogAlbum extends LogItem {

    public long ablumId;
    public String ablumName;
    public int privacyStatus;
    public String description;
    public int photoCount;
    public long ownerId;
    public String ownerName;
    public String coverPatch;

    public int auditStatus;
    public boolean updated;
    public boolean removed;

    public LogAlbum() {

    }

    public boolean isSystem() {
        return ablumId == 0 || ablumId == 1;
    }

    /**
     * viewType is copied into privacyStatus. photoCount is set to 0 because this source gives no
     * count, and auditStatus keeps its default 0.
     */
    public LogAlbum(ClassAlbumOutput item) {
        ablumId = item.ablumId;
        ablumName = item.ablumName;
        coverPatch = item.defaultPhotoUrl;
        description = item.description;
        privacyStatus = item.viewType;
        photoCount = 0;
    }

    /**
     * The cover path goes through StringUtils.removeQuery before it is stored; the other fields
     * are copied as they are.
     */
    public LogAlbum(SdkAlbum item) {
        ablumId = item.albumId;
        ablumName = item.albumName;
        coverPatch = StringUtils.removeQuery(item.coverPatch);
        description = item.description;
        privacyStatus = item.privacyStatus;
        photoCount = item.photoCount;
        auditStatus = item.auditStatus;
    }

    /**
     * Compares only ablumId, so the add placeholder equals any other album whose id is -1.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogAlbum logAlbum = (LogAlbum) o;

        return ablumId == logAlbum.ablumId;
    }

    /**
     * True only when privacyStatus is exactly 2; every other value, including the default 0, gives
     * false.
     */
    public boolean visableToAll() {
        return privacyStatus == 2;
    }

    @Override
    public int hashCode() {
        return (int) (ablumId ^ (ablumId >>> 32));
    }

    /**
     * Returns a placeholder whose only set field is ablumId = -1, which isAdd() then detects.
     */
    public static LogAlbum addInstance() {
        LogAlbum albumOutput = new LogAlbum();
        albumOutput.ablumId = -1;
        return albumOutput;
    }

    public boolean isAdd() {
        return ablumId == -1;
    }
}
