/*
 * Describes one notice or homework entry and derives its display behaviour from the raw fields.
 * msgType picks the category through the is... methods, which can overlap: 11 counts as both
 * notice and school. feedbackType is a digit string tested by the feedback... methods. Two items
 * count as the same entry when detailId and batchId match, so sets and maps built on this class
 * hold one copy per entry.
 */
package cn.norrozo.rrt.ui.notice.response;

import android.text.TextUtils;

import cn.norrozo.rrt.data.bean.LogItem;
import cn.norrozo.v1.ui.R;

import java.util.List;

public class NoticeItem extends LogItem {
    public long senderId;
    public String senderName;
    public String date;
    public long timeAndroid;
    public int readCount;
    public int receivedCount;
    public int feedbackCount;
    public int newFeedbackCount;
    public long detailId;// 通知id
    public String batchId;// 批次id
    public int msgType;// 消息类型
    public String subjectName;
    public int subjectId;
    public String weekday;
    public String text;
    public String attachments; //附件
    public String images; //图片
    public String audios; //录音
    public int audioDuration; //录音长度

    public String feedbackType;//反馈类型：0：未确定；1：无需反馈；2：已反馈；3：反馈图片；4：反馈录音

    public List<NoticeGroupp> groups;
    public boolean showResponseDetail;

    public String feedbackImage;
    public String feedbackAudio;
    public int bgColor;
    public boolean isFeedback;

    public boolean liked;

    /**
     * Exact, case-sensitive match against the three subject names; any other name, including null,
     * falls through to the generic icon.
     */
    public int subjectIcon() {
        if (TextUtils.equals(subjectName, "语文")) {
            return R.drawable.work_subject_chinese;

        } else if (TextUtils.equals(subjectName, "数学")) {
            return R.drawable.work_subject_math;
        } else if (TextUtils.equals(subjectName, "英语")) {
            return R.drawable.work_subject_english;
        }
        return R.drawable.work_subject_other;
    }

    public boolean isSendable() {//发布的类型
        // Covers the same two codes that isHomework and isNotice test one by one.
        return msgType == 8 || msgType == 11;
    }

    public boolean feedbackUnknown() {
        return TextUtils.equals(feedbackType, "0");
    }

    public boolean feedbackNotNeed() {
        return TextUtils.equals(feedbackType, "1");
    }

    public boolean feedbackRead() {
        return TextUtils.equals(feedbackType, "2");
    }

    public boolean feedbackImage() {
        return TextUtils.equals(feedbackType, "3");
    }

    public boolean feedbackAudio() {
        return TextUtils.equals(feedbackType, "4");
    }

    public boolean showResponseProgress() {

        // Reads the showResponseDetail field, not the same-named method, which instead tests
        // whether groups is non-null. With feedbackType "3" and the field false, this is true; for
        // "0" or null, it is false whatever the field holds.
        return !showResponseDetail && (feedbackRead() || feedbackImage() || feedbackAudio() || feedbackNotNeed());
    }

    public boolean showResponseDetail() {
        return groups != null;
    }

    public boolean isHomework() {
        return msgType == 8;
    }

    public boolean isNotice() {
        return msgType == 11;
    }

    public boolean isSystem() {
        return msgType == 20 || msgType == 7;
    }

    public boolean isSchool() {
        return msgType == 1 || msgType == 2 || msgType == 9
                || msgType == 10 || msgType == 11
                || msgType == 24;
    }

    public boolean isAttandence() {
        return msgType == 4 || msgType == 3;
    }

    public boolean isEducation() {
        return msgType == 25;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NoticeItem that = (NoticeItem) o;
        if (detailId != that.detailId) return false;
        // batchId may be null on both sides; two nulls with the same detailId count as equal.
        return batchId != null ? batchId.equals(that.batchId) : that.batchId == null;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal items always share a hash.
        int result = batchId != null ? batchId.hashCode() : 0;
        // Folds the upper 32 bits of detailId into the lower ones before the int cast, so ids that
        // differ only above bit 31 still hash differently.
        result = 31 * result + (int) (detailId ^ (detailId >>> 32));
        return result;
    }
}
