/*
 * Carries a notice to be sent: its type, text, media and attachment strings, required feedback
 * kind, and flags for adding sender or receiver names. One constructor copies the content of an
 * existing `NoticeItem`, while the empty one leaves every field at its default for the caller to
 * set.
 */
package cn.norrozo.rrt.ui.notice;

import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.rrt.ui.notice.response.NoticeItem;

public class NoticeSubmit extends LogItem {
    /**
     * These values match the `feedbackType` codes described below, with 0 as unknown.
     */
    public static final int RESPONSE_TYPE_NONE = 1;
    public static final int RESPONSE_TYPE_NORMAL = 2;
    public static final int RESPONSE_TYPE_IMAGE = 3;
    public static final int RESPONSE_TYPE_Audio = 4;
    public static final int RESPONSE_TYPE_UNKNOWN = 0;
    public int type;
    public String text;
    public String images;
    public String audios;
    public String attachments;
    public int feedbackType;//是否需要回执 1：不需要回执；2：需要确认已读； 3:需要上传图片；4：需要上传语音
    public boolean sendToTeacher;
    public boolean addReceiverName;
    public boolean addSenderName;

    public NoticeSubmit(NoticeItem responseItem) {
        type =responseItem.msgType;
        text=responseItem.text;
        images=responseItem.images;
        audios=responseItem.audios;
        attachments=responseItem.attachments;
        // `feedbackType` arrives as a string, so `parseInt` throws on null or non-numeric text;
        // "3", for example, becomes an image-upload requirement. The name flags are not copied.
        feedbackType=Integer.parseInt(responseItem.feedbackType);
    }
    public NoticeSubmit() {
    }
}
