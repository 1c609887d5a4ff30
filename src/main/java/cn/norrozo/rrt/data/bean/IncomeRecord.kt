/*
 * One earnings entry tying a time and lesson string to an amount.
 */
package cn.norrozo.rrt.data.bean

class IncomeRecord : LogItem() {
    var id: Int = 0

    var time: String = ""
    var lesson: String = ""
    /**
     * 收益金额
     */
    var money: Double = 0.0
}
