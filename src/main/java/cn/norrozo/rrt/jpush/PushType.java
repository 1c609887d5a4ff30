/*
 * Defines the numeric push categories and builds a comma-separated list of category values, with
 * the teacher-job category excluded, included or alone.
 */
package cn.norrozo.rrt.jpush;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PushType {
    /**
     * PushAll 0 and None -1 lie outside the range noticeType builds, so they never appear in its
     * output.
     */
    public static final int PushAll_VALUE = 0;
    public static final int None_VALUE = -1;
    //留言
    public static final int LeaveMessage_VALUE = 1;
    //成绩
    public static final int Score_VALUE = 2;
    //平安图
    public static final int Safety_VALUE = 3;
    //考勤
    public static final int Attendance_VALUE = 4;
    //好友申请
    public static final int FriendApply_VALUE = 5;
    //小纸条
    public static final int SmallNote_VALUE = 6;
    //系统消息
    public static final int SystemMessage_VALUE = 7;
    //老师招聘
    public static final int Job_VALUE = 8;
    //祝福语
    public static final int Blessing_VALUE = 9;
    //表现评语
    public static final int Manifestation_VALUE = 10;
    //通知
    public static final int Notification_VALUE = 11;

    //回复
    public static final int Reply_VALUE = 15;
    //下线通知
    public static final int OfflineInform_VALUE = 16;
    //开通收费
    public static final int OpenAccount_VALUE = 17;
    //服务到期
    public static final int ServiceExpirationReminder_VALUE = 18;
    //忘记密码验证码
    public static final int ForgotPassword_VALUE = 19;
    //测试信息
    public static final int TestInfo_VALUE = 20;
    //充值
    public static final int MsgCountRechargeSuccess_VALUE = 21;
    //剩余条数
    public static final int MsgStoragePrompt_VALUE = 22;
    //登录验证码
    public static final int LoginValidateCode_VALUE = 23;
    //校园头条
    public static final int School_Value = 24;
    //教育头条
    public static final int Education_Value = 25;


    //值1到24都包括，includeJob为false时去掉老师招聘；onlyJob为true时只有老师招聘
    public static String noticeType(boolean includeJob, boolean onlyJob) {
        List<Integer> list = new ArrayList<>();
        if (onlyJob) {
            list.add(Job_VALUE);
        } else {
            // Education_Value is the exclusive bound, so 25 is left out, while 12 to 14, which
            // have no constants here, are included.
            for (int i = 1; i < PushType.Education_Value; i++) {
                list.add(i);
            }
            if (!includeJob) {
                // The Integer cast selects remove(Object), deleting the value 8; remove(int) would
                // instead drop index 8, which holds 9.
                list.remove((Integer) PushType.Job_VALUE);
            }
        }
        // E.g. includeJob false and onlyJob false give "1,2,3,4,5,6,7,9,...,24"; onlyJob true
        // gives "8" whatever includeJob is.
        return TextUtils.join(",", list);
    }

    public static String noticeType(boolean onlyJob) {
        // Excludes the job category unless onlyJob is true.
        return noticeType(false, onlyJob);
    }
}
