/*
 * Array of VideoItem entries under one id; equality and hashing ignore the array and use only id.
 */
package cn.norrozo.rrt.data.bean;

public class VideoPair extends LogItem {

    public long id;
    public VideoItem[] videoItems;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoPair videoPair = (VideoPair) o;

        return id == videoPair.id;

    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

}
