/*
 * Advertisement record whose equals and hashCode depend only on advertisementId, so two entries
 * with equal ids, or both ids null, count as the same in sets and maps.
 */
package cn.norrozo.rrt.data.bean;

public class Advertisement extends LogItem {

    public String advertisementId;
    public String name;
    public String imageFullPath;
    public String location;
    public String linkUrl;
    public String siteNumber;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Advertisement that = (Advertisement) o;

        return advertisementId != null ? advertisementId.equals(that.advertisementId) : that.advertisementId == null;

    }

    @Override
    public int hashCode() {
        return advertisementId != null ? advertisementId.hashCode() : 0;
    }
}
