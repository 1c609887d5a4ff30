package cn.norrozo.rrt.data.bean;

/**
 * A personal album as the album service returns it.
 */
public class SdkAlbum extends LogItem {
    public long albumId;
    public String albumName;
    public String coverPatch;
    public String description;
    public int privacyStatus;
    public int photoCount;
    public int auditStatus;
    public long ownerId;
    public String ownerName;
}
