/*
 * Plain mutable holder of profile fields, each defaulting to zero or an empty string; unlike the
 * neighbouring beans, it extends no base class.
 */
package cn.norrozo.rrt.data.bean

class Criteria {
    /**
     * 1: male 2: female
     */
    var sex: Int = 0

    /**
     * email
     */
    var email: String = ""

    /**
     * qq
     */
    var qq: String = ""

    /**
     * wechat
     */
    var wechat: String = ""

    /**
     * 用户所在地地区编号
     */
    var nowAreaCode: String = ""

    /**
     * 出生日期
     */
    var birthday: String = ""

    /**
     * 个人签名
     */
    var sign: String = ""

}
