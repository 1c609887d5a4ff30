/*
 * Holds a group's id and name, and the inner Wrap lists such groups under msg.
 */
package cn.norrozo.rrt.ui.notice.response;

import java.io.Serializable;
import java.util.List;

public class NoticeGroup implements Serializable {

    public long GroupId;
    public String GroupName;

    public class Wrap implements Serializable {
        public List<NoticeGroup> msg;
    }
}
