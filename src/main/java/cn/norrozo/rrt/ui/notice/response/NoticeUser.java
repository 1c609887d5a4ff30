/*
 * One recipient of a notice, with whether they gave feedback and the image, audio and audio length
 * of that feedback.
 */
package cn.norrozo.rrt.ui.notice.response;

import cn.norrozo.rrt.data.bean.LogItem;

public class NoticeUser extends LogItem {
    public long userId;
    public String userName;
    public boolean isFeedback;

    public String feedbackImage;
    public String feedbackAudio;
    public int audioDuration;

    /**
     * Leaves the image, audio and duration fields at null and zero; they are set separately when
     * the feedback carries media.
     */
    public NoticeUser(long userId, String userName, boolean isFeedback) {
        this.userId = userId;
        this.userName = userName;
        this.isFeedback = isFeedback;
    }

    public NoticeUser() {
    }
}
