/*
 * Serializable holder pairing a notice item list with a new-feedback count; serializing it also
 * serializes each NoticeItem.
 */
package cn.norrozo.rrt.data;

import cn.norrozo.rrt.ui.notice.response.NoticeItem;

import java.io.Serializable;
import java.util.List;

public class NoticeSendList implements Serializable {
    public int newFeedbackTotalCount;
    public List<NoticeItem> list;
}
