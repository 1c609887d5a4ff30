/*
 * Flat day-menu row whose breakfast stays a raw JSON string. Unlike DayRecipe, identity is rowId
 * alone, so two rows with the same date but different rowIds are unequal.
 */
package cn.norrozo.rrt.data.bean

class DayRecipeItem : LogItem() {
    var rowId: Int = 0
    /**
     * 1，2，3，4，5，6
     */
    var weekIndex: Int = 0
    var dayDate: String = ""

    /**
     * 下面是一组json
     */
    var breakfast: String = ""




    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DayRecipeItem

        if (rowId != other.rowId) return false

        return true
    }

    override fun hashCode(): Int {
        return rowId
    }


}
