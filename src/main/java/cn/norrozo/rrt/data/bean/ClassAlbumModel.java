/*
 * Serializable holder of one album; id and name are read back through getters, while cover,
 * description, photo count and time are set through setters.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * A class album offered when uploading photos.
 */
public class ClassAlbumModel implements Serializable {
    private int albumid;
    private String albumname;
    /**
     * The cover id is a long, while albumid is an int.
     */
    private long coverid;
    private String coverurl;
    private String description;
    private int photocount;
    /**
     * Time stays a string exactly as assigned; nothing here parses it.
     */
    private String time;

    public int getAlbumid() {
        return albumid;
    }

    public void setAlbumid(int albumid) {
        this.albumid = albumid;
    }

    public String getAlbumname() {
        return albumname;
    }

    public void setAlbumname(String albumname) {
        this.albumname = albumname;
    }

    public void setCoverid(long coverid) {
        this.coverid = coverid;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPhotocount(int photocount) {
        this.photocount = photocount;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
