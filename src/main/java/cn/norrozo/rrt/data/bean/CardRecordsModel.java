package cn.norrozo.rrt.data.bean;

import java.io.Serializable;

/**
 * @description 考勤：考勤记录实体
 */
public class CardRecordsModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Code 93 here means repeated roll calls, while in CardRecordUnNormal it means absent.
     */
    public int dtype;//	int	类型（8晚归 91早退 92迟到 93表示一个老师当日多次点名）
    public String Memo;//	string	备注
    public int count;
}
