/*
 * Describes one class resource file with its size, type and its download and preview links.
 * Equality and hashing use resId.
 */
package cn.norrozo.rrt.data.bean;

public class ClassSource extends LogItem {
    public long resId;
    public String resourceName;
    public String fileSize;
    public int resType;
    public String downloadUrl;
    public String applyName;
    public String createTime;
    public String previewUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassSource that = (ClassSource) o;

        return resId == that.resId;
    }

    @Override
    public int hashCode() {
        return (int) (resId ^ (resId >>> 32));
    }

    public ClassSource() {
    }

    /**
     * Copies only the preview, download and name fields from the NewResource. resId stays 0, so
     * any two sources built this way compare equal.
     */
    public ClassSource(NewResource resource) {
        previewUrl = resource.viewUrl;
        downloadUrl = resource.downloadUrl;
        resourceName = resource.resourceName;
    }
}
