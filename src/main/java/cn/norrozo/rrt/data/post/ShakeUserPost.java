/*
 * Serializable wrapper around a list of ShakeUser entries sent as one body.
 */
package cn.norrozo.rrt.data.post;

import cn.norrozo.rrt.ui.notice.ShakeUser;

import java.io.Serializable;
import java.util.List;

public class ShakeUserPost implements Serializable {
    public List<ShakeUser> list;
}
