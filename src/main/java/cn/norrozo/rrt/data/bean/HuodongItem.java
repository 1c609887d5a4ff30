/*
 * Holds one activity entry as plain fields. Equality and hashing use only activityId, so copies
 * with changed counts, times or URLs still match in sets and lists.
 */
package cn.norrozo.rrt.data.bean;

public class HuodongItem extends LogItem{

    public long activityId;
    public String activityName;
    public String beginTime;
    public String createdAt;
    public String endTime;
    public int joinCount;
    public String icon;
    public String url;
    public String categoryText;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HuodongItem that = (HuodongItem) o;

        return activityId == that.activityId;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same result as
     * Long.hashCode; id 5 gives 5.
     */
    @Override
    public int hashCode() {
        return (int) (activityId ^ (activityId >>> 32));
    }
}
