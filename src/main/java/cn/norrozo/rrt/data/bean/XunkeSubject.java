/*
 * Serializable school subject, valid only with a positive id and a non-empty name.
 */
package cn.norrozo.rrt.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class XunkeSubject implements Serializable {
    public long subjectId;
    public String subjectName;

    public boolean isValid() {
        return subjectId > 0 && !TextUtils.isEmpty(subjectName);
    }

    /**
     * Equality uses subjectId alone, so two subjects with the same id but different names are
     * equal. hashCode folds the id's two halves like Long.hashCode to stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        XunkeSubject that = (XunkeSubject) o;
        return subjectId == that.subjectId;
    }

    @Override
    public int hashCode() {
        return (int) (subjectId ^ (subjectId >>> 32));
    }
}
