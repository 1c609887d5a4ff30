/*
 * Holds a selectable source key and label, built empty, from a KeyValue, or from a label alone,
 * which leaves key at 0.
 */
package cn.norrozo.rrt.data.bean

class WrongBookSource : LogItem {

    var key: Int = 0
    var value: String = ""
    var checked = false

    constructor()

    constructor(keyValue: KeyValue) {
        key = keyValue.key
        value = keyValue.value
    }

    constructor(source: String) {
        value = source
    }

    fun check() {
        checked = !checked
    }

    /**
     * Compares only value, so a label-only source equals a KeyValue-built one with the same text.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as WrongBookSource


        if (value != other.value) return false
        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }


}
