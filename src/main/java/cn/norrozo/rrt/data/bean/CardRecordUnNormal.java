package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 考勤：考勤异常实体
 */
public class CardRecordUnNormal implements Serializable {

    private static final long serialVersionUID = 1L;
    public int dType;//	int	类型 8晚归 91早退 92迟到 93未到
    public int Num;//	int	用户数量
    public int PopNum;//	int	速算结果
    public String PopMemo;//	string	说明备注
    public String ClassName;//	string	班级名称
    public long ClassId;//	int	班级ID
    public List<CardUsers> UsersList;//	array	异常用户列表
    /**
     * UserNames is a single string kept alongside the structured UsersList.
     */
    public String UserNames;

    public class CardRecordUnNormalResult {
        public int st;
        public List<CardRecordUnNormal> msg;
    }

    public class CardUsers implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Despite the names, key holds the user's name and value holds the user's id.
         */
        public String key;// 用户名称
        public int value;// 用户ID
    }
}
