/*
 * Serializable pair of an album id and the face string for that album's cover.
 */
package cn.norrozo.rrt.data.post;

import java.io.Serializable;

public class SdkAlbumCover implements Serializable {

    /**
     * albumId : 0
     * face : string
     */

    public long albumId;
    public String face;
}
