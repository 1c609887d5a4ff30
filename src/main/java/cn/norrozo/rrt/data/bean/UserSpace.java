/*
 * Serializable snapshot of one user's space: name, face image, micro-blog and log lists, and
 * photos; equals and hashCode use userId only.
 */
package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户空间数据
 */

public class UserSpace implements Serializable {

    public long userId;
    public String userName, userFace;
    public List<Weibo> microBlog, logs;
    public List<UserSpacePhoto> photos;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserSpace userSpace = (UserSpace) o;

        return userId == userSpace.userId;

    }

    @Override
    public int hashCode() {
        // XORs the high 32 bits into the low 32, so for id (1L<<32)+5 the result is 5^1 = 4.
        return (int) (userId ^ (userId >>> 32));
    }

}
