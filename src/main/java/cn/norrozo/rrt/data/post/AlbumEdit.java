package cn.norrozo.rrt.data.post;

/**
 * Album edit request; fields follow the list above, with privacy in place of PrivacyStatusType.
 */
public class AlbumEdit {

    /**
     * AlbumId : 0
     * AlbumName : string
     * Description : string
     * PrivacyStatusType : 0
     */

    public long albumId;
    public String albumName;
    public String description;
    public int privacy;
}
