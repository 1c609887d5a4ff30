/*
 * Holds one wrong-book entry, its parsed file bundle and a toggled selection flag; entries are
 * equal only when their qId matches.
 */
package cn.norrozo.rrt.data.bean

import cn.norrozo.rrt.utils.JasonParsons

class WrongBookItem : LogItem() {
    var qId: Int = 0
    var sourceId: Int = 0
    var subjectId: Int = 0
    var subjectName: String = ""
    var sourceName: String = ""
    var body: String = ""
    var createTime: String = ""
    var images: String = ""
    var fileBundle: FileBundle = FileBundle()
    var checked = false



    /**
     * Parses images as JSON into fileBundle only when the text contains "audios"; otherwise the
     * empty default bundle stays.
     */
    fun parseFiles() {
        if (images.contains("audios"))
            fileBundle = JasonParsons.parseToObject(images, FileBundle::class.java)
    }

    fun check() {
        checked = !checked
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WrongBookItem

        if (qId != other.qId) return false

        return true
    }

    override fun hashCode(): Int {
        return qId
    }

}
