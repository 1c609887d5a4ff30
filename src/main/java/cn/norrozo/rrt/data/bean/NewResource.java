/*
 * Holds one pushed resource with its file and view details. Equality and hashing use only pushId,
 * so two pushes of the same resourceId are separate entries, and hashCode is the pushId itself.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

public class NewResource implements Serializable {
    public int pushId;
    public int resourceId;
    public String resourceName;
    public String className;
    public String classId;
    public String createTime;
    public int userId;
    public String userName;
    public String image;
    public String fileExp;
    public String viewUrl;
    public String fileSize;
    public String downloadUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewResource that = (NewResource) o;

        return pushId == that.pushId;
    }

    @Override
    public int hashCode() {
        return pushId;
    }
}
