/*
 * Serializable holder of a class album's owning class id, album name, description and viewable
 * type.
 */
package cn.norrozo.rrt.data.post;

import java.io.Serializable;

public class ClassAlbumInput implements Serializable {


    /**
     * ClassId : 0
     * AlbumName : string
     * Description : string
     * ViewableType : 0
     */

    public long classId;
    public String albumName;
    public String description;
    public int viewType;
    /**
     * Not listed in the field comment above.
     */
    public long albumId;
}
