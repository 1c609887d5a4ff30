/*
 * Holds a date and time as plain fields, copied from a Calendar taken at construction, and formats
 * them as sortable text or Chinese display text. Comparison uses the date-only transfer string, so
 * two times on the same day compare as equal.
 */
package cn.norrozo.rrt.data.bean

import cn.norrozo.rrt.utils.StringUtils
import java.util.Calendar

class TimeBundle : LogItem(), Comparable<TimeBundle> {
    public var year: Int = 0
    public var month: Int = 0
    public var dayOfMonth: Int = 0
    public var hourOfDay: Int = 0
    public var minute: Int = 0

    /**
     * Fixed at construction, and update only reads from it, so calling update again restores the
     * construction time.
     */
    val c: Calendar = Calendar.getInstance()

    override fun compareTo(other: TimeBundle): Int {
        val a = this.transfer()
        val b = other.transfer()

        return a.compareTo(b)
    }

    public fun update(): Unit {
        this.year = c.get(Calendar.YEAR)
        this.month = c.get(Calendar.MONTH)
        this.dayOfMonth = c.get(Calendar.DAY_OF_MONTH)
        this.hourOfDay = c.get(Calendar.HOUR_OF_DAY)
        this.minute = c.get(Calendar.MINUTE)
    }

    public fun transfer(withMinute: Boolean = false): String {
        if (withMinute)
            // Calendar months start at zero, so month 0 prints as 01. Zero padding keeps text
            // order the same as date order, which compareTo relies on.
            return StringUtils.format("%04d-%02d-%02d %02d:%02d:00", year, month + 1, dayOfMonth, hourOfDay, minute)
        else
            return StringUtils.format("%04d-%02d-%02d", year, month + 1, dayOfMonth)
    }

    public fun display(withMinute: Boolean = false): String {
        if (withMinute)
            return StringUtils.format("%04d年%02d月%02d日 %02d时%02d分", year, month + 1, dayOfMonth, hourOfDay, minute)
        else
            return StringUtils.format("%04d年%02d月%02d日", year, month + 1, dayOfMonth)
    }

    init {
        update()
    }
}
