/*
 * Grade holding its class entries. Equality and hashCode both use gradeId alone, so two items with
 * the same gradeId count as one in sets even if their classItems differ.
 */
package cn.norrozo.rrt.data.bean

class GradeItem : LogItem() {
    var classType: Int = 0   // 表示新班级，老班级
    var gradeId: Int = 0  // 年级id
    var classItems = arrayListOf<ClassItem>()  //表示班级下老师科目列表
    var gradeName: String = ""  // 表示年级名



    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GradeItem

        if (gradeId != other.gradeId) return false

        return true
    }

    override fun hashCode(): Int {
        return gradeId
    }
}
