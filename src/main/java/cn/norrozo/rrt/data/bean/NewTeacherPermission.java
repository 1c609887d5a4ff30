package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * Holds one feature permission entry. Identity is featureId alone, and hashCode returns it
 * directly; entries that differ only in status, URL or label still compare equal.
 */
public class NewTeacherPermission implements Serializable {
    public int featureId;
    public String featureName;
    public int featureType;
    public int moduleId;
    public int statusId;
    public String url;
    public String label;


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NewTeacherPermission that = (NewTeacherPermission) o;

        return featureId == that.featureId;
    }

    @Override
    public int hashCode() {
        return featureId;
    }
}
