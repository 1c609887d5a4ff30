package cn.norrozo.rrt.data.bean

/**
 * LessonIncome
 *
 *
 * 课时费用
 */
class LessonIncome : LogItem() {

    //本月新增课时数量
    var thisMonth: Float = 0F
    //本月待审核课时数量
    var thisMonthTodo: Float = 0F
    //未申请课时数量
    var moreTodo: Float = 0F
    //上月结余数量
    var lastMonth: Float = 0F
    //剩余课时
    var total: Float = 0F
    /**
     * All amounts are Float and start at zero until assigned.
     */
    var withdraw: Float = 0F

}
