/*
 * Represents a subject with an icon, id, error count and checked flag. Every constructor leaves
 * checked false.
 */
package cn.norrozo.rrt.data.bean

class Subject : LogItem {
    var icon = ""
    var subjectId : Long = 0
    var subjectName = ""
    var errCount : Int = 0
    var checked = false

    constructor()
    constructor(icon: String, name: String) {
        this.icon = icon
        subjectName = name
        checked = false
    }

    constructor(name: String) : this("", name)

    /**
     * Equality and hash use subjectName, not subjectId, so subjects with the same name merge in
     * sets.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Subject

        if (subjectName != other.subjectName) return false

        return true
    }

    override fun hashCode(): Int {
        return subjectName.hashCode()
    }

}
