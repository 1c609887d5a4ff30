/*
 * Describes one class photo with its uploader, praise state, comments and praisers. Equality and
 * hashing rest on photoId only.
 */
package cn.norrozo.rrt.data.bean;

import java.util.List;

public class ClassPhoto extends LogItem {
    public String photoId;
    public String photoName;
    public long userId;
    public String userName;
    public String userFace;
    public String createTime;
    public int praiseType;
    public String shareUrl;
    public String path;
    public int praiseCount;
    public boolean isPraise;
    public String praiseObjectId;

    public List<ClassDynamicComment> comments;
    public List<ClassPhotoPraise> praisers;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassPhoto that = (ClassPhoto) o;

        // photoId must be non-null on this object, or this line throws NullPointerException; a
        // null id on the other object just compares unequal.
        return photoId.equals(that.photoId);
    }

    @Override
    public int hashCode() {
        // Also dereferences photoId, so hashing an instance with no id throws.
        return photoId.hashCode();
    }
}
