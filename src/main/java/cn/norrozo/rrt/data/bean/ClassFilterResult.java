package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 班级筛选
 */
public class ClassFilterResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public int result;// : int  结果 正常值为1 异常值为0
    public List<ClassFilterModel> items;

    public class ClassFilterModel implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * Negative ClassId values are sentinels, so check for them before treating the id as a
         * real class.
         */
        public long ClassId;// : long  班级Id 正常值传回班级ID，-1：全部班级，-2：系统消息，-3：考勤播报
        public String ClassName;// : String  班级名称
        public String Slogan;// : string  口号
        public String ClassFace;// : string  班级头像
        public long SchoolId;// : long  学校Id
    }
}
