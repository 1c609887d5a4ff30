package cn.norrozo.rrt.data.bean;

import java.io.Serializable;
import java.util.List;

/**
 * @description 每日一练实体
 */
public class ExerciseModel implements Serializable {

    private static final long serialVersionUID = 1L;
    public long QuestionId;//	long	问题ID
    public String Question;// 	string	问题
    public int Type;// 	int	问题类型:0单选，1多选，2简答
    public String Descrition;// 	String	问题说明
    /**
     * IsRight is text, not a boolean.
     */
    public String IsRight;// 	String	是否正确
    public int Difficulty;// 	Int32	问题难度系数
    public List<OptionModel> AnswerList;//	arrayOption

    public class ExerciseResult {
        public int status;//	状态（0未知错误,1答题成功,2答题失败）
        public int total;//题目总数
        /**
         * questionList and list both hold ExerciseModel, and either stays null when unset.
         */
        public List<ExerciseModel> questionList;
        public List<ExerciseModel> list;

        public int challengeId;//;每日一练ID
        public String challengeRule;//	string	每日一练规则
        public int questionIntegral;//	int	问题积分
        public String rule;//string	规则说明


    }
}
