/*
 * Describes a paid lesson whose kind is an integer code (1 audio, 2 video, 3 document), set and
 * tested through helper methods. Equality uses id alone.
 */
package cn.norrozo.rrt.data.bean

class SubLesson : LogItem() {
    val type_audio = 1
    val type_video = 2
    val type_doc   = 3

    var id = 0
    var author = ""
    var title = ""
    var description = ""
    var cover = ""
    var count = 0
    var purchaseCount = 0
    var mylearnCount = 0
    var originPrice = 0.0
    var nowPrice = 0.0
    var type = 0

    /**
     * Indexes a three-item list with type minus 1, so the default type 0 or any value above 3
     * throws an index error.
     */
    fun typeString() = "音频 视频 文档".split(" ")[type - 1]


    fun isaudio():Boolean=type==type_audio
    fun isvideo():Boolean=type==type_video
    fun isdoc():Boolean=type==type_doc

    fun setaudio(){
        type=type_audio
    }

    fun setvideo(){
        type=type_video
    }

    fun setdoc(){
        type=type_doc
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SubLesson

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int {
        return id
    }

}
