/*
 * Image record whose metadata is mostly held as strings; the trailing comments show sample values.
 * Equality and hashCode use id alone, so items sharing an id are equal whatever their other
 * fields.
 */
package cn.norrozo.rrt.data.bean

class FuliItem : LogItem() {
    var id= ""

    var picgroup= "" // "0",
    var flag= "" // "",
    var title= "" // "1",
    var url= ""
    var created= "" // "2018-11-09T04:58:07Z",
    var width= 0 // 1723,
    var height= 0 // 2048,
    var filename= "" // "",
    var size= 0 // 3656

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as FuliItem

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id.hashCode()
    }

}
