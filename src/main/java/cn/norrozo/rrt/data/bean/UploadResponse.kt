/*
 * Holds the file key and URLs returned for an upload. Equality and hash use only fileKey, so two
 * responses with the same key count as one in sets and maps, whatever their URLs.
 */
package cn.norrozo.rrt.data.bean

class UploadResponse : LogItem() {
    var fileKey: String = ""
    var suffix: String = ""
    var downloadUrl: String = ""
    var downloadCustomUrl: String = ""
    var zipImageUrl: String = ""
    var viewUrl: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (javaClass != other?.javaClass) {
            return false
        }

        other as UploadResponse

        if (fileKey != other.fileKey) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return fileKey.hashCode()
    }
}
