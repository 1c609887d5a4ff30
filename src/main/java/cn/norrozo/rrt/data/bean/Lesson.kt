/*
 * Course bean whose type field is switched among the progression, purchase and collect states by
 * the set methods. The matching predicates read the same field, so one object can serve several
 * lists. Equality and hashing use id alone, and toDetail opens the lesson detail screen.
 */
package cn.norrozo.rrt.data.bean

import android.content.Intent
import cn.norrozo.rrt.ui.BaseActivity
import cn.norrozo.rrt.ui.shop.LessonDetailActivity

/**
 * 课程，本地千变万化类
 */
class Lesson : LogItem() {
    var id: Int = 0
    /**
     * These are declared as instance vals rather than constants, so each object carries its own
     * copy. Type starts at 0, which none of the predicates match.
     */
    val type_progression = 1
    val type_purchase = 2
    val type_collect = 3
    var type: Int = 0

    /**
     * 封面
     */
    var cover: String = ""
    var title: String = ""
    var description: String = ""

    /**
     * 设计者(作者)
     */
    var author: String = ""

    /**
     * 原价，当前价格0 表示免费
     */
    var originPrice: Double = 0.0

    /**
     * 现价
     */
    var nowPrice: Double = 0.0


    /**
     * 是否已购该课程
     */
    var bought: Boolean = false

    /**
     * 购买数量
     */
    var purchaseCount: Int = 0

    /**
     * 已学习人数
     */
    var mylearnCount: Int = 0

    var count: Int = 0



    fun progression(): Boolean {
        return type == type_progression
    }

    fun purchased(): Boolean {
        return type == type_purchase
    }

    fun collected(): Boolean {
        return type == type_collect
    }

    fun setProgression() {
        type = type_progression
    }

    fun setPurchase() {
        type = type_purchase
    }

    fun setCollect() {
        type = type_collect
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Lesson

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id
    }

    /**
     * Starts LessonDetailActivity from the given activity, putting toString() under the extra key
     * "json"; Lesson itself does not override toString.
     */
    fun toDetail(activity: BaseActivity) {
        activity.startActivity(Intent(activity, LessonDetailActivity::class.java).putExtra("json", toString()))

    }

}
